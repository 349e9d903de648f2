/*
 * Fetches the first page of actors followed by the current session from "/collect_actor". The
 * request is built as a plain JSONObject of the session and the pagination because there is no
 * request class for it.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.data.a_ActorList;
import cn.rentefen.zhenchang.protocol.SESSION;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actors the user follows (first page).
 */
public class CollectActorModel extends BaseModel {

	public a_ActorList data = new a_ActorList();

	public CollectActorModel(Context context) {
		super(context);
	}

	public void getCollectActor() {
		JSONObject request = ModelHelper.json("session", SESSION.getInstance(), "pagination", ModelHelper.page(true, 0));
		ModelHelper.post(this, aq, "/collect_actor", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				// The true flag matches the page-1 request, and a_ActorList.fromServer decides how
				// to use it.
				data.fromServer(jo, true);
				data.lastUpdateTime = System.currentTimeMillis();
			}
		});
	}
}
