/*
 * Pages through the session's songs of one coll_type, fixed at construction, at "/collect_music".
 * getCollectMusic refills data.music_list from page 1 and getCollectMusicMore appends the next
 * page. Each successful reply also replaces the paging and stamps the update time.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.collectMusicRequest;
import cn.rentefen.zhenchang.api.collectMusicResponse;
import cn.rentefen.zhenchang.api.data.a_Paihang;
import cn.rentefen.zhenchang.protocol.SESSION;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's songs: collectMusicRequest.TYPE_COLL (collected) or TYPE_MY (my album).
 */
public class CollectMusicModel extends BaseModel {

	/**
	 * Sent unchanged with every request; a new model is needed to switch between collected songs
	 * and my album.
	 */
	private int coll_type;
	public a_Paihang data = new a_Paihang();

	public CollectMusicModel(Context context, int coll_type) {
		super(context);
		this.coll_type = coll_type;
	}

	public void getCollectMusic() {
		getCollectMusic(true);
	}

	public void getCollectMusicMore() {
		getCollectMusic(false);
	}

	private void getCollectMusic(final boolean first) {
		collectMusicRequest request = new collectMusicRequest();
		request.session = SESSION.getInstance();
		request.coll_type = coll_type;
		// Holding 10 songs makes a more-load ask for page 2, and so does holding 15, because
		// integer division drops the remainder.
		request.pagination = ModelHelper.page(first, data.music_list.size());
		ModelHelper.post(this, aq, "/collect_music", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				collectMusicResponse response = new collectMusicResponse();
				response.fromJson(jo);
				ModelHelper.fill(data.music_list, response.music_list, first);
				data.paginated = response.paginated;
				data.lastUpdateTime = System.currentTimeMillis();
			}
		});
	}
}
