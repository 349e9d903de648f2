/*
 * Lists system messages. initControls sets up the header and list, creates SystemMsgModel with
 * this activity as its listener, and requests the messages through onDisplay. When a response
 * whose URL ends in "/system_msg" arrives, updateData binds the model's data to the ListView
 * through A57_SystemMsgAdapter on the first call. Later calls only notify the existing adapter.
 */
package cn.rentefen.zhenchang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A57_SystemMsgAdapter;
import cn.rentefen.zhenchang.api.model.SystemMsgModel;
import com.androidquery.callback.AjaxStatus;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class A57_SystemMsgActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {
	
	int BUFFER_TIME = 60000;
	
	ListView list_system_msg;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	A57_SystemMsgAdapter listAdapter = null;
	
	SystemMsgModel systemModel;
	
	TextView commentTitle;
	ImageView img_back;
	ImageView img_play_state;
	View layout_back;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a57_system_msg);
        
        initControls();
        
    }
    
    @Override
    protected void onResume() {
    	
    	super.onResume();
    }
    
    private void updateData(){
    	if(listAdapter == null){
    		// The adapter is built once with the model's data. Later responses call
    		// notifyDataSetChanged instead of passing the data again.
    		listAdapter = new A57_SystemMsgAdapter(this, systemModel.data);
    		list_system_msg.setAdapter(listAdapter);
    	}else{
    		listAdapter.notifyDataSetChanged();
    	}
    }
    
    private void initControls(){
    	
    	img_back = (ImageView) findViewById(R.id.img_back);
    	
    	img_play_state = (ImageView) findViewById(R.id.img_play_state);
    	findViewById(R.id.layout_back).setOnClickListener(this);
    	findViewById(R.id.layout_play_state).setOnClickListener(this);
    	
    	TextView title = (TextView) findViewById(R.id.title);
    	title.setText("系统消息");
    	
    	// The play-state area is hidden on this screen, so its click listener has nothing to
    	// receive taps from.
    	findViewById(R.id.layout_play_state).setVisibility(View.GONE);
    	
    	list_system_msg = (ListView) findViewById(R.id.list_system_msg);
    	// The listener is added before onDisplay issues the request, so the response reaches
    	// OnMessageResponse.
    	systemModel = new SystemMsgModel(this);
    	systemModel.addResponseListener(this);
    	onDisplay();
    }
    
    private void onDisplay()
    {
    	systemModel.getSystemMsgs();
    }

	/**
	 * Only the back area is handled; it closes the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back: {
			finish();
			break;
		}
		
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo,
			AjaxStatus status) throws JSONException {
		
        // Other responses from the model are ignored; only the system message request refreshes
        // the list.
        if(url.endsWith("/system_msg")){
        	updateData();
        }
	}
}
