/*
 * Settings screen with a switch for the bianxia option and a row that clears the cache. The switch
 * mirrors AppUtils: onResume copies the stored value into it, and every change is written straight
 * back. A tap on the buffer row clears the player's and the app's cached data after a short delay,
 * with toasts before and after the work. It listens for the player's state and meta broadcasts
 * between onStart and onStop to redraw the play-state icon from MusicService.
 */
package cn.rentefen.zhenchang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.view.ToastView;
import cn.rentefen.zhenchang.AppUtils;
import cn.rentefen.zhenchang.DataCleanManager;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.view.switchbutton.SwitchButton;

public class A55_MoreSettingActivity extends BaseActivity implements View.OnClickListener{
	View layout_back;
	MusicService mService;
	ImageView img_play_state;
	View layout_yinzhi,layout_bianxia,layout_buffer;
	private Handler handler;
	private Runnable runnable;
	SwitchButton sb_bianxia;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a55_more_setting);
		initControls();
	}
	@Override
	public void onStart() 
	{
		super.onStart();
		IntentFilter f = new IntentFilter();
		f.addAction("cn.rentefen.musicplayer.playstatechanged");
		f.addAction("cn.rentefen.musicplayer.metachanged");
		// Paired with unregisterReceiver in onStop, so updates arrive only while the screen is
		// started.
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
		// MusicService is fetched lazily and may still be null, in which case the icon stays as it
		// is.
		if(mService == null)
			mService = MusicService.getInstance(this);
		if(mService != null)
		{
			// Not prepared and not cached means the static play image, whatever isPlaying reports.
			if (mService.isPrepared()||mService.isCacheDone())
			{
				if (mService.isPlaying())
				{
					img_play_state.setImageResource(R.anim.playing_animation);
					AnimationDrawable animationDrawable = (AnimationDrawable) img_play_state.getDrawable();
					if(animationDrawable!=null){
						// Looping the frames keeps the icon animated for as long as playback
						// lasts.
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
				mService = MusicService.getInstance(A55_MoreSettingActivity.this);
			if(mService != null)
			{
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
		// Shows the stored value each time the screen comes back, so the switch always starts from
		// what AppUtils holds.
		setSelState(AppUtils.getBianxia(this));
		super.onResume();
	}
	void setSelState(boolean isBianxia){
		sb_bianxia.setChecked(isBianxia);
	}
	void saveSelState(){
		AppUtils.setBianxia(this, sb_bianxia.isChecked());
	}
	private void initControls() {
		layout_back=findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		img_play_state=(ImageView) findViewById(R.id.img_play_state);
		img_play_state.setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText("音质切换");
		
		layout_yinzhi=(ViewGroup) findViewById(R.id.layout_yinzhi);
		layout_bianxia=(ViewGroup) findViewById(R.id.layout_bianxia);
		layout_buffer=(ViewGroup) findViewById(R.id.layout_buffer);

		layout_yinzhi.setOnClickListener(this);
		layout_bianxia.setOnClickListener(this);
		layout_buffer.setOnClickListener(this);

		sb_bianxia=(SwitchButton) findViewById(R.id.sb_bianxia);
		// Any change, by the user or by a setChecked that fires this listener, is saved at once;
		// there is no separate save step.
		sb_bianxia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				saveSelState();
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		// Taps on the quality and bianxia rows fall to default and do nothing here.
		switch (v.getId()) {
		case R.id.img_play_state:
			Intent intent=new Intent(this,A00_MusicPlayerActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_buffer:
			clearCache();
			break;
		default:
			break;
		}
	}
	private void clearCache() {
		// The Handler is made on the thread handling the click, so the runnable runs there too, 5
		// ms later.
		handler = new Handler();
        runnable = new Runnable()
        {
            @Override
            public void run()
            {
        		ToastView toast = new ToastView(A55_MoreSettingActivity.this,"正在清理缓存。。。");
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
				// Starts the service with servicetype 9 before the player's own cache and the app
				// data are cleared.
				Intent i = getServerIntent();
				i.putExtra("servicetype", 9);
				startService(i);
            	MusicService.getInstance(A55_MoreSettingActivity.this).clear();
            	DataCleanManager.cleanApplicationData(A55_MoreSettingActivity.this);
        		ToastView.cancel();
        		ToastView toast1 = new ToastView(A55_MoreSettingActivity.this,"清理完毕！");
        		toast1.setGravity(Gravity.CENTER, 0, 0);
        		toast1.show();
                // Removes any still-queued post of this same runnable from this handler.
                handler.removeCallbacks(this);
            }
        };
        handler.postDelayed(runnable, 5);	
	}
}
