/*
 * Read-only notes screen: the a60_exception layout under a fixed title, with the play-state icon
 * hidden, closed by its back button.
 */
package cn.rentefen.zhenchang.activity.liuliangbao;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.zhenchang.R;

public class A60_Exception_Content extends BaseActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a60_exception);
		findViewById(R.id.img_play_state).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText("注意事项");
		// Closing uses the same push-up transition as the other detail screens, set right after
		// finish so the system applies it.
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
				CloseKeyBoard();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});
	}
}
