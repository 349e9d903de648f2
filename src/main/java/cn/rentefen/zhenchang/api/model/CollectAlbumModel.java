/*
 * Pages through the session's collected albums at "/collect_album". getCollectAlbum starts over at
 * page 1, getCollectAlbumMore asks for the page after the albums held, and ModelHelper.albums
 * writes each reply into data.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.data.a_AlbumList;
import cn.rentefen.zhenchang.protocol.SESSION;

import org.json.JSONObject;

/**
 * Albums the user collected.
 */
public class CollectAlbumModel extends BaseModel {

	public a_AlbumList data = new a_AlbumList();

	public CollectAlbumModel(Context context) {
		super(context);
	}

	public void getCollectAlbum() {
		getCollectAlbum(true);
	}

	public void getCollectAlbumMore() {
		getCollectAlbum(false);
	}

	private void getCollectAlbum(final boolean first) {
		// The page is taken from album_list before the post, so two more-loads sent before either
		// reply both ask for the same page.
		JSONObject request = ModelHelper.json("session", SESSION.getInstance(),
				"pagination", ModelHelper.page(first, data.album_list.size()));
		ModelHelper.post(this, aq, "/collect_album", request, null, ModelHelper.albums(data, first));
	}
}
