/*
 * An AlbumListModel for one category that always asks for ringtone albums, because the constructor
 * sets is_bell to BELL_YES once the parent constructor has run.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.zhenchang.api.albumListRequest;

/**
 * Ringtone albums of one category ("0" = all).
 */
public class BellAlbumListModel extends AlbumListModel {

	public BellAlbumListModel(Context context, String catID) {
		super(context, catID);
		is_bell = albumListRequest.BELL_YES;
	}
}
