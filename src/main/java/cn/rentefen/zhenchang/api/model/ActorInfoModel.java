/*
 * Fetches one actor's profile by posting actor_id and the session to /actor_info through
 * ModelHelper.post. The reply callback parses the data object into the shared ACTOR and stamps
 * lastUpdateTime. The song list object is kept stable across loads.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.data.ACTOR;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.protocol.SESSION;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One actor's profile and songs; actor.music_list stays the same list across loads.
 */
public class ActorInfoModel extends BaseModel {

	public ACTOR actor = new ACTOR();

	public ActorInfoModel(Context context, String actor_id) {
		super(context);
		actor.music_list = new ArrayList<MUSIC>();
	}

	public void getActorInfo(String actor_id) {
		JSONObject request = ModelHelper.json("actor_id", actor_id, "session", SESSION.getInstance());
		ModelHelper.post(this, aq, "/actor_info", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				// The list held before parsing is kept, so views bound to actor.music_list keep
				// the same object. If fromServer replaced the list, the new songs are filled into
				// the kept list; if it left the same list, null is passed instead. The kept list
				// is then put back.
				ArrayList<MUSIC> list = actor.music_list;
				actor.fromServer(jo.optJSONObject("data"));
				ModelHelper.fill(list, actor.music_list != list ? actor.music_list : null, true);
				actor.music_list = list;
				actor.lastUpdateTime = System.currentTimeMillis();
			}
		});
	}
}
