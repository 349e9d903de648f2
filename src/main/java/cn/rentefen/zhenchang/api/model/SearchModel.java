/*
 * Sends keyword searches for songs, albums and actors, and keeps one result list per kind, along
 * with the recent and top keywords. Each kind has a public first-page method and a more-page
 * method, and both call one private method. A first-page call records the keyword, and every call
 * builds its pagination from the current list size before posting. Replies arrive later through
 * ModelHelper.Reply and update that kind's list and the single paginated field. All three kinds
 * share paginated, so it describes whichever search answered last.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.actorListRequest;
import cn.rentefen.zhenchang.api.actorListResponse;
import cn.rentefen.zhenchang.api.albumListRequest;
import cn.rentefen.zhenchang.api.data.ACTOR;
import cn.rentefen.zhenchang.api.data.ALBUM;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.api.data.a_Search;
import cn.rentefen.zhenchang.api.musicListRequest;
import cn.rentefen.zhenchang.api.musicListResponse;
import cn.rentefen.zhenchang.api.topKeyRequest;
import cn.rentefen.zhenchang.api.topKeyResponse;
import cn.rentefen.zhenchang.protocol.PAGINATED;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search by keyword (set keyword before each first-page call). Results stay in memory per
 * instance; data (recent and top keywords) is shared by all instances, written by fileSave.
 * A new instance asks for the top keywords.
 */
public class SearchModel extends BaseModel {

	private static final String CACHE = "search.dat";
	/**
	 * Only the first instance in the process loads this from the cache file. Every later instance
	 * points data at this same object, so keywords recorded by one instance are seen by all.
	 */
	private static a_Search shared;

	public String keyword;
	public a_Search data;
	public ArrayList<MUSIC> music_list = new ArrayList<MUSIC>();
	public ArrayList<ALBUM> album_list = new ArrayList<ALBUM>();
	public ArrayList<ACTOR> actor_list = new ArrayList<ACTOR>();
	public PAGINATED paginated = new PAGINATED();

	public SearchModel(Context context) {
		super(context);
		if (shared == null) {
			shared = new a_Search();
			try {
				shared.fromJson(ModelHelper.load(mContext, CACHE));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		data = shared;
		getTopKeys();
	}

	private void getTopKeys() {
		// This runs on every construction, so each new instance sends one /top_searchkey request.
		// The reply writes into the shared data rather than a per-instance copy.
		ModelHelper.post(this, aq, "/top_searchkey", new topKeyRequest(), null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				topKeyResponse response = new topKeyResponse();
				response.fromJson(jo);
				ModelHelper.fill(data.top_keys, response.keys, true);
			}
		});
	}

	/** The keyword searched goes first in the recent keywords, once. */
	private void remember() {
		// Null or empty keywords are not recorded. Removing before inserting keeps each keyword
		// once: with [a, b, c] and keyword b, the list becomes [b, a, c]. Nothing here caps the
		// list's length.
		if (keyword == null || keyword.length() == 0)
			return;
		data.local_keys.remove(keyword);
		data.local_keys.add(0, keyword);
	}

	/**
	 * Recent keywords stay only in memory until this is called. It writes the shared object, so a
	 * call from any instance saves what all instances recorded.
	 */
	public void fileSave() {
		ModelHelper.save(mContext, CACHE, data);
	}

	public void searchMusicList(int search_type) {
		searchMusic(search_type, true);
	}

	public void searchMusicListMore(int search_type) {
		searchMusic(search_type, false);
	}

	/**
	 * first is final because the reply handler reads it later. The page comes from
	 * music_list.size() at request time, so a more-page call sent before the previous reply
	 * arrives is built from the old size.
	 */
	private void searchMusic(int search_type, final boolean first) {
		if (first)
			remember();
		musicListRequest request = new musicListRequest();
		request.keyword = keyword;
		request.search_type = search_type;
		request.pagination = ModelHelper.page(first, music_list.size());
		ModelHelper.post(this, aq, "/music_list", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				musicListResponse response = new musicListResponse();
				response.fromJson(jo);
				ModelHelper.fill(music_list, response.music_list, first);
				paginated = response.paginated;
			}
		});
	}

	public void searchAlbum() {
		searchAlbum(true);
	}

	public void searchAlbumMore() {
		searchAlbum(false);
	}

	private void searchAlbum(final boolean first) {
		if (first)
			remember();
		albumListRequest request = new albumListRequest();
		request.keyword = keyword;
		request.pagination = ModelHelper.page(first, album_list.size());
		ModelHelper.post(this, aq, "/album_list", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				paginated = ModelHelper.albumPage(jo, album_list, first);
			}
		});
	}

	public void searchActorList(String kind) {
		searchActor(kind, true);
	}

	public void searchActorListMore(String kind) {
		searchActor(kind, false);
	}

	private void searchActor(String kind, final boolean first) {
		if (first)
			remember();
		actorListRequest request = new actorListRequest();
		request.kind = kind;
		request.keyword = keyword;
		request.pagination = ModelHelper.page(first, actor_list.size());
		ModelHelper.post(this, aq, "/actor_list", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				actorListResponse response = new actorListResponse();
				response.fromJson(jo);
				ModelHelper.fill(actor_list, response.actor_list, first);
				paginated = response.paginated;
			}
		});
	}
}
