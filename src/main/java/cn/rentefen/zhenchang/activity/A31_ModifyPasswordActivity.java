package cn.rentefen.zhenchang.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.BeeFramework.view.ToastView;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.model.UserInfoModel;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class A31_ModifyPasswordActivity extends BaseActivity implements
        View.OnClickListener, BusinessResponse {

    /**
     * Its user-info reply enables the submit button, and it also sends the password change.
     */
    UserInfoModel userinfoModel;
    View layout_submit;

    EditText edit_oldpassword;
    EditText edit_newpassword;
    EditText edit_confirmpassword;
    private String newpasswordStr;
    private String confirmpasswordStr;

    Resources resource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a31_modifypassword);
        initControls();
        // Assigned after `initControls` but before any validator can run, because validators run
        // only from the submit click, and that listener is attached later.
        resource = this.getBaseContext().getResources();
        userinfoModel = new UserInfoModel(this);
        userinfoModel.addResponseListener(this);
        // The submit button has no click listener until the reply to this request arrives, so taps
        // before then do nothing.
        userinfoModel.getUserInfo();
    }

    private void initControls() {
        findViewById(R.id.img_play_state).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText("修改密码");
        findViewById(R.id.layout_back).setOnClickListener(this);
        layout_submit = findViewById(R.id.layout_submit);
        edit_oldpassword = (EditText) findViewById(R.id.edit_oldpassword);
        edit_newpassword = (EditText) findViewById(R.id.edit_newpassword);
        edit_confirmpassword = (EditText) findViewById(R.id.edit_confirmpassword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_submit:
                clickModify();
                break;
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /*
     * 判断手机号是否合法
     */
    Boolean isValidPhoneNumber(String phone) {
        // Shows a centred toast for an empty, too short (under 2) or too long (over 20) value and
        // returns false. Lengths from 2 to 20 return true with no toast.
        if ("".equals(phone)) {
            ToastView toast = new ToastView(this, resource.getString(R.string.address_phone));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if ((phone.length()) < 2) {
            ToastView toast = new ToastView(this, resource.getString(R.string.username_too_short));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (phone.length() > 20) {
            ToastView toast = new ToastView(this, resource.getString(R.string.username_too_long));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else
            return true;

        return false;
    }

    /*
     * 判断密码是否合法
     */
    Boolean isValidPassword(String passwordStr) {

        // Accepts lengths from 6 to 20. For example, "abc12" (5 characters) shows the too-short
        // toast and returns false, and "abc123" returns true.
        if ("".equals(passwordStr)) {
            ToastView toast = new ToastView(this, resource.getString(R.string.password_cannot_be_empty));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (passwordStr.length() < 6) {
            ToastView toast = new ToastView(this, resource.getString(R.string.password_too_short));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (passwordStr.length() > 20) {
            ToastView toast = new ToastView(this, resource.getString(R.string.password_too_long));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            return true;
        }
        return false;
    }

    void clickModify() {
        newpasswordStr = edit_newpassword.getText().toString();
        confirmpasswordStr = edit_confirmpassword.getText().toString();
        // The match check runs before length validation, so two different entries show the
        // mismatch toast even when both are valid lengths.
        if (!newpasswordStr.equals(confirmpasswordStr)) {
            ToastView toast = new ToastView(this, "密码错误，请重试！");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            if (isValidPassword(newpasswordStr)) {
                submit();
            }
        }
    }

    public void submit() {
        CloseKeyBoard();
        // Only the new password is sent; the old password field is not read here.
        userinfoModel.userModifyPassword(newpasswordStr);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        if (url.endsWith("/user/info")) {
            // Submission is enabled only once the user-info reply has arrived, whatever its
            // status.
            layout_submit.setOnClickListener(this);
        } else if (url.endsWith("/user/modifyPassword")) {
            // On success a toast is shown and the screen closes; otherwise the server's error
            // description is shown and the user can retry.
            if (userinfoModel.lastStatus.succeed == 1) {
                ToastView toast = new ToastView(this, "密码修改成功");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
            } else {
                errorMsg(userinfoModel.lastStatus.error_desc);
            }
        }
    }

    @Override
    protected void onPause() {
        CloseKeyBoard();
        super.onPause();
    }
}
