/*
 * Confirmation screen for the monthly unsubscription: it shows a fixed notice that the service
 * lasts until month end and links to purchase, common questions and cautions. Back and buy both
 * close this screen, while the question and exception screens open on top of it.
 */
package cn.rentefen.zhenchang.activity.liuliangbao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.zhenchang.R;

public class A60_Unsubscribe extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a60_confirm_unsubscribe);
		findViewById(R.id.img_play_state).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText("联通包月");

		String lDate = getIntent().getStringExtra("date");
		new StringBuilder(String.valueOf(lDate)).append("起不再享有免流量服务").toString();
		
		((TextView) findViewById(R.id.tv_unsub_date)).setText("您还可以使用本服务至月底");
		
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
				CloseKeyBoard();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});
		
		// Buying starts ay_buy_home and finishes this screen, so backing out of the purchase
		// screen skips the confirmation.
		findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(A60_Unsubscribe.this, ay_buy_home.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		// The question and exception screens start without finish, so their back button returns
		// here.
		findViewById(R.id.btn_question).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(A60_Unsubscribe.this, A60_Question_Content.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.btn_exception).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(A60_Unsubscribe.this, A60_Exception_Content.class);
				startActivity(intent);
			}
		});
	}
}
