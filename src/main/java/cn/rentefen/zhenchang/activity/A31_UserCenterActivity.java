/*
 * Lets a signed-in user view and edit a profile: avatar, nickname, sex and a short overview.
 * onCreate asks UserInfoModel for the user, and its "/user/info" reply fills the form in
 * updateData. Save sends the form through userModify, and the "/user/modify" reply closes the
 * screen, after first passing the avatar file to chatUpdateAvatar when the actor check holds. A
 * new avatar comes from a bottom dialog: camera (request 4) or gallery (request 2) both lead to a
 * square crop (request 1). The cropped bitmap is written to a cache JPEG, and its path m_fileName
 * is what userModify uploads.
 */
package cn.rentefen.zhenchang.activity;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.data.USER;
import cn.rentefen.zhenchang.api.model.UserInfoModel;
import cn.rentefen.zhenchang.view.CircleImageView;
import com.androidquery.callback.AjaxStatus;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class A31_UserCenterActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    /**
     * Opened on the "userInfo" preferences; only the "uid" key is read, in updateData.
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    /**
     * File URI the camera writes into; request 4 crops exactly this file.
     */
    private Uri photoUri;
    /**
     * The only named request code; its result carries a "filename" extra for the background, while
     * 1, 2 and 4 are used as literals.
     */
    private static final int REQUEST_BACKIMG_PICK = 5;

    Context mContext = this;
    View layout_back;
    TextView text_username;
    View layout_nickname;

    View layout_shouji;

    Dialog mMenuDialog;

    RadioButton sex_man, sex_woman;
    CircleImageView img_touxiang;

    EditText edit_nickname, edit_overview;

    Button button_save;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private UserInfoModel userInfoModel;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without it a recreated activity would hand a null
        // URI to the crop on request 4.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's file outlives a recreation while the camera is in front.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        setContentView(R.layout.a31_usercenter);
        // Opened before the model request, so updateData can read "uid" whenever the reply
        // arrives.
        shared = getSharedPreferences("userInfo", MODE_PRIVATE);
        editor = shared.edit();
        initControls();


        // The listener is added before getUserInfo so the "/user/info" reply reaches
        // OnMessageResponse.
        userInfoModel = new UserInfoModel(this);
        userInfoModel.addResponseListener(this);
        userInfoModel.getUserInfo();
    }

    private void initControls() {
        layout_back = findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

        // The shared title bar carries a play-state icon that this screen hides.
        findViewById(R.id.img_play_state).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.title)).setText("会员");

        button_save = (Button) findViewById(R.id.button_save);
        button_save.setOnClickListener(this);

        sex_man = (RadioButton) findViewById(R.id.sex_man);
        sex_woman = (RadioButton) findViewById(R.id.sex_woman);
        // Tapping a label checks the matching radio button, so the text acts as part of the
        // button.
        findViewById(R.id.text_sex_man).setOnClickListener(this);
        findViewById(R.id.text_sex_woman).setOnClickListener(this);

        img_touxiang = (CircleImageView) findViewById(R.id.img_touxiang);
        img_touxiang.setOnClickListener(this);
        edit_nickname = (EditText) findViewById(R.id.edit_nickname);
        text_username = (TextView) findViewById(R.id.text_username);
        edit_overview = (EditText) findViewById(R.id.edit_overview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_touxiang:
                showSelectDialog();
                break;

            case R.id.text_sex_man:
                sex_man.setChecked(true);
                break;

            case R.id.text_sex_woman:
                sex_woman.setChecked(true);
                break;

            case R.id.button_save:
                saveModified();
                break;

            case R.id.layout_back:
                finish();
                break;
        }
    }

    void saveModified() {
        // Sex defaults to SEX_MAN, and only a checked woman button changes it. The phone argument
        // is text_username, which updateData fills from user.name. m_fileName stays "" until a
        // crop is saved, so an untouched avatar sends an empty path.
        String nick = edit_nickname.getText().toString();
        String phone = text_username.getText().toString();
        String overview = edit_overview.getText().toString();
        int curSex = USER.SEX_MAN;

        if (sex_woman.isChecked()) {
            curSex = USER.SEX_WOMEN;
        }

        userInfoModel.userModify(nick, curSex, phone, overview, m_fileName, "");
    }

    @Override
    public void finish() {
        // Callers always get RESULT_OK, even on back; "isModified" tells them whether a modify
        // round trip finished.
        Intent intent = new Intent();
        intent.putExtra("isModified", isSaved);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    public void updateData() {
        // An empty "uid", which is also the default when the key is missing, means no signed-in
        // user, so the screen closes without filling the form.
        String uid = shared.getString("uid", "");
        USER user = userInfoModel.user;
        if ("".equals(uid)) {
            finish();
            return;
        }

        // A positive lastUpdateTime is the sign that user data was loaded; otherwise the form
        // keeps its layout defaults.
        if (user.lastUpdateTime > 0) {
            // An image URL of five characters or fewer counts as absent, and the bundled icon is
            // shown instead.
            if (user.user_img != null && user.user_img.length() > 5)
                imageLoader.displayImage(user.user_img, img_touxiang,
                        ZhenchangApp.options);
            else
                img_touxiang.setImageResource(R.drawable.test_icon);

            m_backUrl = user.user_background;
            edit_nickname.setText(Utils.getEmptyString(user.nickname));
            // Any sex value other than SEX_MAN checks the woman button.
            if (user.sex == USER.SEX_MAN)
                sex_man.setChecked(true);
            else
                sex_woman.setChecked(true);

            text_username.setText(user.name);
            edit_overview.setText(Utils.getEmptyString(user.overview));
        }
    }

    /**
     * Becomes true only after a modify reply has been handled, and finish reports it as
     * "isModified".
     */
    private boolean isSaved = false;

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Replies are told apart by URL suffix; any other URL is ignored.
        if (url.endsWith("/user/info")) {
            updateData();
        } else if (url.endsWith("/user/modify")) {
            // When this check holds, closing waits for chatUpdateAvatar's onComplete; if that
            // callback never runs, the screen stays open.
            if (userInfoModel.user.actor.is_AuthRealAbove()) {
                userInfoModel.chatUpdateAvatar(m_fileName, this, new UserInfoModel.ChatLoginListener() {
                    @Override
                    public void onComplete() {
                        isSaved = true;
                        finish();
                    }
                });
            } else {
                isSaved = true;
                finish();
            }
        }
    }

    /**
     * Starts as the loaded user's background and is replaced by a picked "filename" that differs
     * from the current one.
     */
    String m_backUrl = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so m_fileName and the shown avatar stay as they were.
        if (resultCode == RESULT_OK) {

            if (requestCode == 1) { // 直接裁剪
                Bundle extras = data.getExtras();
                // The crop was asked with "return-data" true, so the 320x320 bitmap arrives inline
                // in the "data" extra rather than as a file.
                Bitmap bitmap = (Bitmap) extras.get("data");

                // Makes sure the cache directory exists before the JPEG is written into it.
                if (file == null) {
                    file = new File("" + getCacheDir());
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }

                // Every crop writes to this same cache path, so only the latest avatar is kept.
                m_fileName = getCacheDir() + "/6sdss686-temp.jpg";
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(m_fileName);
                    // Quality 100 is the highest JPEG setting, which keeps the 320x320 avatar free
                    // of compression loss.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Clearing the path on failure means saveModified sends no avatar, and the
                    // preview below is skipped.
                    m_fileName = "";
                } finally {
                    if (out != null) {
                        try {
                            out.flush();
                            out.close();

                            // The preview is swapped only after the stream was opened, flushed and
                            // closed with a real path in m_fileName.
                            if (m_fileName != null && m_fileName.length() > 4) {
                                img_touxiang.setImageBitmap(bitmap);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else if (requestCode == 2) { // 选图裁剪
                Uri uri = data.getData();
                // The picked content URI goes straight to the crop, whose result comes back as
                // request 1.
                getCropImageIntent(uri);
            } else if (requestCode == 4) { // 拍照裁剪
                // The camera has already written into photoUri, so only the crop step is left.
                cropImageUriByTakePhoto();

            } else if (requestCode == REQUEST_BACKIMG_PICK) {
                if (data != null) {
                    // The picker returns a background name, which is kept only when it differs
                    // from the current one.
                    String filename = data.getStringExtra("filename");
                    if (filename != null && !filename.equals(userInfoModel.user.user_background)) {
                        m_backUrl = filename;
                    }
                }
            }
        }
    }

    private void selectPhotoes() {
        Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentFromGallery, 2);
    }

    private void showSelectDialog() {
        // The dialog is built once and reused. Each button nulls the field after dismissing, so
        // the next tap builds a fresh dialog, while an outside-touch cancel keeps the old
        // instance.
        if (mMenuDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.a31_select_menus, null);
            mMenuDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
            mMenuDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Window window = mMenuDialog.getWindow();
            // 设置显示动画
            window.setWindowAnimations(R.style.main_menu_animstyle);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            // A y equal to the screen height pushes the dialog against the bottom edge.
            wl.y = getWindowManager().getDefaultDisplay().getHeight();
            // 以下这两句是为了保证按钮可以水平满屏
            wl.width = ViewGroup.LayoutParams.FILL_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // 设置显示位置
            mMenuDialog.onWindowAttributesChanged(wl);
            // 设置点击外围解散
            mMenuDialog.setCanceledOnTouchOutside(true);

            View layout_cancel = v.findViewById(R.id.layout_cancel);
            layout_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenuDialog.dismiss();
                    mMenuDialog = null;
                }
            });

            View layout_camera = v.findViewById(R.id.layout_camera);
            layout_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenuDialog.dismiss();
                    mMenuDialog = null;
                    openCamera();

                }
            });
            View layout_local = v.findViewById(R.id.layout_local);
            layout_local.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenuDialog.dismiss();
                    mMenuDialog = null;
                    selectPhotoes();
                }
            });
        }
        mMenuDialog.show();

    }

    public void getCropImageIntent(Uri uri) {
        // Asks the camera app's crop activity to crop the picked image; its result returns as
        // request 1.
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
     * Requests a 1:1 crop scaled to 320x320 pixels, with the bitmap returned in the result intent.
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
        // Each capture reuses the one file "upload/upload.jpeg" on external storage, overwriting
        // the previous shot.
        File pictureFileDir = new File(Environment.getExternalStorageDirectory(), "/upload");
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdirs();
        }
        File picFile = new File(pictureFileDir, "upload.jpeg");
        if (!picFile.exists()) {
            try {
                picFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Stored in the field before launch so it can be saved in onSaveInstanceState and cropped
        // on request 4.
        photoUri = Uri.fromFile(picFile);
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intentFromCapture, 4);
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard before the activity leaves the foreground.
        CloseKeyBoard();
        super.onPause();
    }

    private File file;
    /**
     * Cache path of the last saved crop, "" until one succeeds; its value is passed to userModify.
     */
    private String m_fileName = "";
}
