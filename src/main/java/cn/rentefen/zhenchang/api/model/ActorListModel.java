/*
 * Pages through /actor_list for the kind given at construction. getActorList asks from the first
 * page and getActorListMore continues. The reply is merged into data by a_ActorList.fromServer
 * with the same first flag, after which lastUpdateTime is stamped.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.actorListRequest;
import cn.rentefen.zhenchang.api.data.a_ActorList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actors of one kind ("1" singers, "7" producers).
 */
public class ActorListModel extends BaseModel {

	private String kind;
	public a_ActorList data = new a_ActorList();

	public ActorListModel(Context context, String kind) {
		super(context);
		this.kind = kind;
	}

	public void getActorList() {
		getActorList(true);
	}

	public void getActorListMore() {
		getActorList(false);
	}

	private void getActorList(final boolean first) {
		actorListRequest request = new actorListRequest();
		request.kind = kind;
		// The requested page is derived from the first flag and the number of actors already held,
		// so a More call asks relative to the rows loaded so far.
		request.pagination = ModelHelper.page(first, data.actor_list.size());
		ModelHelper.post(this, aq, "/actor_list", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				data.fromServer(jo, first);
				data.lastUpdateTime = System.currentTimeMillis();
			}
		});
	}
}
