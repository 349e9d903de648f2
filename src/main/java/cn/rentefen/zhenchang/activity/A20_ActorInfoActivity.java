/*
 * Shows a read-only profile of one performer, received as a JSON string in the "data" extra and
 * parsed into actor before the views are filled. If parsing throws, the error is printed and the
 * fields show whatever the new ACTOR already holds.
 */
package cn.rentefen.zhenchang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.data.ACTOR;

import org.json.JSONException;
import org.json.JSONObject;

public class A20_ActorInfoActivity extends BaseActivity implements View.OnClickListener {
	View layout_back;
	TextView text_artname;
	TextView text_realname;
	EditText text_summary;
	TextView text_group;
	TextView text_address;
	ACTOR actor = new ACTOR();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.a20_actorinfo);
		String data = getIntent().getStringExtra("data");
		try {
			this.actor.fromJson(new JSONObject(data));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initControls();
	}

	private void initControls() {
		findViewById(R.id.layout_back).setOnClickListener(this);
		// The play-state button in the title bar is hidden on this page.
		findViewById(R.id.layout_play_state).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title)).setText("个人简介");
		
		this.text_artname = (TextView)findViewById(R.id.text_artname);
		this.text_realname = (TextView)findViewById(R.id.text_realname);
		this.text_summary = (EditText)findViewById(R.id.text_summary);
		this.text_group = (TextView)findViewById(R.id.text_group);
		this.text_address = (TextView)findViewById(R.id.text_address);
		
		this.text_artname.setText(this.actor.actor_name);
		this.text_realname.setText(this.actor.aa_realname);
		this.text_summary.setText(this.actor.aa_overview);
		this.text_group.setText(this.actor.aa_group);
		this.text_address.setText(this.actor.aa_address);
		// With focus and clicks turned off, the summary EditText can't be edited and is only
		// shown.
		this.text_summary.setFocusable(false);
		this.text_summary.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back: {
			finish();
			break;
		}
		default:
			break;
		}
	}

}
