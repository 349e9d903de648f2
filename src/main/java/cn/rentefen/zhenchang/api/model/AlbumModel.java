/*
 * Keeps one album's info and song list. They are first restored from the per-album cache file
 * named by cacheName, then refreshed or extended by /album_info. Every successful info load and
 * every collect or uncollect writes data back to that file, so the cache follows the latest known
 * state. All requests share lastStatus, which the screen reads for the latest reply's status.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.albumInfoResponse;
import cn.rentefen.zhenchang.api.collectDelRequest;
import cn.rentefen.zhenchang.api.collectProcRequest;
import cn.rentefen.zhenchang.api.data.ALBUM;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.api.data.a_Album;
import cn.rentefen.zhenchang.protocol.SESSION;
import cn.rentefen.zhenchang.protocol.STATUS;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One album and its songs, loaded from the cache of this album_id first. album_info and its
 * music_list stay the same objects across loads.
 */
public class AlbumModel extends BaseModel {

	private String album_id;
	public a_Album data = new a_Album();
	public STATUS lastStatus = new STATUS();

	/**
	 * A cache that cannot be parsed leaves data as constructed; the JSONException is printed and
	 * ignored. Afterwards music_list is always non-null, which getAlbumInfo relies on when it
	 * reads its size.
	 */
	public AlbumModel(Context context, String album_id) {
		super(context);
		this.album_id = album_id;
		try {
			data.fromJson(ModelHelper.load(mContext, cacheName()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (data.album_info.music_list == null)
			data.album_info.music_list = new ArrayList<MUSIC>();
	}

	private String cacheName() {
		// One file per album: album_id "12" maps to album_12.dat.
		return "album_" + album_id + ".dat";
	}

	public void getAlbumInfo() {
		getAlbumInfo(true);
	}

	public void getAlbumInfoMore() {
		getAlbumInfo(false);
	}

	private void getAlbumInfo(final boolean first) {
		// Captured before the request, so the reply writes into the list the screen already holds
		// even if fromJson below replaces music_list.
		final ArrayList<MUSIC> list = data.album_info.music_list;
		JSONObject request = ModelHelper.json("album_id", album_id, "session", SESSION.getInstance(),
				"pagination", ModelHelper.page(first, list.size()));
		ModelHelper.post(this, aq, "/album_info", request, lastStatus, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				albumInfoResponse response = new albumInfoResponse();
				response.fromJson(jo);
				ALBUM album_info = data.album_info;
				// Album header fields are refreshed only on a first-page load; later pages only
				// add songs.
				if (first && response.album_info != null)
					album_info.fromJson(response.album_info.toJson());
				// Restores the captured list in case fromJson replaced it.
				album_info.music_list = list;
				ModelHelper.fill(list, response.music_list, first);
				// A reply without paginated keeps the previous paging state.
				if (response.paginated != null)
					data.paginated = response.paginated;
				data.lastUpdateTime = System.currentTimeMillis();
				ModelHelper.save(mContext, cacheName(), data);
			}
		});
	}

	public void collectProc(String target_id, int coll_type) {
		collectProcRequest request = new collectProcRequest();
		request.session = SESSION.getInstance();
		request.target_id = target_id;
		request.coll_type = coll_type;
		ModelHelper.post(this, aq, "/collect_proc", request, lastStatus, collected(ALBUM.COLLECT_YES));
	}

	public void collectDel(String target_id, int coll_type) {
		collectDelRequest request = new collectDelRequest();
		request.session = SESSION.getInstance();
		request.target_id = target_id;
		request.coll_type = coll_type;
		ModelHelper.post(this, aq, "/collect_del", request, lastStatus, collected(ALBUM.COLLECT_NO));
	}

	/**
	 * Shared success handler for both collect calls. It only sets the local collected flag to
	 * COLLECT_YES or COLLECT_NO and rewrites the cache, so a reopened album shows the same state.
	 */
	private ModelHelper.Reply collected(final int collected) {
		return new ModelHelper.Reply() {
			public void ok(JSONObject jo) {
				data.album_info.collected = collected;
				ModelHelper.save(mContext, cacheName(), data);
			}
		};
	}
}
