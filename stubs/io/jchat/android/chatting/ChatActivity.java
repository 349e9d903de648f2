// Stands in for the JChat chat screen (no registry serves it): shows whom the chat is with, from the extras targetId and targetAppKey.
package io.jchat.android.chatting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ChatActivity extends Activity {

	public TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(18);
		text.setText("与 " + getIntent().getStringExtra("targetId") + " 聊天");
		setContentView(text);
	}
}
