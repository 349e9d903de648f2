/*
 * Shows the failure screen for the monthly carrier package. It hides the play-state icon and sets
 * the title. The back arrow closes this screen. The submit button opens ay_buy_home and finishes
 * this screen, so the failure page does not stay on the back stack.
 */
package cn.rentefen.zhenchang.activity.liuliangbao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.zhenchang.R;

//失败
public class ay_request_fail extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ay_request_fail);
		findViewById(R.id.img_play_state).setVisibility(View.GONE);
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText("联通包月");
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ay_request_fail.this.finish();
				ay_request_fail.this.CloseKeyBoard();
				// The transition is set after finish() so that it animates this screen closing.
				ay_request_fail.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});
		findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ay_request_fail.this,ay_buy_home.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
}
