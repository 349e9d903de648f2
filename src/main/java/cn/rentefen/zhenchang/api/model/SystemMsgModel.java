/*
 * Fetches the signed-in user's system messages from /system_msg, sending the session in a
 * userinfoRequest. It rebuilds data from the reply's data array.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.data.SYSMSG;
import cn.rentefen.zhenchang.protocol.SESSION;
import cn.rentefen.zhenchang.protocol.userinfoRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's system messages.
 */
public class SystemMsgModel extends BaseModel {

	public ArrayList<SYSMSG> data = new ArrayList<SYSMSG>();

	public SystemMsgModel(Context context) {
		super(context);
	}

	public void getSystemMsgs() {
		userinfoRequest request = new userinfoRequest();
		request.session = SESSION.getInstance();
		ModelHelper.post(this, aq, "/system_msg", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				JSONArray array = jo.optJSONArray("data");
				// The list is cleared before parsing. A missing array therefore leaves it empty,
				// and a failing element leaves only the messages before it.
				data.clear();
				for (int i = 0; array != null && i < array.length(); i++) {
					SYSMSG msg = new SYSMSG();
					msg.fromJson(array.getJSONObject(i));
					data.add(msg);
				}
			}
		});
	}
}
