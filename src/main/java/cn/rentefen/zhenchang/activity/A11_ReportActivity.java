/*
 * Lists six report reasons for one target and opens A11_Report2Activity with the chosen reason,
 * closing itself with RESULT_OK when that screen reports a successful send.
 */
package cn.rentefen.zhenchang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.zhenchang.R;

public class A11_ReportActivity extends BaseActivity implements OnClickListener {

	int BUFFER_TIME = 60 * 1000;

	TextView commentTitle;
	View layout_back;

	/**
	 * These come from the caller's extras and are forwarded unchanged to the detail screen; they
	 * are null if the caller left them out.
	 */
	String coll_type, target_id;
	
	TextView text_erotic, text_advertising;
	TextView text_sensitive, text_fraud, text_illegal, text_copyright;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a11_report);

		coll_type = getIntent().getStringExtra("coll_type");
		target_id = getIntent().getStringExtra("target_id");

		initControls();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initControls() {
		findViewById(R.id.layout_back).setOnClickListener(this);
		findViewById(R.id.layout_play_state).setVisibility(View.GONE);
		
		((TextView) findViewById(R.id.title)).setText("举报");
		
		findViewById(R.id.text_erotic).setOnClickListener(this);
		findViewById(R.id.text_advertising).setOnClickListener(this);
		findViewById(R.id.text_sensitive).setOnClickListener(this);
		findViewById(R.id.text_fraud).setOnClickListener(this);
		findViewById(R.id.text_illegal).setOnClickListener(this);
		findViewById(R.id.text_copyright).setOnClickListener(this);
		
		commentTitle = (TextView) findViewById(R.id.commentTitle);
	}

	/**
	 * The reason codes run 0 to 5 and travel as strings, e.g. tapping the fraud label sends
	 * report_type "3".
	 */
	public final int type_erotic = 0, type_advertising = 1, type_sensitive = 2, type_fraud = 3, type_illegal = 4, type_copyright = 5;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_erotic:
			gotoDetailActivity(type_erotic);
			break;
		case R.id.text_advertising:
			gotoDetailActivity(type_advertising);
			break;
		case R.id.text_sensitive:
			gotoDetailActivity(type_sensitive);
			break;
		case R.id.text_fraud:
			gotoDetailActivity(type_fraud);
			break;
		case R.id.text_illegal:
			gotoDetailActivity(type_illegal);
			break;
		case R.id.text_copyright:
			gotoDetailActivity(type_copyright);
			break;
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void gotoDetailActivity(int report_type) {
		Intent intent = new Intent(this, A11_Report2Activity.class);
		intent.putExtra("coll_type", coll_type);
		intent.putExtra("target_id", target_id);
		intent.putExtra("report_type", String.valueOf(report_type));
		// Request code 4 is what onActivityResult matches to recognise the detail screen's reply.
		startActivityForResult(intent, 4);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Leaving the detail screen with its back button calls finish() without a result, so data
		// is null and this list stays open for another choice.
		if (data != null) {
			if (requestCode == 4) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}
}
