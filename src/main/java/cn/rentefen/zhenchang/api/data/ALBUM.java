/*
 * Models an album with its cover PHOTO and its MUSIC tracks, stored through the ORM base Model.
 * fromJson fills it, and toJson writes it back under the same keys. Each track is parsed and
 * written by MUSIC itself.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PHOTO;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ALBUM")
public class ALBUM extends Model {

	public static final int COLLECT_NO = 0;
	public static final int COLLECT_YES = 1;

	@Column(name = "album_id")
	public String album_id;
	@Column(name = "album_name")
	public String album_name;
	@Column(name = "actor_name")
	public String actor_name;
	@Column(name = "album_desc")
	public String album_desc;
	/**
	 * play_cnt and play_count are separate keys that are read and written independently, and both
	 * are kept as text.
	 */
	@Column(name = "play_cnt")
	public String play_cnt;
	@Column(name = "play_count")
	public String play_count;
	@Column(name = "album_notice")
	public String album_notice;

	@Column(name = "album_img")
	public PHOTO album_img;
	@Column(name = "music_list")
	public ArrayList<MUSIC> music_list;
	@Column(name = "collected")
	public int collected;
	@Column(name = "is_down")
	public int is_down;

	public void fromJson(JSONObject item) throws JSONException {
		if (item != null) {
			album_id = item.optString("album_id");
			album_name = item.optString("album_name");
			actor_name = item.optString("actor_name");
			album_desc = item.optString("album_desc");
			play_cnt = item.optString("play_cnt");
			play_count = item.optString("play_count");
			album_notice = item.optString("album_notice");
			// Turns the literal text "null", which optString can return for a JSON null, into an
			// empty string; a missing key already gives an empty string.
			if (album_notice == null || "null".equals(album_notice)) {
				album_notice = "";
			}
			PHOTO img1 = new PHOTO();
			img1.fromJson(item.optJSONObject("album_img"));
			album_img = img1;

			// The list is reset on every parse, so an absent key gives an empty list rather than
			// keeping old tracks. optJSONObject yields null for a non-object element, and that
			// null is still passed to MUSIC.fromJson and added.
			music_list = new ArrayList<MUSIC>();
			JSONArray arrMusic = item.optJSONArray("music_list");
			if (arrMusic != null) {

				for (int i = 0; i < arrMusic.length(); i++) {
					MUSIC m = new MUSIC();
					m.fromJson(arrMusic.optJSONObject(i));
					music_list.add(m);
				}
			}

			collected = item.optInt("collected");
			is_down = item.optInt("is_down");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("album_id", album_id);
		localItemObject.put("album_name", album_name);
		localItemObject.put("actor_name", actor_name);
		localItemObject.put("album_desc", album_desc);
		localItemObject.put("play_cnt", play_cnt);
		localItemObject.put("play_count", play_count);
		localItemObject.put("album_notice", album_notice);
		if (album_img != null) {
			localItemObject.put("album_img", album_img.toJson());
		}
		// After any fromJson music_list is non-null, so the key is then always written, possibly
		// as an empty array.
		if (music_list != null) {
			JSONArray arrMusic = new JSONArray();
			for(int i=0;i<music_list.size();i++) {
				MUSIC m = music_list.get(i);
				arrMusic.put(m.toJson());
			}
			localItemObject.put("music_list", arrMusic);
		}
		localItemObject.put("collected", collected);
		localItemObject.put("is_down", is_down);
		return localItemObject;
	}
}
