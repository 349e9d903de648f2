/*
 * Lets the user pick an auto-close time of 0, 10, 20, 30, 40 or 60 from six rows and stores it
 * through AppUtils. setSelState both marks the chosen row and saves the value plus the current
 * time. onResume reads the saved value back through setSelState while keeping the stored time. A
 * receiver for the player's state and meta broadcasts is registered in onStart and removed in
 * onStop, and it redraws the play-state icon from MusicService.
 */
package cn.rentefen.zhenchang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.zhenchang.AppUtils;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.player.MusicService;

public class A53_MoreTimeActivity extends BaseActivity implements View.OnClickListener{
	View layout_back;
	MusicService mService;
	ImageView img_play_state;
	/**
	 * Each row is a ViewGroup whose second child is the check mark, shown only for the chosen
	 * time.
	 */
	ViewGroup layout_0,layout_10,layout_20,layout_30,layout_40,layout_60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a53_more_time);
		initControls();
	}
	@Override
	public void onStart() 
	{
		super.onStart();
		IntentFilter f = new IntentFilter();
		f.addAction("cn.rentefen.musicplayer.playstatechanged");
		f.addAction("cn.rentefen.musicplayer.metachanged");
		// Registered here and removed in onStop, so broadcasts reach the activity only while it is
		// started and the receiver is not left registered.
		registerReceiver(mStatusListener, new IntentFilter(f));
	}	
	@Override
	public void onStop() 
	{
		super.onStop();
		unregisterReceiver(mStatusListener);
	}
	public void setPauseButtonImage()
	{
		// MusicService is fetched lazily and may still be null, in which case the icon is left as
		// it is.
		if(mService == null)
			mService = MusicService.getInstance(this);
		if(mService != null)
		{
			// Until the player is prepared or cached, the icon shows the play image whatever
			// isPlaying says.
			if (mService.isPrepared()||mService.isCacheDone())
			{
				if (mService.isPlaying())
				{
					img_play_state.setImageResource(R.anim.playing_animation);
					AnimationDrawable animationDrawable = (AnimationDrawable) img_play_state.getDrawable();
					if(animationDrawable!=null){
						// setOneShot(false) makes the frames loop for as long as playback lasts.
						animationDrawable.setOneShot(false);
						animationDrawable.start();
					}
				}
				else
				{
					img_play_state.setImageResource(R.drawable.main_top_play);
				}
				
			}else{
				img_play_state.setImageResource(R.drawable.main_top_play);
			}
		}
	}
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(mService == null)
				mService = MusicService.getInstance(A53_MoreTimeActivity.this);
			if(mService != null)
			{
				// Both actions lead to the same redraw.
				if(action.equals("cn.rentefen.musicplayer.metachanged"))
				{
					setPauseButtonImage();
				}
				if(action.equals("cn.rentefen.musicplayer.playstatechanged"))
				{
					setPauseButtonImage();
				}
			}
		}
	};
	@Override
	protected void onResume() {
		setPauseButtonImage();
		// Showing the stored choice keeps the time it was made, so a running countdown goes on.
		long start = AppUtils.getCloseTimeV(this);
		setSelState(AppUtils.getCloseTime(this));
		AppUtils.setCloseTimeV(this, start);
		super.onResume();
	}
	void setSelState(int nTime){
		// A value other than the six options leaves every row unselected and every mark hidden,
		// but it is still saved below.
		layout_0.setSelected(nTime==0);
		layout_10.setSelected(nTime==10);
		layout_20.setSelected(nTime==20);
		layout_30.setSelected(nTime==30);
		layout_40.setSelected(nTime==40);
		layout_60.setSelected(nTime==60);		
		// INVISIBLE rather than GONE keeps each mark's space, so rows do not shift when the choice
		// moves.
		layout_0.getChildAt(1).setVisibility(nTime==0?View.VISIBLE:View.INVISIBLE);
		layout_10.getChildAt(1).setVisibility(nTime==10?View.VISIBLE:View.INVISIBLE);
		layout_20.getChildAt(1).setVisibility(nTime==20?View.VISIBLE:View.INVISIBLE);
		layout_30.getChildAt(1).setVisibility(nTime==30?View.VISIBLE:View.INVISIBLE);
		layout_40.getChildAt(1).setVisibility(nTime==40?View.VISIBLE:View.INVISIBLE);
		layout_60.getChildAt(1).setVisibility(nTime==60?View.VISIBLE:View.INVISIBLE);
		AppUtils.setCloseTime(this, nTime);
		// Every call, including a tap on the row already chosen, restarts the stored time at now.
		AppUtils.setCloseTimeV(this, System.currentTimeMillis());
	}
	private void initControls() {
		layout_back=findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		img_play_state=(ImageView) findViewById(R.id.img_play_state);
		img_play_state.setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText("定时关闭");
		
		layout_0=(ViewGroup) findViewById(R.id.layout_0);
		layout_10=(ViewGroup) findViewById(R.id.layout_10);
		layout_20=(ViewGroup) findViewById(R.id.layout_20);
		layout_30=(ViewGroup) findViewById(R.id.layout_30);
		layout_40=(ViewGroup) findViewById(R.id.layout_40);
		layout_60=(ViewGroup) findViewById(R.id.layout_60);

		layout_0.setOnClickListener(this);
		layout_10.setOnClickListener(this);
		layout_20.setOnClickListener(this);
		layout_30.setOnClickListener(this);
		layout_40.setOnClickListener(this);
		layout_60.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();	
			break;
		case R.id.layout_0:
			setSelState(0);
			break;
		case R.id.layout_10:
			setSelState(10);
			break;
		case R.id.layout_20:
			setSelState(20);
			break;
		case R.id.layout_30:
			setSelState(30);
			break;
		case R.id.layout_40:
			setSelState(40);
			break;
		case R.id.layout_60:
			setSelState(60);
			break;
		default:
			break;
		}
	}
}
