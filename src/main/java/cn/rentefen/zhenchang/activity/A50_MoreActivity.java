/*
 * Shows the settings menu, where each row opens its own screen except the star row, which only
 * shows a centered toast. The feedback and change-password rows open their screens only when
 * checkLogin() returns true. onCreate wires every row and the back arrow to the single onClick
 * switch, which dispatches by view id.
 */
package cn.rentefen.zhenchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.view.ToastView;
import cn.rentefen.zhenchang.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class A50_MoreActivity extends BaseActivity implements View.OnClickListener
{	
	private static final int MAIN_PAGE_COUNT = 4;
	
	
	View layout_qualityChange;
	View layout_fankui;
	View layout_time;
	
	View layout_star;
	
	View layout_modifyPassword;
	View layout_about;
	
	ImageView img_play_state;

	TextView test_waittime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a50_more);
		
		// The player icon in the title bar is hidden on this screen.
		findViewById(R.id.img_play_state).setVisibility(View.GONE);
		
		((TextView)(findViewById(R.id.title))).setText("设置");
		
		findViewById(R.id.layout_back).setOnClickListener(this);
		
		layout_qualityChange = findViewById(R.id.layout_qualityChange);	
		layout_fankui = findViewById(R.id.layout_fankui);		
		layout_time = findViewById(R.id.layout_time);		
		layout_star = findViewById(R.id.layout_star);
		layout_modifyPassword = findViewById(R.id.layout_modifyPassword);
		layout_about = findViewById(R.id.layout_about);
		test_waittime = (TextView)findViewById(R.id.test_waittime);
		
		layout_qualityChange.setOnClickListener(this);
		layout_fankui.setOnClickListener(this);
		layout_time.setOnClickListener(this);
		layout_star.setOnClickListener(this);
		layout_modifyPassword.setOnClickListener(this);
		layout_about.setOnClickListener(this);
		
		img_play_state =(ImageView)findViewById(R.id.img_play_state);
		img_play_state.setOnClickListener(this);
		
	}
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
    @Override
    public void onResume() {
        super.onResume();
    }
	
	/**
	 * Routes by view id; any id not listed falls to default and does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			
			case R.id.layout_back:
				finish();
				break;				
			case R.id.layout_qualityChange:
				clickQualityChange();
				break;
			case R.id.layout_fankui:
				clickFeedback();
				break;
			case R.id.layout_time:
				clickGuanbi();
				break;
			case R.id.layout_star:
				clickStar();
				break;
			case R.id.layout_modifyPassword:
				clickModifyPassword();
				break;
			case R.id.layout_about:
				clickAbout();
				break;
			default:
				break;
		}
		
	}
	
	
	/**
	 * Shows the no_open_func string as a centered toast instead of opening a screen.
	 */
	private void clickStar() {
		ToastView toast = new ToastView(this, getResources().getString(R.string.no_open_func));
    	toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void clickHuodong() {
		Intent intent = new Intent(this, A51_MoreHuodongActivity.class);
		startActivity(intent); 
	}
	
	/**
	 * Reached from the quality row.
	 */
	private void clickQualityChange() {
		Intent intent = new Intent(this, A55_MoreSettingActivity.class);
    	startActivity(intent);
	}
	
	private void clickAbout() {
		Intent intent = new Intent(this, A56_MoreAboutActivity.class);
    	startActivity(intent);
	}
	
	/**
	 * When checkLogin() returns false, this method itself opens nothing.
	 */
	private void clickModifyPassword() {
		if(checkLogin())
		{
			Intent intent = new Intent(this, A31_ModifyPasswordActivity.class);
	    	startActivity(intent);
		}
	}
	/**
	 * Uses the same login gate as the password row.
	 */
	private void clickFeedback() {
		if(checkLogin())
		{
			Intent intent = new Intent(this, A52_MoreFeedActivity.class);
	    	startActivity(intent);
		}
	}
	
	/**
	 * Reached from the time row.
	 */
	private void clickGuanbi() {
		Intent intent = new Intent(this, A53_MoreTimeActivity.class);
    	startActivity(intent);
	}

}
