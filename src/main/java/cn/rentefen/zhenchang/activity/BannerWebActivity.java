/*
 * Opens the page given by the "url" extra in a WebView with JavaScript and zoom enabled, and shows
 * each finished page's title as the screen title. Links the page follows are loaded in the same
 * WebView. Nothing loads when the extra is missing or empty.
 */
package cn.rentefen.zhenchang.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.zhenchang.R;

/**
 * Shows the web page named by the "url" extra (banner or advert link).
 */
public class BannerWebActivity extends BaseActivity {
	private TextView text_title;
	private WebView web_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_web);
		text_title = (TextView) findViewById(R.id.text_title);
		findViewById(R.id.layout_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BannerWebActivity.this.finish();
			}
		});
		web_content = (WebView) findViewById(R.id.web_content);
		// Followed links stay inside this WebView; the page title becomes the screen title.
		web_content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// A page with no title keeps the title text shown before it.
				if (view.getTitle() != null)
					text_title.setText(view.getTitle());
			}
		});
		// Wide viewport plus overview mode lets wide pages start fitted to the screen width, and
		// built-in zoom lets the user enlarge them.
		web_content.setInitialScale(100);
		WebSettings webSettings = web_content.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		String url = getIntent().getStringExtra("url");
		if (url != null && url.length() > 0)
			web_content.loadUrl(url);
	}
}
