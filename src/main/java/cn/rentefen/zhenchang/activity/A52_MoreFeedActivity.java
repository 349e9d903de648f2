/*
 * Collects feedback text and sends it through the com.umeng.fb feedback library. Tapping the right
 * title button runs clickSend, which checks the length, hides the keyboard and calls sendData.
 * sendData adds the text as a user reply to the default conversation, starts sync and shows a wait
 * dialog. sync also attaches the stored user name and the session uid to the library's user info
 * and pushes it on a new thread. When the library reports the reply sent, the listener closes the
 * dialog and the screen.
 */
package cn.rentefen.zhenchang.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.view.MyProgressDialog;
import cn.rentefen.BeeFramework.view.ToastView;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.protocol.SESSION;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class A52_MoreFeedActivity extends BaseActivity implements View.OnClickListener{
	View layout_back;
	View layout_right;
	EditText edit_content;
	FeedbackAgent agent;
	MyProgressDialog dialog;
	  // 用来回复用户的对话
    private Conversation defaultConversation;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a52_more_feed);
		// The "uname" entry is read later in sync().
		shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = shared.edit();
		
		initControls();
		agent=new FeedbackAgent(this);
		
		
		// The conversation is fetched once here and reused by every send.
		defaultConversation=agent.getDefaultConversation();
	}

	private void initControls() {
		layout_back=findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		layout_right=findViewById(R.id.layout_right);
		layout_right.setVisibility(View.VISIBLE);
		layout_right.setOnClickListener(this);
		((TextView) findViewById(R.id.title_right)).setText("提交");
		((TextView) findViewById(R.id.title)).setText("意见反馈");
		edit_content = (EditText) findViewById(R.id.edit_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();	
			break;
		case R.id.layout_right:
			clickSend();
			break;
		default:
			break;
		}
	}
	private void clickSend() {
		content = edit_content.getText().toString();
		// Text under 6 characters only shows a hint; e.g. "hello" (5) is refused and "hello!" (6)
		// goes on.
		if (content.length() < 6) {
			ToastView toast = new ToastView(A52_MoreFeedActivity.this,"您的意见太短~");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			CloseKeyBoard();
			sendData();
		}
	}
	  private void sendData() {
          if (edit_content.getText() != null
                  && edit_content.getText().toString().length() >= 4) {
              String content = edit_content.getText().toString();
              defaultConversation.addUserReply(content);
              sync();
              // The dialog is built once and reused on later sends.
              if (dialog == null) {
                  dialog = new MyProgressDialog(this, getResources().getString(
                          R.string.hold_on));
              }
              dialog.show();
              CloseKeyBoard();
          } else {
              ToastView toast = new ToastView(this,"请再写些您的反馈意见吧");
      		toast.setGravity(Gravity.CENTER, 0, 0);
      		toast.show();
          }
      }

	  void sync() {
          // Only onSendUserReply acts. It closes the dialog and the activity only while the dialog
          // is showing, so the success toast appears once per shown dialog.
          SyncListener listener = new SyncListener() {

              @Override
              public void onReceiveDevReply(List<Reply> arg0) {
                  Log.e("test", "receive");
              }

              @Override
              public void onSendUserReply(List<Reply> arg0) {
                  Log.e("test", "send");
                  if (dialog != null && dialog.isShowing()) {
                      dialog.dismiss();
                      finish();
                      ToastView toast = new ToastView(A52_MoreFeedActivity.this,"发送成功，非常感谢！");
              		toast.setGravity(Gravity.CENTER, 0, 0);
              		toast.show();
                  }
              }
          };
          defaultConversation.sync(listener);
          // Falls back to an empty user name when no "uname" was stored.
          String userID = shared.getString("uname", "");
          UserInfo info = agent.getUserInfo();
          if (info == null) {
              info = new UserInfo();
          }
          // Existing contact entries are kept; only "userName" and "userId" are overwritten.
          Map<String, String> contact = info.getContact();
          if (contact == null) {
              contact = new HashMap<String, String>();
          }
          contact.put("userName", userID);
          contact.put("userId", SESSION.getInstance().uid);
          info.setContact(contact);
          agent.setUserInfo(info);
          // updateUserInfo runs off the UI thread; nothing waits for it or reports its result.
          new Thread(new Runnable() {

              @Override
              public void run() {
                  // 将用户资料同步到友盟云端
                  agent.updateUserInfo();
              }
          }).start();
      }
	@Override
	protected void onPause() {
		// Hides the soft keyboard so it does not stay open after leaving the screen.
		CloseKeyBoard();
		super.onPause();
	}

	@Override
	public void CloseKeyBoard() {
		edit_content.clearFocus();
		// Clearing focus first and then hiding by the field's window token closes the keyboard
		// opened for this field.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_content.getWindowToken(), 0);
	}
}
