/*
 * Shows one promotion. It takes the id passed in the intent as "adver_id" and asks AdverModel for
 * that item. When the model reports the "/adver_info" response, it puts the item's HTML into the
 * WebView and its name into the title. The model is created in onCreate and this activity listens
 * to it, so updateData only runs after the request returns.
 */
package cn.rentefen.zhenchang.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.model.AdverModel;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class  A51_HuodongActivity extends BaseActivity implements BusinessResponse{
	private TextView text_title;
	private View layout_left;
	private WebView web_content;
	String adver_id="";
	AdverModel dataModel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a51_huodong);
		adver_id=getIntent().getStringExtra("adver_id");
		text_title=(TextView) findViewById(R.id.text_title);
		layout_left=findViewById(R.id.layout_left);
		layout_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				A51_HuodongActivity.this.finish();
			}
		});
		web_content=(WebView) findViewById(R.id.web_content);
		// Returning true after loading the URL into the same view keeps link clicks inside this
		// page instead of handing them to another app.
		web_content.setWebViewClient(new WebViewClient(){  
		    @Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		        view.loadUrl(url);  
		        return true;  
		    }  
		});  
		dataModel=new AdverModel(this);
		dataModel.addResponseListener(this);
		dataModel.getAdverInfo(adver_id);
	}
	private void updateData() {
		// Empty content leaves the page blank and the title unchanged.
		if (dataModel.adver_content.length()>0) {
			web_content.setInitialScale(100);
			WebSettings webSettings = web_content.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);  
			web_content.getSettings().setUseWideViewPort(true); 
			web_content.getSettings().setLoadWithOverviewMode(true);
			// With a null base URL, relative links in the HTML have no page to resolve against.
			web_content.loadDataWithBaseURL(null, dataModel.adver_content, "text/html", "UTF-8", null);
			text_title.setText(dataModel.adver_name);
		}
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo,AjaxStatus status) throws JSONException {
		if(url.endsWith("/adver_info"))
		{
			updateData();
		}
	}
}
