/*
 * Collects a buy or sell request (kind and style picked from lists held by CommonModel, a price,
 * two free texts and an optional cropped picture) and sends it through
 * ProductModel.request_product. A picture comes from the camera (request 4) or the gallery
 * (request 2). Either result is passed to the system crop action (request 1), whose bitmap is
 * written as a JPEG in the cache directory, and that file's path is kept in imgPath for the next
 * submit. A "/req_product" reply with succeed equal to 1 returns RESULT_OK with isModified true
 * and closes the screen.
 */
package cn.rentefen.zhenchang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.model.CommonModel;
import cn.rentefen.zhenchang.api.model.ProductModel;
import cn.rentefen.zhenchang.view.SimpleSelectDialog;
import com.androidquery.callback.AjaxStatus;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives both view clicks (onClick) and model replies (OnMessageResponse), so both
 * models register this activity as their listener.
 */
public class A39_RequestProductActivity extends BaseActivity implements View.OnClickListener, BusinessResponse
{
	View layout_back;
	
	Button button_submit;
	ImageView img_request;
	
	Dialog mMenuDialog;
	/**
	 * The file URI the camera writes into; openCamera sets it, and cropImageUriByTakePhoto reads
	 * it after request 4 returns, because the camera result carries no data URI of its own.
	 */
	private Uri photoUri;
	
	// 0 为购买，其他为售卖
	private int is_buy_sell;
	
	TextView text_kind;
	TextView text_type;
	EditText edit_price, edit_desc, edit_summary;
	
	TextView text_desc;
	TextView text_summary;
	
	private ProductModel productModel;
	private CommonModel commonModel;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Only created, lazily, on the first crop result to make sure the cache directory exists; the
     * JPEG itself is written by file name.
     */
    private File file;
    /**
     * Stays empty until a crop result has been saved, and is submitted as it stands, so a request
     * without a picture sends an empty path.
     */
    String imgPath = "";
    
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate, or a recreated activity would crop
		// with a null URI.
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera's file outlives a recreation while the camera is in front.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		setContentView(R.layout.a39_request);

		shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = shared.edit();
		
		// An intent without this extra gets 0, so it opens the buy form.
		is_buy_sell = getIntent().getIntExtra("is_buy_sell", 0);

		initControls();
		commonModel = new CommonModel(this);
		commonModel.addResponseListener(this);
		
