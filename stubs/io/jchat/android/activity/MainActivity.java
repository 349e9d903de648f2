// Stands in for the JChat conversation list screen (no registry serves it): shows the signed-in chat user and whom the conversations are with.
package io.jchat.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

public class MainActivity extends Activity {

	public TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder s = new StringBuilder("会话");
		if (JMessageClient.getMyUserName() != null) {
			s.append("（").append(JMessageClient.getMyUserName()).append("）");
		}
		synchronized (JMessageClient.conversations) {
			for (Conversation c : JMessageClient.conversations) {
				s.append("\n").append(c.getTargetId());
			}
		}
		text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(18);
		text.setText(s);
		setContentView(text);
	}
}
