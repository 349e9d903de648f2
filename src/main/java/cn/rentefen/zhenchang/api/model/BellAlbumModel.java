/*
 * Pages through ringtone albums. getBellAlbum starts over at page 1, getBellAlbumMore asks for the
 * page after the albums already held, and ModelHelper.albums either refills or appends
 * data.album_list from the reply.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.albumListRequest;
import cn.rentefen.zhenchang.api.data.a_AlbumList;

/**
 * Ringtone albums.
 */
public class BellAlbumModel extends BaseModel {

	public a_AlbumList data = new a_AlbumList();

	public BellAlbumModel(Context context) {
		super(context);
	}

	public void getBellAlbum() {
		getBellAlbum(true);
	}

	public void getBellAlbumMore() {
		getBellAlbum(false);
	}

	private void getBellAlbum(final boolean first) {
		albumListRequest request = new albumListRequest();
		request.is_bell = albumListRequest.BELL_YES;
		// The page comes from the current album count, so holding 10 albums asks for page 2.
		request.pagination = ModelHelper.page(first, data.album_list.size());
		ModelHelper.post(this, aq, "/album_list", request, null, ModelHelper.albums(data, first));
	}
}
