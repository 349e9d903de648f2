/*
 * Lists promotions in a pull-to-refresh list backed by AdverModel. On resume it first redraws from
 * whatever the model already holds, then asks for a fresh list only if the last update is older
 * than BUFFER_TIME. Pull-down calls getAdverList and pull-up calls getAdverListMore. Each
 * "/adver_list" response goes back through updateData.
 */
package cn.rentefen.zhenchang.activity;

import android.os.Bundle;
import android.view.View;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A51_HuodongAdapter;
import cn.rentefen.zhenchang.api.model.AdverModel;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class  A51_MoreHuodongActivity extends BaseActivity implements View.OnClickListener,BusinessResponse,XListView.IXListViewListener{
	View layout_back;
	XListView list_huodong;
	AdverModel dataModel;
	A51_HuodongAdapter listAdapter;
	/**
	 * 20 minutes in milliseconds: 1 × 1000 × 60 × 20 = 1,200,000.
	 */
	int BUFFER_TIME = 1*1000*60*20;// 缓存的时间
	View null_pager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a51_more_huodong);
		dataModel=new AdverModel(this);
		dataModel.addResponseListener(this);
		// Must follow the model's creation, because initControls hands the model's list to the
		// adapter.
		initControls();
	}
	
	void requestData(){
		dataModel.getAdverList();
	};
	@Override
	protected void onResume() {
		updateData();
		// E.g. last update at time t: a resume at t + 10 min shows the cached rows only, while a
		// resume at t + 21 min also requests the list again.
		if (dataModel.data.lastUpdateTime
				+ BUFFER_TIME < System.currentTimeMillis()) {
			requestData();
		}
		super.onResume();
	}
	private void updateData() {
			list_huodong.stopRefresh();
			list_huodong.stopLoadMore();
			list_huodong.setRefreshTime();
			// more == 0 means there is no further page, so pull-up loading is turned off.
			if (dataModel.data.paginated.more == 0) {
				list_huodong.setPullLoadEnable(false);
			} else {
				list_huodong.setPullLoadEnable(true);
			}
			listAdapter.notifyDataSetChanged();
			if (dataModel.data.adver_list.size() == 0) {
				null_pager.setVisibility(View.VISIBLE);
			}
			else {
				null_pager.setVisibility(View.GONE);
			}
	}
	private void initControls() {
		layout_back=findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		
		null_pager=findViewById(R.id.null_pager);
		list_huodong=(XListView) findViewById(R.id.list_huodong);
		listAdapter=new A51_HuodongAdapter(this, dataModel.data.adver_list);
		list_huodong.setPullLoadEnable(false);
		list_huodong.setPullRefreshEnable(true);
		// The id 0 comes back in onRefresh and onLoadMore, where it is not used.
		list_huodong.setXListViewListener(this, 0);
		list_huodong.setAdapter(listAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();	
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo,AjaxStatus status) throws JSONException {
		if(url.endsWith("/adver_list"))
		{
			updateData();
		}
	}

	@Override
	public void onRefresh(int id) {
		requestData();
	}

	@Override
	public void onLoadMore(int id) {
		dataModel.getAdverListMore();
	}
}
