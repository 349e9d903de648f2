/*
 * Lists the user's own posted requests in two tabs, buy (0) and sell (1), each backed by its own
 * ProductListModel and drawn through one shared BettingAdapter on a plain ListView. mCurTab
 * decides which model getCurModel returns, and setCurTab is the single place that switches tabs,
 * restyles the tab labels, redraws and requests. The screen opens on the sell tab. Replies whose
 * URL ends in "/product_my_list" redraw whichever tab is current. The search bar is hidden, yet
 * every request still sends the keyword field's text.
 */
package cn.rentefen.zhenchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.BettingAdapter;
import cn.rentefen.zhenchang.api.model.ProductListModel;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class A30_MyProductListActivity extends BaseActivity implements View.OnClickListener,
		BusinessResponse{
	
	ProductListModel buyModel;
	ProductListModel sellModel;
	int BUFFER_TIME = 0;
	/**
	 * Starts at 1 to match the sell tab that onDisplay selects.
	 */
	int mCurTab = 1;
	BettingAdapter mainAdapter = null;
	ImageView img_back;
	EditText edit_keyword;
	ListView list_product;
	View layout_search;
	TextView text_cancel;
	TextView text_mysell;
	TextView text_mybuy;
	ImageView img_play_state;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a30_myproduct_list);
		initControl();
		onDisplay();
	}
	private void initControl() {
		img_play_state = (ImageView) findViewById(R.id.img_play_state);
		
		findViewById(R.id.layout_back).setOnClickListener(this);
		findViewById(R.id.layout_play_state).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText("我发布的需求");
		list_product = (ListView) findViewById(R.id.list_product);

		text_mysell = (TextView) findViewById(R.id.text_mysell);
		text_mysell.setOnClickListener(this);
		text_mybuy = (TextView) findViewById(R.id.text_mybuy);
		text_mybuy.setOnClickListener(this);
		
		layout_search = findViewById(R.id.layout_search);
		// The search bar is hidden, but edit_keyword is still read by requestData.
		layout_search.setVisibility(View.GONE);
		
		edit_keyword = (EditText) findViewById(R.id.edit_keyword);
		// Unlike the public product list, any editor action starts a request, not only search;
		// returning false leaves the event unconsumed.
		edit_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				requestData();
				return false;
			}
		});
		text_cancel = (TextView) findViewById(R.id.text_cancel);
		text_cancel.setOnClickListener(this);
		
		// tab 0: buy requests, tab 1: sell requests
		buyModel = new ProductListModel(this, String.valueOf(0));
		buyModel.addResponseListener(this);
		// Both models report to this activity, so a reply for either tab reaches
		// OnMessageResponse.
		sellModel = new ProductListModel(this, String.valueOf(1));
		sellModel.addResponseListener(this);
	}
	/**
	 * Stores the tab, shows its list and always requests its data. Values other than 0 and 1 leave
	 * the tab styling unchanged, and getCurModel maps them to sellModel.
	 */
	private void setCurTab(int type) {
		mCurTab = type;
		switch (type) {
		case 0:
			text_mybuy.setSelected(true);
			text_mysell.setSelected(false);
			text_mybuy.setTextColor(getResources().getColor(R.color.main_red));
			text_mysell.setTextColor(getResources().getColor(R.color.light_gray));
			break;
		case 1:
			text_mybuy.setSelected(false);
			text_mysell.setSelected(true);
			text_mybuy.setTextColor(getResources().getColor(R.color.light_gray));
			text_mysell.setTextColor(getResources().getColor(R.color.main_red));
			break;
		default:
			break;
		}
		// updateData first shows what the chosen model already holds, then requestData asks for
		// fresh data.
		updateData();
		requestData();
	}
	private void onDisplay() {
		setCurTab(1);
	}
	public void onResume() {
		super.onResume();
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The reply is not matched to its model; updateData always draws the current tab, so a
		// late reply for the other tab only redraws the current one.
		if (url.endsWith("/product_my_list")) {
			updateData();
		}
	}
	/**
	 * The first call builds the adapter over the current tab's list. Later calls swap lists
	 * through setData. A plain ListView has no header, so the click position indexes the
	 * list directly.
	 */
	private void updateData() {
		if (mainAdapter == null) {
			mainAdapter = new BettingAdapter(this, getCurModel().data.product_list);
			list_product.setAdapter(mainAdapter);
			list_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(A30_MyProductListActivity.this, A39_ViewProductActivity.class);
					// Adds is_who 0, an extra the public product list does not send.
					intent.putExtra("is_who", 0);
					// The list is looked up at tap time, so the position is read against whichever
					// tab is current then.
					intent.putExtra("product_id", getCurModel().data.product_list.get(position).product_id);
					startActivityForResult(intent,3);
				}
			});
		} else {
			mainAdapter.setData(getCurModel().data.product_list);
			// Notification is needed only here; on the first call setAdapter already draws the
			// list.
			mainAdapter.notifyDataSetChanged();
		}
	}
	
	private ProductListModel getCurModel() {
		// Any value other than 0 maps to sellModel.
		return (mCurTab == 0) ? buyModel : sellModel;
	}
	
	void requestData() {
		String keyword = edit_keyword.getText().toString();
		// mCurTab picks both the model and the argument: on tab 0 this calls
		// buyModel.getMyProductList(0, keyword).
		getCurModel().getMyProductList(mCurTab, keyword);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_mysell:
			setCurTab(1);
			break;
		case R.id.text_mybuy:
			setCurTab(0);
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
	    if (data != null && requestCode == 3) {
	    	// Reloads only when the detail screen returned isModified as true; a missing flag
	    	// counts as false.
	    	boolean isModified = data.getExtras().getBoolean("isModified", false);
	    	if(isModified) requestData();
	    }
	}
}
