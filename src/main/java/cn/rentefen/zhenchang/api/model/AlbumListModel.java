/*
 * Pages albums of category catID from /album_list. is_bell is a public field read when each
 * request is built, so it must be set before the call. Reply handling is delegated to
 * ModelHelper.albums, which receives data and the first flag.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.albumListRequest;
import cn.rentefen.zhenchang.api.data.a_AlbumList;

/**
 * Albums of one category ("0" = all); is_bell 1 asks for ringtone albums.
 */
public class AlbumListModel extends BaseModel {

	public String catID;
	public int is_bell;
	public a_AlbumList data = new a_AlbumList();

	public AlbumListModel(Context context, String catID) {
		super(context);
		this.catID = catID;
	}

	public void getAlbumList() {
		getAlbumList(true);
	}

	public void getAlbumListMore() {
		getAlbumList(false);
	}

	private void getAlbumList(final boolean first) {
		albumListRequest request = new albumListRequest();
		request.cat_id = catID;
		request.is_bell = is_bell;
		// The page asked for comes from the first flag and the number of albums already in data.
		request.pagination = ModelHelper.page(first, data.album_list.size());
		ModelHelper.post(this, aq, "/album_list", request, null, ModelHelper.albums(data, first));
	}
}
