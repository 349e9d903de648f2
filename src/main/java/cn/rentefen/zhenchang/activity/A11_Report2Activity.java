/*
 * Lets the user describe a report against one target, attach up to five photos and send it through
 * ReportModel. Each photo comes from the camera or the gallery, then goes through the system crop
 * screen. The cropped 320x320 bitmap is written to a per-slot JPEG in the cache directory. Request
 * codes chain the steps: camera (4) or gallery (2) leads to crop (1), and only the crop result
 * fills a slot. On a successful send the screen finishes with RESULT_OK, which lets the calling
 * list close too.
 */
package cn.rentefen.zhenchang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.BeeFramework.view.ToastView;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.model.ReportModel;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class A11_Report2Activity extends BaseActivity implements
		OnClickListener, BusinessResponse {

	int BUFFER_TIME = 60 * 1000;

	TextView commentTitle;
	EditText edit_report;

	/**
	 * getStringExtra returns null when an extra is missing, so these empty defaults only last
	 * until onCreate overwrites them.
	 */
	String coll_type="", target_id="", report_type="";

	private static final int REQUEST_BACKIMG_PICK = 5;
	View layout_img_report, layout_img_add_photo_report;

	ImageView img_add_photo_report;

	private ReportModel reportModel;

	Dialog mMenuDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a11_report2);

		// The three extras are passed through unchanged to ReportModel.report in btnReport.
		coll_type = getIntent().getStringExtra("coll_type");
		target_id = getIntent().getStringExtra("target_id");
		report_type = getIntent().getStringExtra("report_type");

		initControls();
		// Recreated while the camera or crop screen was in front: the photo file and the photos
		// already picked come back.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
			// Refills the slots in saved order so curImage and mImagePathList stay in step with
			// the pictures shown.
			for (String path : savedInstanceState.getStringArrayList("images")) {
				img_reports[curImage++].setImageBitmap(BitmapFactory.decodeFile(path));
				mImagePathList.add(path);
				layout_img_report.setVisibility(View.VISIBLE);
			}
			if (curImage >= 5) {
				layout_img_add_photo_report.setVisibility(View.GONE);
			}
		}

		// The listener is registered here so the server reply reaches OnMessageResponse.
		reportModel = new ReportModel(this);
		reportModel.addResponseListener(this);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// photoUri must survive recreation, because the crop request for a camera photo is built
		// from it after the camera returns.
		outState.putParcelable("photoUri", photoUri);
		outState.putStringArrayList("images", mImagePathList);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The result carries a non-null empty Intent because A11_ReportActivity only closes itself
	 * when data is non-null.
	 */
	public void exit() {
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void initControls() {
		findViewById(R.id.layout_back).setOnClickListener(this);
		findViewById(R.id.layout_play_state).setVisibility(View.GONE);
		
		((TextView) findViewById(R.id.title)).setText("举报");

		layout_img_report = findViewById(R.id.layout_img_report);
		layout_img_add_photo_report = findViewById(R.id.layout_img_add_photo_report);
		img_add_photo_report = (ImageView) findViewById(R.id.img_add_photo_report);
		img_add_photo_report.setOnClickListener(this);
		findViewById(R.id.btn_report).setOnClickListener(this);
		
		edit_report = (EditText) findViewById(R.id.edit_report);
		
		img_reports[0] = (ImageView) findViewById(R.id.img_report1);
		img_reports[1] = (ImageView) findViewById(R.id.img_report2);
		img_reports[2] = (ImageView) findViewById(R.id.img_report3);
		img_reports[3] = (ImageView) findViewById(R.id.img_report4);
		img_reports[4] = (ImageView) findViewById(R.id.img_report5);
		// Each slot is a square fifth of the screen width minus 60dp; e.g. 1080px wide at density
		// 3 gives (1080 - 180) / 5 = 180px per side.
		for (int i=0; i<5; i++) {
			android.view.ViewGroup.LayoutParams params1 = img_reports[i].getLayoutParams();
			float diff = Utils.convertDpToPixel(this, 60);
			params1.width = (int) (Utils.getDisplayMetricsWidth(this) - diff) / 5;
			params1.height = params1.width;
			img_reports[i].setLayoutParams(params1);
		}
		
		// Before any photo is added, the photo row is hidden; onCreate shows it again when slots
		// are restored.
		if (curImage==0) {
			layout_img_report.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_add_photo_report:
			showSelectDialog();
			break;
		case R.id.btn_report:
			btnReport();
			break;
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the typed text with every saved photo path; the outcome arrives later in
	 * OnMessageResponse.
	 */
	private void btnReport() {
		String report_contents = edit_report.getText().toString();
		reportModel.report(report_type, coll_type, target_id, report_contents, mImagePathList);
	}

	@Override
	protected void onPause() {
		CloseKeyBoard();
		super.onPause();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only replies for the report endpoint are handled; success closes the screen, and any
		// other status shows the server's error text in a centred toast.
		if (url.endsWith("/report")) {
			if (reportModel.lastStatus.succeed == 1) {
				CloseKeyBoard();
				exit();
			} else {
				ToastView toast = new ToastView(this,
						reportModel.lastStatus.error_desc);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	private Uri photoUri;
	private File file;
	private String m_fileName = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed activities change nothing, so an aborted camera or crop leaves the
        // slots as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
            	FileOutputStream fileStream = null;
                // The crop request asks for return-data, so the cropped bitmap comes back in the
                // "data" extra rather than as a file.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                
                if (file == null) {
                	file = new File("" + getCacheDir());
            		if (!file.exists()) {
            			file.mkdirs();
            		}
            	}
                
            	// The slot index is part of the name, so each of the five photos gets its own
            	// file. For example, slot 2 gives "<cacheDir>/2-temp.jpg".
            	m_fileName = getCacheDir() + "/" + curImage + "-" + "temp.jpg";
            	try{
		    		// If the file cannot be opened the stream stays null, the finally block does
		    		// nothing and no slot is filled.
		    		fileStream = new FileOutputStream(m_fileName);
		    		
		    		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);  
		    	    
		    	}catch(FileNotFoundException e){
		    		e.printStackTrace();
		    		m_fileName = "";
		    	}finally{
		    		if(fileStream != null) {
		    			try {
							fileStream.flush();
							fileStream.close();
				    		
				    		// The slot is taken only after the JPEG has been flushed and closed,
				    		// so every listed path names a finished file.
				    		if (m_fileName != null && m_fileName.length()>4 ) {
				    			img_reports[curImage].setImageBitmap(bitmap);
				    			curImage++;
				    			layout_img_report.setVisibility(View.VISIBLE);
				    			// Hiding the add button at five keeps curImage from going past the
				    			// last index of img_reports.
				    			if (curImage >= 5) {
				    				layout_img_add_photo_report.setVisibility(View.GONE);
				    			}
				    			mImagePathList.add(m_fileName);
		    	    		}
						} catch (IOException e) {
							e.printStackTrace();
						}
		    		}
		    	}
			} else if (requestCode == 2) {
				getCropImageIntent(data.getData());
			} else if (requestCode == 4) {
				cropImageUriByTakePhoto();
			} else if (requestCode == REQUEST_BACKIMG_PICK) {
				if (data != null) {
					String backimagepath = data.getStringExtra("filename");
				}
			}
        }
	}

	/**
	 * curImage is both the number of filled slots and the index of the next free one.
	 */
	int curImage = 0;
	ArrayList<String> mImagePathList = new ArrayList<String>();
	ImageView[] img_reports = new ImageView[5];
	
	private void selectPhotoes() {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*"); // 设置文件类型
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, 2);
	}

	private void showSelectDialog() {
		// The dialog is built once and reused; each menu button dismisses it and drops the
		// reference, so the next tap rebuilds it.
		if (mMenuDialog == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.a31_select_menus, null);

			mMenuDialog = new Dialog(this,
					R.style.transparentFrameWindowStyle);
			mMenuDialog.setContentView(view, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			Window window = mMenuDialog.getWindow();
			// 设置显示动画
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = getWindowManager().getDefaultDisplay().getHeight();
			// 以下这两句是为了保证按钮可以水平满屏
			wl.width = LayoutParams.MATCH_PARENT;
			wl.height = LayoutParams.WRAP_CONTENT;

			// 设置显示位置
			mMenuDialog.onWindowAttributesChanged(wl);
			// 设置点击外围解散
			mMenuDialog.setCanceledOnTouchOutside(true);

			View layout_cancel = view.findViewById(R.id.layout_cancel);
			layout_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
				}
			});

			View layout_camera = view.findViewById(R.id.layout_camera);
			layout_camera.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
					openCamera();
				}
			});

			View layout_local = view.findViewById(R.id.layout_local);
			layout_local.setOnClickListener(new OnClickListener() {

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

	/**
	 * Gallery picks go through the same crop step as camera photos, so both arrive as request code
	 * 1.
	 */
	public void getCropImageIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		setIntentParams(intent);
		startActivityForResult(intent, 1);
	}

	private void cropImageUriByTakePhoto() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		setIntentParams(intent);
		startActivityForResult(intent, 1);
	}

	/**
	 * Asks for a 1:1 crop scaled to 320x320 and returned as in-memory data.
	 */
	private void setIntentParams(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
	}

	/**
	 * Every capture writes the same upload/upload.jpeg on external storage; only the cropped copy
	 * is kept per slot, so reusing that file does not lose earlier photos.
	 */
	private void openCamera() {
		File file = new File(Environment.getExternalStorageDirectory(),
				"/upload");
		if (!file.exists()) {
			file.mkdirs();
		}
		File pictureFile = new File(file, "upload.jpeg");
		if (!pictureFile.exists()) {
			try {
				pictureFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// photoUri is kept in a field so cropImageUriByTakePhoto can crop the file after the
		// camera returns with request code 4.
		photoUri = Uri.fromFile(pictureFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 下面这句指定调用相机拍照后的照片存储的路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, 4);
	}
}
