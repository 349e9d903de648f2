/*
 * Runs a form that submits the signed-in user's actor authentication, including an optional
 * cropped avatar. On creation it registers for model responses, asks for user info and fills three
 * selectable grids from commonModel's actor lists. Save checks the text fields and sends them with
 * the comma-joined grid choices and the avatar path through auth_actor. A success response pushes
 * the avatar to chat and then finishes, reporting isModified. The avatar flow goes from the menu
 * dialog to the camera (request 4) or the gallery (request 2), then to the crop screen (request
 * 1), whose bitmap is written to a cache file.
 */
package cn.rentefen.zhenchang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A37_ActorAuthAdapter;
import cn.rentefen.zhenchang.api.model.CommonModel;
import cn.rentefen.zhenchang.api.model.UserInfoModel;
import com.androidquery.callback.AjaxStatus;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class A37_AuthActor2Activity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	
    EditText edit_userid;
    EditText edit_art_name;
    EditText edit_realname;
    GridView gridview_kind;
    GridView gridview_group;
    GridView gridview_address;
    EditText edit_contact_name;
    EditText edit_contact_address;
    EditText edit_contact_mobile;
    EditText edit_contact_phone;
    EditText edit_overview;
    
    A37_ActorAuthAdapter adapter_kind;
    A37_ActorAuthAdapter adapter_group;
    A37_ActorAuthAdapter adapter_address;
    
    View  button_save;
    ImageView img_touxiang;
	
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    private CommonModel commonModel;
    private UserInfoModel userInfoModel;
    /**
     * Returned to the caller as the "isModified" extra, and set true only after the chat avatar
     * update completes.
     */
    private boolean isSaved = false;
    /**
     * Used only to make sure the cache directory exists before the cropped image is written.
     */
    private File file = null;
    /**
     * Path of the cropped avatar JPEG, passed as is to auth_actor and chatUpdateAvatar; it stays
     * empty until a crop is saved and is reset to empty if the file cannot be opened.
     */
    private String m_fileName = "";
    View layout_gridview_list;  

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera writes to photoUri, so it is kept here; if the activity is recreated while
        // the camera is in front, the crop step can still find the photo.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's file outlives a recreation while the camera is in front.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        setContentView(R.layout.a37_auth_actor2);
        shared = getSharedPreferences("userInfo", MODE_PRIVATE);
        editor = shared.edit();
        
        commonModel = new CommonModel(this);
        
        // Both models report to this activity, so their responses arrive in OnMessageResponse,
        // which routes them by URL.
        commonModel.addResponseListener(this);
        userInfoModel = new UserInfoModel(this);
        userInfoModel.addResponseListener(this);
        // The /user/info response calls setUserInfo again, so the call below only shows whatever
        // user data the model already holds.
        userInfoModel.getUserInfo();
        
        initControls();
        setUserInfo();
	}
	
	View layout_back;
	
	private void initControls()
	{
		layout_back = findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
 
		findViewById(R.id.img_play_state).setVisibility(View.GONE);
		TextView txtView_title = (TextView)findViewById(R.id.title);
		txtView_title.setText("音乐人认证");
		
		button_save = findViewById(R.id.button_save);
		button_save.setOnClickListener(this);
		
		layout_gridview_list = findViewById(R.id.layout_gridview_list);
		
		img_touxiang = (ImageView)findViewById(R.id.img_touxiang);
		img_touxiang.setOnClickListener(this);
		
		edit_userid = (EditText)findViewById(R.id.edit_userid);
		edit_art_name = (EditText)findViewById(R.id.edit_art_name);
		edit_realname = (EditText)findViewById(R.id.edit_realname);
		
	    edit_contact_name = (EditText)findViewById(R.id.edit_contact_name);
	    edit_contact_address = (EditText)findViewById(R.id.edit_contact_address);
	    edit_contact_mobile = (EditText)findViewById(R.id.edit_contact_mobile);
	    edit_contact_phone = (EditText)findViewById(R.id.edit_contact_phone);
	    edit_overview = (EditText)findViewById(R.id.edit_overview);
	   
		gridview_kind = (GridView)findViewById(R.id.gridview_kind);
		gridview_group = (GridView)findViewById(R.id.gridview_group);
		gridview_address = (GridView)findViewById(R.id.gridview_address);
		
		// Each adapter's selectlist is read by index against the same commonModel list, so the two
		// must keep matching order and length.
		adapter_kind = new A37_ActorAuthAdapter(this, commonModel.data.actor_kind); 
		adapter_group = new A37_ActorAuthAdapter(this, commonModel.data.actor_group);
		adapter_address = new A37_ActorAuthAdapter(this, commonModel.data.actor_address);
		gridview_kind.setAdapter(adapter_kind);
		gridview_group.setAdapter(adapter_group);
		gridview_address.setAdapter(adapter_address);
		
		// Grid heights are recomputed once the adapters hold their items, and the container is
		// re-laid out so the new heights take effect.
		Utils.setGridViewHeightBasedOnChildren(gridview_kind, 4);
	    Utils.setGridViewHeightBasedOnChildren(gridview_group, 4);
	    Utils.setGridViewHeightBasedOnChildren(gridview_address, 4);
	    layout_gridview_list.requestLayout(); 
		
		// A null key listener makes the member ID read-only while still showing the name set by
		// setUserInfo.
		edit_userid.setKeyListener(null);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.button_save:
			saveModified();
			break;
		case R.id.img_touxiang:
			showSelectDialog();
			break;
		default:
			break;
		}
	}
    
	/**
	 * Joins the entries whose flag in adapter.selectlist equals 1, with commas and no trailing
	 * comma; for list [a,b,c] and flags [1,0,1] the result is "a,c", and no selection gives "".
	 * The loop runs over list, so selectlist must hold at least as many entries.
	 */
	String getActorString(A37_ActorAuthAdapter adapter, ArrayList<String> list)
	{
		String retString = "";
		for (int i=0; i<list.size(); i++)
		{
			if (adapter.selectlist.get(i).intValue() == 1)
			{
				if (!retString.isEmpty())
					retString += ",";
				retString += list.get(i);
			}
		}
		return retString;
	}
	
	/**
	 * Checks fields in form order and toasts only the first empty one before returning; art name
	 * and avatar are optional, so m_fileName may be sent empty.
	 */
	void saveModified()
	{
		String userid = edit_userid.getText().toString();
		if (userid.isEmpty())
		{
			Toast.makeText(this, "请输入会员号", Toast.LENGTH_LONG).show();
			return;
		}
		
		String art_name = edit_art_name.getText().toString();
		
		String realname = edit_realname.getText().toString();
		if (realname.isEmpty())
		{
			Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_LONG).show();
			return;
		}
		String contact_name = edit_contact_name.getText().toString();
		if (contact_name.isEmpty())
		{
			Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_LONG).show();
			return;
		}
		String contact_address = edit_contact_address.getText().toString();
		if (contact_address.isEmpty())
		{
			Toast.makeText(this, "请输入联系地址", Toast.LENGTH_LONG).show();
			return;
		}
		String contact_mobile = edit_contact_mobile.getText().toString();
		if (contact_mobile.isEmpty())
		{
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
			return;
		}
		String contact_phone = edit_contact_phone.getText().toString();
		if (contact_phone.isEmpty())
		{
			Toast.makeText(this, "请输入联系电话", Toast.LENGTH_LONG).show();
			return;
		}
		String overview = edit_overview.getText().toString();
		if (overview.isEmpty())
		{
			Toast.makeText(this, "请输入个人简介", Toast.LENGTH_LONG).show();
			return;
		}
		String arrkind = getActorString(adapter_kind, commonModel.data.actor_kind);
		String arrgroup = getActorString(adapter_group, commonModel.data.actor_group);
		String arraddress = getActorString(adapter_address, commonModel.data.actor_address);
		
		userInfoModel.auth_actor(userid, art_name, realname, arrkind, arrgroup, arraddress, contact_name,  contact_mobile, contact_phone, contact_address, overview, m_fileName);
	}
	
	public void setUserInfo(){
		edit_userid.setText(userInfoModel.user.name);
	}
	
    @Override
	public void finish(){
		Intent result = new Intent();
		result.putExtra("isModified", isSaved);
		setResult(RESULT_OK, result);
		super.finish();
	}
	
	@Override
	protected void onPause() {
		CloseKeyBoard();
		super.onPause();
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo,AjaxStatus status) throws JSONException {
		// Responses are told apart by URL suffix; any other URL is ignored.
		if(url.endsWith("/user/info")){
			setUserInfo();
		}
		else if(url.endsWith("/user/auth_actor")){
			// Finishing waits for the avatar update's onComplete; on failure the server's
			// error_desc is shown and the form stays open for another try.
			if( userInfoModel.lastStatus.succeed == 1 ){
				userInfoModel.chatUpdateAvatar(m_fileName, this, new UserInfoModel.ChatLoginListener(){
					
					@Override
					public void onComplete() {
						isSaved = true;
						finish();
					}
					
				});
			}else{
				Toast.makeText(A37_AuthActor2Activity.this, userInfoModel.lastStatus.error_desc,  Toast.LENGTH_SHORT).show();
			}
		}
	}

	// Request codes: 1 = cropped image, 2 = picked from gallery, 4 = taken with camera
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			if (requestCode ==1){
				// The crop returns the image inline under "data" because setIntentParams asks for
				// return-data.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");		
				if (file == null){
					file = new File(getCacheDir()+"");
					if (!file.exists()){
						file.mkdirs();
					}
				}	
				FileOutputStream out = null;
				// A fixed file name means each new crop overwrites the previous avatar file.
				m_fileName = getCacheDir() +"/actauth-temp.jpg";
				try {
					out = new FileOutputStream(m_fileName);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					m_fileName ="";
				}finally{
					if (out != null){
						try {
							out.flush();
							out.close();
							// The length check skips the preview when the path was reset to empty.
							if (m_fileName != null && m_fileName.length() >4){
								img_touxiang.setImageBitmap(bitmap);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}	
				}				
			}else if (requestCode ==2){
					// A gallery pick returns a content Uri, which goes straight to the crop
					// screen.
					getCropImageIntent(data.getData());	
			}else if (requestCode ==4) {
				// The camera returns its image through the file at photoUri rather than through
				// data, so the crop reads from that Uri.
				cropImageUriByTakePhoto();
			}
		}
	}
	

	private void selectPhotoes(){
		Intent localIntent = new Intent();
		localIntent.setType("image/*");
		localIntent.setAction("android.intent.action.GET_CONTENT");
		startActivityForResult(localIntent, 2);
	}	
	private Uri photoUri;	
    private void showSelectDialog() {		
		// The dialog is built once and reused, but each option dismisses it and clears the field,
		// so the next tap builds it again.
		if (mMenuDialog == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.a31_select_menus, null);
			
			mMenuDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			mMenuDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = mMenuDialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// Setting y to the display height pushes the menu to the bottom of the screen.
			wl.y = getWindowManager().getDefaultDisplay().getHeight();
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mMenuDialog.onWindowAttributesChanged(wl);
			mMenuDialog.setCanceledOnTouchOutside(true);

			View layout_cancel = view.findViewById(R.id.layout_cancel);
			layout_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
				}
			});

			View layout_camera = view.findViewById(R.id.layout_camera);
			layout_camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
					openCamera();
				}
			});

			View layout_local = view.findViewById(R.id.layout_local);
			layout_local.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
					selectPhotoes();
				}
			});
		}
		mMenuDialog.show();
	}
    
    public void getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        setIntentParams(intent);
        startActivityForResult(intent, 1);
    }
    private void cropImageUriByTakePhoto() {
        Intent intent_album = new Intent("com.android.camera.action.CROP");
        intent_album.setDataAndType(this.photoUri, "image/*");
        setIntentParams(intent_album);
        startActivityForResult(intent_album, 1);
    }
    /**
     * Asks for a square 1:1 crop scaled to 320 by 320 and returned as a bitmap in the result,
     * which request code 1 reads.
     */
    private void setIntentParams(Intent intent) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
    }    
    private void openCamera() {
        // The photo goes to one fixed file in an upload folder on external storage, so each
        // capture overwrites the last.
        File upload = new File(Environment.getExternalStorageDirectory(), "/upload");
        if (!upload.exists()) {
            upload.mkdirs();
        }
        File file = new File(upload, "upload.jpeg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.photoUri = Uri.fromFile(file);
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // "output" tells the camera where to write the full image, which cropImageUriByTakePhoto
        // then reads through photoUri.
        cameraIntent.putExtra("output", this.photoUri);
        startActivityForResult(cameraIntent, 4);
    }   
    Dialog mMenuDialog;    
	
}
