/*
 * Serves two paged lists for one actor: songs from /music_list and albums from /album_list. Both
 * requests read the public actor_id when they are built. The two lists share one paginated field,
 * so it describes whichever list was loaded last.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.albumListRequest;
import cn.rentefen.zhenchang.api.data.ALBUM;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.api.musicListRequest;
import cn.rentefen.zhenchang.api.musicListResponse;
import cn.rentefen.zhenchang.protocol.PAGINATED;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Songs or albums of one actor (set actor_id before each first-page call).
 */
public class AlbumMusicModel extends BaseModel {

	public String actor_id;
	public ArrayList<MUSIC> music_list = new ArrayList<MUSIC>();
	public ArrayList<ALBUM> album_list = new ArrayList<ALBUM>();
	public PAGINATED paginated = new PAGINATED();

	public AlbumMusicModel(Context context) {
		super(context);
	}

	public void getMusicList() {
		getMusicList(true);
	}

	public void getMusicListMore() {
		getMusicList(false);
	}

	private void getMusicList(final boolean first) {
		musicListRequest request = new musicListRequest();
		request.actor_id = actor_id;
		// The page asked for comes from the first flag and the number of songs already held.
		request.pagination = ModelHelper.page(first, music_list.size());
		ModelHelper.post(this, aq, "/music_list", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				musicListResponse response = new musicListResponse();
				response.fromJson(jo);
				ModelHelper.fill(music_list, response.music_list, first);
				// Replaced wholesale by the reply's paging state.
				paginated = response.paginated;
			}
		});
	}

	public void getAlbum() {
		getAlbum(true);
	}

	public void getAlbumMore() {
		getAlbum(false);
	}

	private void getAlbum(final boolean first) {
		albumListRequest request = new albumListRequest();
		request.actor_id = actor_id;
		// Album paging counts only album_list, independent of the song list.
		request.pagination = ModelHelper.page(first, album_list.size());
		ModelHelper.post(this, aq, "/album_list", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				// ModelHelper.albumPage merges the reply into album_list according to first and
				// returns the paging state that replaces paginated.
				paginated = ModelHelper.albumPage(jo, album_list, first);
			}
		});
	}
}
