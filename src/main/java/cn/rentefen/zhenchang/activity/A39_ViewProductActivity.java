/*
 * Shows one product fetched by its id, and lets its owner withdraw it or another user report it or
 * chat with the person who posted it. onCreate only requests get_product_info; the views are bound
 * and filled by initControls when the "/product_info" reply arrives, so productModel.product is
 * loaded before any control reads it. is_who starts from the intent extra (default is_other) and
 * turns to 0 in checkMineOrOther after a "/user/info" reply shows that the logged-in actor owns
 * the product. Results from login (1), real-name verification (3) and reporting (4) reload the
 * user info or the product.
 */
package cn.rentefen.zhenchang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.BeeFramework.view.MyDialog;
import cn.rentefen.BeeFramework.view.ToastView;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.model.ProductModel;
import cn.rentefen.zhenchang.api.model.UserInfoModel;
import com.androidquery.callback.AjaxStatus;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.jchat.android.chatting.ChatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class A39_ViewProductActivity extends BaseActivity implements View.OnClickListener, BusinessResponse
{
	View layout_back;
	View layout_right;
	
	Button button_submit;
	ImageView img_product;
	
	public String product_id;
	/**
	 * The intent values for is_who; the code itself tests is_who against the literal 0.
	 */
	public static final int is_mine = 0;
	public static final int is_other = 1;
	
	// 用户类型
	int is_who = 1;
	
	TextView text_desc_title, text_summary_title;
	TextView text_kind, text_price;
	TextView text_desc, text_type;
	/**
	 * An EditText that initControls makes non-focusable and non-clickable, so the summary cannot
	 * be edited here.
	 */
	EditText text_summary;
	
	private MyDialog mCancelDialog;
	private ProductModel productModel;
	private UserInfoModel userInfoModel;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a39_view_product);

		// An intent without this extra gets is_other, so the screen defaults to the non-owner
		// actions.
		is_who = getIntent().getIntExtra("is_who", is_other);
		product_id = getIntent().getStringExtra("product_id");

		productModel = new ProductModel(this);
		productModel.addResponseListener(this);
		// The views have no click listeners until this reply arrives and initControls runs.
		productModel.get_product_info(product_id);
	}

	/**
	 * Runs on every "/product_info" reply, including the refetch after a report (request 4), so
	 * texts and listeners are set again and user info is requested again for a logged-in user.
	 */
	private void initControls() 
	{
		layout_back = findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		
		text_desc_title = (TextView)findViewById(R.id.text_desc_title);
		text_summary_title = (TextView)findViewById(R.id.text_summary_title);
		
		if (productModel.product.is_buy_sell == 0)
		{
			((TextView)findViewById(R.id.title)).setText("购买");
			((TextView)findViewById(R.id.text_kind_title)).setText("购买类型");
			((TextView)findViewById(R.id.text_desc_title)).setText("参考作品");
			((TextView)findViewById(R.id.text_summary_title)).setText("作品描述");
		}
		else
		{
			((TextView)findViewById(R.id.title)).setText("售卖");
		}
		
		layout_right = findViewById(R.id.layout_right);
		layout_right.setOnClickListener(this);
		
		img_product = (ImageView)findViewById(R.id.img_product);
		ViewGroup.LayoutParams params = img_product.getLayoutParams();
		// Sizes the image to the 71:30 crop ratio of the request screen; for example, a width of
		// 1080 gives 1080 * 30 / 71 = 456 by integer division.
		params.height = Utils.getDisplayMetricsWidth(this) * 30 / 71;
		img_product.setLayoutParams(params);
		
		button_submit = (Button)findViewById(R.id.button_submit);
		button_submit.setOnClickListener(this);
		
		text_kind = (TextView)findViewById(R.id.text_kind);
		text_price = (TextView)findViewById(R.id.text_price);
		text_type = (TextView)findViewById(R.id.text_type);
		text_desc = (TextView)findViewById(R.id.text_desc);
		text_summary = (EditText)findViewById(R.id.text_summary);
		
		imageLoader.displayImage(productModel.product.product_img.thumb, img_product, ZhenchangApp.options);
		
		text_kind.setText(productModel.product.product_kind);
		text_price.setText(productModel.product.product_price);
		text_type.setText(productModel.product.product_type);
		text_desc.setText(productModel.product.product_desc);
		text_summary.setText(productModel.product.product_summary);
		
		text_summary.setFocusable(false);
		text_summary.setClickable(false);
		
		// An owner known from the intent gets the cancel button and no report entry; otherwise
		// user info is fetched only when logged in, and its reply may still switch to owner mode
		// through checkMineOrOther.
		if (is_who == 0)
		{
			button_submit.setText(getResources().getString(R.string.request_cancel));
			layout_right.setVisibility(View.GONE);
		}
		else 
		{
			if (isLogin())
			{
				getUserInfo();	
			}
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.layout_back:
			finish();
			break;
		case R.id.button_submit:
			onSubmit();
			break;
		case R.id.layout_right:
			onReport();
			break;
		}
	}

	private void onReport()
	{
		// The 1 passed here matches case 1 in onActivityResult, which reloads user info after a
		// login.
		if (checkLoginForResult(1))
		{
			// A product already reported (is_reported 1) cannot be reported again.
			if (productModel.product.is_reported == 1)
			{
			    Toast.makeText(this, getString(R.string.reported_product), Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent(this, A11_ReportActivity.class);
	    	// The report screen gets type "2" and the product id; its result (request 4) refetches
	    	// the product, so is_reported and the views are refreshed.
	    	intent.putExtra("coll_type", String.valueOf(2));
	    	intent.putExtra("target_id", productModel.product.product_id);
	    	startActivityForResult(intent, 4);
		}
	}

	/**
	 * The owner must confirm before the product expires. A successful "/expire_product" reply
	 * then closes the screen.
	 */
	void onSubmit()
	{
		if (is_who == 0)
		{
			String exit = getResources().getString(R.string.request_cancel);
			String exiten  = getResources().getString(R.string.request_cancel_confirm_msg);
			mCancelDialog = new MyDialog(this, exit, exiten);
			mCancelDialog.show();
			mCancelDialog.positive.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					mCancelDialog.dismiss();
					productModel.expire_product(productModel.product.product_id);
				}
			});
			mCancelDialog.negative.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					mCancelDialog.dismiss();
				}
			});
		}
		else
		{
			// Non-owners may only start a chat about a product that has not been reported.
			if (productModel.product.is_reported == 0)
			{
				gotoChat();
			}
			else
			{
				ToastView toast = new ToastView(this, "该用户已被举报，不可咨询");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();					
			}
		}
	}
	
	/**
	 * Checks in order: login; real-name verification still pending, which stops with a notice;
	 * below real-name level, which opens verification as request 3; chat login; and a non-empty
	 * chat_userid. userInfoModel must already exist, which getUserInfo ensures after a login.
	 */
	private void gotoChat()
	{
		if (checkLoginForResult(1))
		{
		    if (userInfoModel.user.actor.is_AuthReadyReal())
		    {
		        ToastView toast = new ToastView(this, getString(R.string.auth_real_processing));
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
		        
		        return;
		    }
		        
		    if (!userInfoModel.user.actor.is_AuthRealAbove())
	        {
	            ToastView toast = new ToastView(this, getString(R.string.auth_real_require));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
	            
                Intent intent = new Intent();
                intent.setClass(this, A36_AuthRealnameActivity.class);
                startActivityForResult(intent, 3);
	            return;
	        }
		    
	        if (isChatLogin())
	        {
	            if (!productModel.product.chat_userid.equals(""))
	            {
	                Intent intent = new Intent(this, ChatActivity.class);
	                String targetId = productModel.product.chat_userid;
	                String appKey = Utils.getAppKey(this, "JPUSH_APPKEY");
	                
	                // Reuses the single conversation with this target when it exists and creates
	                // one otherwise; the chat screen opens only if a conversation was obtained.
	                Conversation conv = JMessageClient.getSingleConversation(targetId, appKey);
	                if (conv == null)
	                    conv = Conversation.createSingleConversation(targetId, appKey);
	                if (conv != null)
	                {
	                    intent.putExtra("targetId", targetId);
	                    intent.putExtra("targetAppKey", appKey);
	                    startActivity(intent);  
	                }
	            }
	            else
	            {
                    ToastView toast = new ToastView(this, "不可以聊天音乐人！");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();	                
	            }
	        }
	        else
	        {
	            ToastView toast = new ToastView(this, "您不可以聊天！");
	            toast.setGravity(Gravity.CENTER, 0, 0);
	            toast.show();
	        }   
		}
	}
	
	public void onSuccess()
	{
		Intent intent = new Intent();
		intent.putExtra("isModified", true);
		setResult(Activity.RESULT_OK, intent);
		super.finish();		
	}
	
	/**
	 * A successful reply to "/expire_product" ends the screen through onSuccess; a refusal is
	 * shown.
	 */
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException 
	{
		if (url.endsWith("/expire_product"))
		{
			if (productModel.lastStatus.succeed == 1)
				onSuccess();
			else
				errorMsg(productModel.lastStatus.error_desc);
		}
        else if (url.endsWith("/user/info"))
        {
            // Ownership is settled first, so an owner found here switches to the cancel button
            // before any chat login.
            checkMineOrOther();
            // Chat login is started only for users at real-name level or above who are not yet
            // logged in to chat; its completion callback does nothing.
            if (userInfoModel.user.actor.is_AuthRealAbove() && !isChatLogin())
            {
                userInfoModel.chatLogin(this, new UserInfoModel.ChatLoginListener()
                {
                    public void onComplete()
                    {
                    }
                });
            }
        }
		else if (url.endsWith("/product_info"))
		{
			initControls();	
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results that return no intent are ignored for every request code.
		if (data != null)
		{
			switch (requestCode) 
			{
			case 1:
				getUserInfo();
				break;
			case 3:
			{
			    // Verification reports a change through isModified; only then is user info
			    // reloaded.
			    boolean isModified = data.getExtras().getBoolean("isModified", false);
			    if (isModified)
			        userInfoModel.getUserInfo();
			    break;
			}
			case 4:
				productModel.get_product_info(product_id);
				break;
			}			
		}
	}
			
    /**
     * Only ever switches to owner mode, never back, and needs both the user info and the product
     * to be loaded.
     */
    protected void checkMineOrOther()
    {
        if (userInfoModel.user.actor.actor_id.equals(productModel.product.actor_id))
        {
            is_who = 0;
            layout_right.setVisibility(View.GONE);
            button_submit.setText(getResources().getString(R.string.request_cancel));
        }
    }
	
	protected void getUserInfo()
	{
	    // Each call creates a new model and registers this activity on it before requesting, so
	    // replies arrive as "/user/info" in OnMessageResponse.
	    userInfoModel = new UserInfoModel(this);
	    userInfoModel.addResponseListener(this);
	    userInfoModel.getUserInfo();    
	}
}
