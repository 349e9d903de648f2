/*
 * Shows a searchable pull-to-refresh list of products backed by a ProductListModel. Every request
 * sends the current text of edit_keyword, so search, refresh, load-more and cancel all follow the
 * same filter. Replies whose URL ends in "/product_list" redraw the list through updateData.
 * Tapping a row opens A39_ViewProductActivity with request code 3, and the list reloads when that
 * screen returns isModified as true.
 */
package cn.rentefen.zhenchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.BettingAdapter;
import cn.rentefen.zhenchang.api.model.ProductListModel;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A20_ProductListActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener,
		BusinessResponse{
	
	ProductListModel productModel;
	int BUFFER_TIME = 60000;
	BettingAdapter mainAdapter = null;
	ImageView img_back;
	EditText edit_keyword;
	XListView list_product;
	View layout_search;
	TextView text_cancel;
	ImageView img_play_state;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a20_product_list);
		initControl();
		onDisplay();
	}
	private void initControl() {
		img_play_state = (ImageView) findViewById(R.id.img_play_state);
		
		findViewById(R.id.layout_back).setOnClickListener(this);
		// The play-state area is hidden, and no click listener is set on it in this class.
		findViewById(R.id.layout_play_state).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText("买卖专区");
		list_product = (XListView) findViewById(R.id.list_product);
		list_product.setPullLoadEnable(false);
		list_product.setPullRefreshEnable(true);
		list_product.setXListViewListener(this,0);
		
		layout_search = findViewById(R.id.layout_search);
		layout_search.setOnClickListener(this);
		
		edit_keyword = (EditText) findViewById(R.id.edit_keyword);
		edit_keyword.setHint("请输入拍拍类型，例如：词、曲等");
		edit_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a request; returning false leaves the
				// event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					requestData();
				}
				return false;
			}
		});
		
		text_cancel = (TextView) findViewById(R.id.text_cancel);
		text_cancel.setOnClickListener(this);
		
		productModel = new ProductListModel(this, "");
		productModel.addResponseListener(this);
	}
	private void onDisplay() {
		updateData();
		// Cached data younger than BUFFER_TIME (60000 ms) is shown without a network call.
		if (productModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis()) {
			requestData();
		}
	}
	public void onResume() {
		super.onResume();
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only product-list replies trigger a redraw.
		if (url.endsWith("/product_list")) {
			updateData();
		}
	}
	private void updateData() {
		// The first call builds the adapter and row click handler; later calls hand the current
		// list to the existing adapter.
		if (mainAdapter == null) {
			mainAdapter = new BettingAdapter(this, productModel.data.product_list);
			list_product.setAdapter(mainAdapter);
			list_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(A20_ProductListActivity.this, A39_ViewProductActivity.class);
					// position is offset by the list's pull-to-refresh header
					intent.putExtra("product_id", productModel.data.product_list.get(position - 1).product_id);
					// Request code 3 is the one onActivityResult checks; with the header offset, a
					// tap on the first row arrives as position 1 and reads index 0.
					startActivityForResult(intent,3);
				}
			});
		} else
			mainAdapter.setData(productModel.data.product_list);
		list_product.stopRefresh();
		list_product.stopLoadMore();
		list_product.setRefreshTime();
		// A more value of 0 turns load-more off; any other value turns it on.
		if (productModel.data.paginated.more == 0)
			list_product.setPullLoadEnable(false);
		else
			list_product.setPullLoadEnable(true);
		mainAdapter.notifyDataSetChanged();
	}
	
	void requestData() {
		// The keyword is read at call time, so a refresh keeps whatever filter is typed.
		String keyword = edit_keyword.getText().toString();
		productModel.getProductList(keyword);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_search:
			requestData();
			break;
		case R.id.text_cancel:
			searchCancel();
			break;
		case R.id.layout_back:
			finish();
		default:
			break;
		}
	}
	private void searchCancel() {
		// An empty field needs no reload, so cancel only sends a request when there was text to
		// clear.
		if (!edit_keyword.getText().toString().equals("")) {
			edit_keyword.setText("");
			requestData();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Reloads only when the detail screen returned an intent with isModified true; a missing
	    // flag counts as false.
	    if (data != null && requestCode == 3) {
	    	boolean isModified = data.getExtras().getBoolean("isModified", false);
	    	if(isModified) requestData();
	    }
	}
	@Override
	public void onRefresh(int id) {
		requestData();
	}
	@Override
	public void onLoadMore(int id) {
		// Load-more sends the same keyword so the next page matches the current filter.
		String keyword = edit_keyword.getText().toString();
		productModel.getProductListMore(keyword);
	}
}
