/*
 * Share screen. onCreate fills shareParams either with the app's own label, a fixed text and a
 * fixed link (type 1), or with the caller's extras. It then shows a preview and wires up the five
 * target rows and the cancel button. Tapping a target builds a plain-text ACTION_SEND intent from
 * shareParams, opens the system chooser with that target's label in its title, and finishes this
 * screen.
 */
package cn.rentefen.zhenchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ShareConst;
import cn.rentefen.zhenchang.ZhenchangApp;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 分享界面。调用方传入 title（所选平台名称）、mode、shareTitle、shareContent、shareImgUrl、
 * shareLink；type 为 1 时分享应用本身。选中一个分享目标后交给系统的分享选择器，然后关闭。
 */
public class A08_ShareActivity extends BaseActivity implements View.OnClickListener {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private static final String APP_LINK = "https://share-site.example:8008";

	/**
	 * Keys come from ShareConst; the picture entry is set only for caller-supplied content.
	 */
	Bundle shareParams = new Bundle();
	String target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a08_share);

		Intent it = getIntent();
		target = it.getStringExtra("title");
		// Any type other than 1, including a missing extra, shares the caller's content.
		if (it.getIntExtra("type", 0) == 1) {
			// 分享应用本身
			shareParams.putString(ShareConst.umeng_Share_Title, getApplicationInfo().loadLabel(getPackageManager()).toString());
			shareParams.putString(ShareConst.umeng_Share_Text, "一起来听好音乐");
			shareParams.putString(ShareConst.umeng_Share_Url, APP_LINK);
		} else {
			// Missing extras store null, which the getString(key, "") reads below turn into empty
			// text.
			shareParams.putString(ShareConst.umeng_Share_Title, it.getStringExtra("shareTitle"));
			shareParams.putString(ShareConst.umeng_Share_Text, it.getStringExtra("shareContent"));
			shareParams.putString(ShareConst.umeng_Share_Url, it.getStringExtra("shareLink"));
			shareParams.putString(ShareConst.umeng_Share_Pic, it.getStringExtra("shareImgUrl"));
		}

		((TextView) findViewById(R.id.text_target)).setText(target == null ? "分享" : "分享到" + target);
		((TextView) findViewById(R.id.text_share_title)).setText(shareParams.getString(ShareConst.umeng_Share_Title, ""));
		((TextView) findViewById(R.id.text_share_content)).setText(shareParams.getString(ShareConst.umeng_Share_Text, ""));
		String pic = shareParams.getString(ShareConst.umeng_Share_Pic);
		ImageView img_share = (ImageView) findViewById(R.id.img_share);
		// Without a picture URL the preview image is hidden rather than left as an empty frame.
		if (pic != null && pic.length() > 0) {
			imageLoader.displayImage(pic, img_share, ZhenchangApp.options);
		} else {
			img_share.setVisibility(View.GONE);
		}

		findViewById(R.id.layout_xinlang).setOnClickListener(this);
		findViewById(R.id.layout_weixin).setOnClickListener(this);
		findViewById(R.id.layout_wx).setOnClickListener(this);
		findViewById(R.id.layout_qq).setOnClickListener(this);
		findViewById(R.id.layout_qqs).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_xinlang:
			share("新浪微博");
			break;
		case R.id.layout_weixin:
			share("微信");
			break;
		case R.id.layout_wx:
			share("微信朋友圈");
			break;
		case R.id.layout_qq:
			share("QQ好友");
			break;
		case R.id.layout_qqs:
			share("QQ空间");
			break;
		case R.id.button_cancel:
			finish();
			break;
		}
	}

	void share(String label) {
		// The picture is never sent; only the title, text and link go into the plain-text intent.
		String title = shareParams.getString(ShareConst.umeng_Share_Title, "");
		String text = shareParams.getString(ShareConst.umeng_Share_Text, "");
		String link = shareParams.getString(ShareConst.umeng_Share_Url, "");

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// Example: title "A", text "B" and link "L" give the text "A B L"; empty parts leave extra
		// spaces.
		send.putExtra(Intent.EXTRA_TEXT, title + " " + text + " " + link);
		startActivity(Intent.createChooser(send, "分享到" + label));
		// Finishing right after the chooser starts closes this screen whether or not the user
		// completes the share.
		finish();
	}
}
