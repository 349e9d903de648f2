/*
 * Shows one song's info at once from music_<music_id>.dat in the cache directory, then refreshes
 * it from "/music_info" with the session and writes the fresh copy back. The cache is keyed only
 * by music_id, so the same song requested under another album_id shares one file.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.rentefen.zhenchang.api.musicInfoRequest;
import cn.rentefen.zhenchang.api.musicInfoResponse;
import cn.rentefen.zhenchang.protocol.SESSION;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One song's full info (sound URL, lyric), loaded from the cache of this music_id first.
 */
public class MusicInfoModel extends BaseModel {

	private String album_id;
	private String music_id;
	public MUSIC_INFO data = new MUSIC_INFO();

	public MusicInfoModel(Context context, String album_id, String music_id) {
		super(context);
		this.album_id = album_id;
		this.music_id = music_id;
		try {
			data.fromJson(ModelHelper.load(mContext, cacheName()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The name depends only on music_id; for example, music_id "42" maps to music_42.dat.
	 */
	private String cacheName() {
		return "music_" + music_id + ".dat";
	}

	public void getMusicInfo() {
		musicInfoRequest request = new musicInfoRequest();
		request.album_id = album_id;
		request.music_id = music_id;
		request.session = SESSION.getInstance();
		ModelHelper.post(this, aq, "/music_info", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				musicInfoResponse response = new musicInfoResponse();
				response.fromJson(jo);
				if (response.data != null)
					data = response.data;
				// When the reply has no data, the cached copy is kept but restamped and saved
				// again.
				data.lastUpdateTime = System.currentTimeMillis();
				ModelHelper.save(mContext, cacheName(), data);
			}
		});
	}
}