		productModel = new ProductModel(this);
		productModel.addResponseListener(this);
	}

	/**
	 * Sets the sell title first and overwrites the labels in buy mode, so it must run after
	 * is_buy_sell has been read from the intent.
	 */
	private void initControls() 
	{
		layout_back = findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		findViewById(R.id.img_play_state).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.title)).setText("售卖");
		
		button_submit = (Button)findViewById(R.id.button_submit);
		button_submit.setOnClickListener(this);
		
		img_request = (ImageView)findViewById(R.id.img_reqeust);
		img_request.setOnClickListener(this);
		
		text_kind = (TextView)findViewById(R.id.text_kind);
		text_kind.setOnClickListener(this);
		
		text_type = (TextView)findViewById(R.id.text_type);
		text_type.setOnClickListener(this);
		
		edit_price = (EditText)findViewById(R.id.edit_price);
		edit_desc = (EditText)findViewById(R.id.edit_desc);
		edit_summary = (EditText)findViewById(R.id.edit_summary);
		
		if (is_buy_sell == 0)
		{
			// These two label views are only looked up in buy mode; in sell mode the fields stay
			// null.
			text_desc = (TextView)findViewById(R.id.text_desc);
			text_summary = (TextView)findViewById(R.id.text_summary);
			
			((TextView)findViewById(R.id.title)).setText("购买");
			((TextView)findViewById(R.id.text_kind_title)).setText("购买类型");
			text_desc.setText("参考作品");
			text_summary.setText("作品描述");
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
		case R.id.img_reqeust:
			showSelectDialog();
			break;
		case R.id.text_kind:
			popupKind();
			break;
		case R.id.text_type:
			popupType();
			break;
		}
	}

	private void popupKind() 
	{
		// The dialog position indexes the same request_kind list, so the label shown is the label
		// stored; onSubmit sends this text, not an index.
		final SimpleSelectDialog dlg = new SimpleSelectDialog(this, "类型", commonModel.data.request_kind);
		dlg.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				dlg.dismiss();
				text_kind.setText(commonModel.data.request_kind.get(position));
			}
		}).show();
	}
	private void popupType() 
	{
		// Same pattern as popupKind, over the style list request_type.
		final SimpleSelectDialog dlg = new SimpleSelectDialog(this, "风格", commonModel.data.request_type);
		dlg.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				dlg.dismiss();
				text_type.setText(commonModel.data.request_type.get(position));
			}
		}).show();
	}

	/**
	 * Price is the only field checked; kind, type and the texts are sent as whatever text the
	 * views hold, and the outcome arrives later in OnMessageResponse.
	 */
	void onSubmit()
	{
		String kind = text_kind.getText().toString();
		String price = edit_price.getText().toString();
		String type = text_type.getText().toString();
		String desc = edit_desc.getText().toString();
		String summary = edit_summary.getText().toString();
		
		if (price.isEmpty())
		{
			Toast.makeText(this, "输入价格", Toast.LENGTH_LONG).show();
		}
		else
		{
            productModel.request_product(is_buy_sell, kind, price, type, desc, summary, imgPath);	
		}
	}
	
	public void onSuccess()
	{
		Intent intent = new Intent();
		intent.putExtra("isModified", true);
		setResult(Activity.RESULT_OK, intent);
		finish();		
	}
	
	/**
	 * Replies are told apart by URL suffix; replies for any other URL, such as CommonModel
	 * requests, fall through with no effect.
	 */
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException 
	{
		if (url.endsWith("/req_product"))
		{
			// The outcome is read from the model's lastStatus rather than from the raw JSON in jo.
			if (productModel.lastStatus.succeed == 1)
			{
				onSuccess();
			}
			else
			{
				Toast.makeText(this, productModel.lastStatus.error_desc, Toast.LENGTH_SHORT).show();	
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled camera, gallery or crop leaves photoUri, imgPath and the preview unchanged.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 1)
			{
				// The crop returns the bitmap inline in the extras because setIntentParams asks
				// for return-data.
				Bitmap crop = (Bitmap) data.getExtras().get("data");
			    if(file == null) {
					file = new File("" + getCacheDir());
					if(file.exists() == false) {
						file.mkdirs();
					}	
				}
				FileOutputStream out = null;
				// A fixed name, so each crop overwrites the previous temp file and only the latest
				// picture is kept and uploaded.
				String fileName = getCacheDir() + "/sell_req-temp.jpg";
				try {
					out = new FileOutputStream(fileName);
					crop.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.flush();
							out.close();
							// The preview and imgPath change only when the stream was opened and
							// then flushed and closed without an IOException; if opening fails,
							// out stays null and the earlier picture and path remain.
							if (fileName != null && fileName.length() > 4) {
								img_request.setImageBitmap(crop);
								imgPath = fileName;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
			else if (requestCode == 2)
			{
				// The gallery URI goes to the crop action, and its result comes back here as
				// request 1.
				getCropImageIntent(data.getData());
			}
			else if (requestCode == 4) {
				// The camera wrote to the EXTRA_OUTPUT file given in openCamera, so the intent's
				// data is not needed here.
				cropImageUriByTakePhoto();
			}
		}
	}
	
   private void selectPhotoes(){
		
	    Intent intentFromGallery = new Intent();  
	    intentFromGallery.setType("image/*"); 
	    intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
	    startActivityForResult(intentFromGallery, 2);
	}
   
  	/**
  	 * The menu dialog is built once and reused; each option's handler dismisses it and sets it to
  	 * null, so the next tap builds a fresh one.
  	 */
  	private void showSelectDialog() {
		
		if (mMenuDialog == null)
		{
			View view = LayoutInflater.from(this).inflate(R.layout.a31_select_menus, null);
			
			mMenuDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			mMenuDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			Window window = mMenuDialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// A y equal to the display height, with full width, places the sheet at the bottom
			// edge of the screen.
			wl.y = getWindowManager().getDefaultDisplay().getHeight();
			wl.width = ViewGroup.LayoutParams.FILL_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mMenuDialog.onWindowAttributesChanged(wl);
			mMenuDialog.setCanceledOnTouchOutside(true);
			
			View layout_cancel = view.findViewById(R.id.layout_cancel);
			layout_cancel.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					mMenuDialog.dismiss();
					mMenuDialog = null;
				}
			});
			
			View layout_camera = view.findViewById(R.id.layout_camera);
			layout_camera.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					mMenuDialog.dismiss();
					mMenuDialog = null;
					openCamera();
				}
			});
			
			View layout_local = view.findViewById(R.id.layout_local);
			layout_local.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					mMenuDialog.dismiss();
					mMenuDialog = null;
					selectPhotoes();
				}
			});
		}
		mMenuDialog.show();
	
	}
  	/**
  	 * Starts the crop for a gallery URI; the cropped result comes back as request 1.
  	 */
  	public void getCropImageIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		setIntentParams(intent);
		startActivityForResult(intent, 1);
	} 
  	// 剪切裁剪框
	private void cropImageUriByTakePhoto() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		setIntentParams(intent);
		startActivityForResult(intent, 1);
	}
	
	 /**
	  * The aspect ratio is 71:30, and the output of 355 by 150 is 5 times 71 by 5 times 30, so the
	  * size keeps that ratio; the view screen sizes its image with width * 30 / 71 to match.
	  */
	 private void setIntentParams(Intent intent) {
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 71);
			intent.putExtra("aspectY", 30);
			intent.putExtra("outputX", 355);
			intent.putExtra("outputY", 150);
			intent.putExtra("return-data", true); 
	}
	
	private void openCamera() {  
		//用于保存调用相机拍照后所生成的文件
		File file=new File(Environment.getExternalStorageDirectory(), "/upload");
		if (!file.exists()) {
			file.mkdirs();
		}
		File mFile = new File(file,"upload.jpeg");
		if (!mFile.exists()) {
			try {
				mFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		// Stored in the field before the camera starts so that onActivityResult, and
		// onSaveInstanceState if the activity is recreated, can still reach it.
		photoUri =Uri.fromFile(mFile);
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的储存路径
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
		// 跳转值拍照的Activity进行拍照
		startActivityForResult(intentFromCapture,4);
	
	}  
   
	/**
	 * Calls the base activity's CloseKeyBoard before pausing, which happens, for example, when the
	 * camera, gallery or crop screen opens.
	 */
	protected void onPause() {
		CloseKeyBoard();
		super.onPause();
	}

}
