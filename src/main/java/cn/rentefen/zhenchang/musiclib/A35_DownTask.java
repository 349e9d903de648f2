/*
 * Shows the download task list and lets the user clear every task or switch into an edit mode.
 * Like the local music page it polls. onDisplay schedules the runnable after 100 ms, and each run
 * loads myApp.getDownloadItems() into the adapter and updates the empty placeholder. The run then
 * reposts itself every 1500 ms until onHide. Service requests go through the hosting
 * BaseActivity's server intent with a servicetype extra: 10 when the constructor finds no download
 * items, 9 when the user confirms clearing. The edit button's label doubles as the edit-mode
 * state.
 */
package cn.rentefen.zhenchang.musiclib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.rentefen.zhenchang.download.DownloadAdapter;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import cn.external.maxwin.view.XListView;

import java.util.List;

public class A35_DownTask extends LinearLayout implements IMusicMainActivity.IPagerDisplay,View.OnClickListener,XListView.IXListViewListener {

	Context mContext;
	private Handler handler = new Handler();
	
	Button download_manager_edit;
	Button download_manager_clear;
	Button download_manager_pause;
	
	XListView list_music;
	DownloadAdapter adapter;
	private List<MUSIC_INFO> musics;
	View null_pager;
	ZhenchangApp myApp;
	
	public A35_DownTask(Context context) {
		super(context);
		mContext = context;
		View mainview = LayoutInflater.from(context).inflate(R.layout.a35_my_task, this, true);
		
		download_manager_edit = (Button)mainview.findViewById(R.id.download_manager_edit);
		download_manager_edit.setOnClickListener(this);
		download_manager_clear = (Button)mainview.findViewById(R.id.download_manager_clear);
		download_manager_clear.setOnClickListener(this);
		download_manager_pause = (Button)mainview.findViewById(R.id.download_manager_pause);
		download_manager_pause.setOnClickListener(this);
		
		list_music = (XListView)mainview.findViewById(R.id.list_music);
		list_music.setPullLoadEnable(false);
		// Both pull gestures stay disabled; onRefresh and onLoadMore have empty bodies here.
		list_music.setPullRefreshEnable(false);
		list_music.setXListViewListener(this,0);
		list_music.setAdapter(null);
		
		null_pager = findViewById(R.id.null_pager);
		// The casts require an Activity context whose Application is a ZhenchangApp; other
		// contexts throw ClassCastException.
		myApp = (ZhenchangApp) ((Activity) mContext).getApplication();
		
		// initView runs before onDisplay, so the service request for a missing or empty list is
		// sent before the first poll.
		initView();
		onDisplay();
	}
	
	/**
	 * Polling task. Unlike the local page, this one hands each freshly read list to the adapter
	 * through setMusics before notifying it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The field is replaced on every tick and is the list the edit button checks for
			// emptiness.
			musics = myApp.getDownloadItems();
			if(musics!=null){
				if(adapter!=null){
					adapter.setMusics(musics);
					adapter.notifyDataSetChanged();
				}else{
					// The first non-null list creates the adapter, which is given the list view
					// itself; this class never calls list_music.setAdapter with it.
					adapter = new DownloadAdapter(mContext, list_music,musics);
				}
				
				if(musics.size() > 0){
					null_pager.setVisibility(View.GONE);
				}else{
					null_pager.setVisibility(View.VISIBLE);
				}
			}
			// The runnable reposts itself on every run, including when the list is null, until
			// onHide removes it.
			handler.postDelayed(this, 1500);//每1.5秒刷新一次列表
		}
	};
	
	@Override
	public void onDisplay() {
		handler.postDelayed(runnable, 100);
	}
	
	public void initView() {
		// The service is started only when the download list is null or has zero items; otherwise
		// nothing happens.
		if(myApp.getDownloadItems()==null || myApp.getDownloadItems().size()==0){
			// The context must be a BaseActivity for both getServerIntent and startService here.
			Intent i = ((BaseActivity)mContext).getServerIntent();
			i.putExtra("servicetype", 10);
			((BaseActivity)mContext).startService(i);
		}
	}
	
	@Override
	public void onHide() {
		handler.removeCallbacks(runnable);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.download_manager_clear:
				// Clearing asks for confirmation first; the negative button only closes the
				// dialog.
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("是否清空所有任务？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent i = ((BaseActivity)mContext).getServerIntent();
						i.putExtra("servicetype", 9);
						((BaseActivity)mContext).startService(i);
						
						// Once the request is sent, the toolbar returns to its non-edit state:
						// pause and clear are hidden and the label goes back to 编辑.
						download_manager_pause.setVisibility(View.GONE);
						download_manager_clear.setVisibility(View.GONE);
						download_manager_edit.setText("编辑");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();
				break;
			case R.id.download_manager_edit:
				// Taps are ignored until a poll has built the adapter and read a non-empty list.
				if(adapter==null || this.musics==null || this.musics.size()==0)
					return ;
				// The label decides the mode: a label containing 编辑 means not editing, so the tap
				// enters edit mode and relabels the button 完成; any other label leaves edit mode.
				if(download_manager_edit.getText().toString().contains("编辑")){
					download_manager_edit.setText("完成");
					download_manager_clear.setVisibility(View.VISIBLE);
					adapter.setEditState(true);
					adapter.notifyDataSetChanged();
				}else{
					download_manager_pause.setVisibility(View.GONE);
					download_manager_clear.setVisibility(View.GONE);
					download_manager_edit.setText("编辑");
					adapter.setEditState(false);
					adapter.notifyDataSetChanged();
					// This runs after the adapter leaves edit state and reads the isSelected flag
					// of each row the adapter holds.
					clearDownlodItem();
				}
				break;
		}
	}
	
	private void clearDownlodItem(){
		if(adapter==null){
			return;
		}
		// The size is read once from the adapter's list. Each row with isSelected set has its name
		// printed to standard output, and nothing is removed.
		int size = adapter.getMusics().size();
		if(size==0)
			return ;
		for(int i=0;i<size;i++){
			if(adapter.getMusics().get(i).isSelected){
				System.out.println(adapter.getMusics().get(i).music_name+"：需要清除");
			}
		}
	}
	
	@Override
	public void onRefresh(int id) {}
	@Override
	public void onLoadMore(int id) {}
}
