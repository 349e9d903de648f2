/*
 * At construction, data is filled from common.dat in the cache directory. getCommons then fetches
 * "/common", replaces data from the reply's data object, and writes the result back to common.dat
 * so the next model starts from it.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.data.a_Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Option lists (actor kinds, groups, addresses, request kinds and types, search keywords). The
 * last fetched lists are cached, so screens that never fetch can read them at once.
 */
public class CommonModel extends BaseModel {

	private static final String CACHE = "common.dat";
	public a_Common data = new a_Common();

	public CommonModel(Context context) {
		super(context);
		try {
			// load gives null for a missing or unreadable file, and that null is passed straight
			// to fromJson.
			data.fromJson(ModelHelper.load(mContext, CACHE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getCommons() {
		ModelHelper.post(this, aq, "/common", new JSONObject(), null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				// optJSONObject gives null when data is absent or is not an object.
				data.fromServer(jo.optJSONObject("data"));
				data.lastUpdateTime = System.currentTimeMillis();
				// The cache is written only after a successful fetch, so a failed one leaves the
				// earlier file in place.
				ModelHelper.save(mContext, CACHE, data);
			}
		});
	}
}
