/*
 * Shows one article as HTML. onCreate reads the article id and header title from the launching
 * intent, sets up the views, then asks ArticleInfoModel to fetch that article with this activity
 * registered as the listener. When the model reports a response whose URL ends in "/article",
 * updateData configures the WebView and loads the model's HTML string into it. The header back
 * area closes the screen.
 */
package cn.rentefen.zhenchang.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.model.ArticleInfoModel;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class A56_ArticleActivity extends BaseActivity implements BusinessResponse, View.OnClickListener{
	
	String article_id = "";
	
	String title = "";
	
	TextView text_title;
	
	View layout_back;
	
	View button_home;
	
	WebView web_content;
	
	ArticleInfoModel dataModel;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a56_article);
        
        // The id is handed to the model exactly as received, so the article fetched depends
        // entirely on this extra.
        article_id = getIntent().getStringExtra("article_id");
        title = getIntent().getStringExtra("title");
        
        initControls();
        
        // The listener is added before getArticleInfo is called so the response is delivered to
        // OnMessageResponse.
        dataModel = new ArticleInfoModel(this, article_id);
        dataModel.addResponseListener(this);
        dataModel.getArticleInfo();

	}
	
	private void initControls() {
		
		layout_back = findViewById(R.id.layout_back);
		
		layout_back.setOnClickListener(this);
		
		// The header's play-state icon is hidden on this screen.
		ImageView img_play_state = (ImageView) findViewById(R.id.img_play_state);
		img_play_state.setVisibility(View.GONE);
		
		text_title = (TextView) findViewById(R.id.title);
		text_title.setText(title);
		
		web_content = (WebView) findViewById(R.id.web_content);
		// Links tapped inside the article open in this same WebView. Returning true tells the
		// WebView the URL has been handled here.
		web_content.setWebViewClient(new WebViewClient(){
	        public boolean shouldOverrideUrlLoading(WebView view, String url)  
	        {  
	            view.loadUrl(url);  
	            return true;  
	        }
		}); 
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back: {
			finish();
			break;
		}
		
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo,
			AjaxStatus status) throws JSONException {
		
        // The model can report other requests too, and those are ignored; only the article request
        // refreshes the page.
        if(url.endsWith("/article")){
        	updateData();
        }
	}
	
	private void updateData(){
		// While the model has no data, nothing is loaded and the WebView stays blank.
		if(null != dataModel.data){
			// A 100 percent initial scale together with a wide viewport and overview mode fits the
			// page width to the screen. Zoom stays available through the built-in controls.
			web_content.setInitialScale(100); 
			WebSettings webSettings = web_content.getSettings();  
			webSettings.setJavaScriptEnabled(true);  
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			web_content.getSettings().setUseWideViewPort(true);
			web_content.getSettings().setLoadWithOverviewMode(true);
			// Loaded as it is, so '#' and '%' in the page stay text rather than URL escapes.
			web_content.loadDataWithBaseURL(null, dataModel.data, "text/html", "UTF-8", null);
		}
	}
}
