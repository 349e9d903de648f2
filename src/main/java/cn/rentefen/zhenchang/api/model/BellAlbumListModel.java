package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.albumListRequest;
import cn.rentefen.zhenchang.api.data.a_AlbumList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ringtone albums of one category ("0" = all).
 */
public class BellAlbumListModel extends BaseModel {

	public String catID;
	public a_AlbumList data = new a_AlbumList();

	public BellAlbumListModel(Context context, String catID) {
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
		request.is_bell = albumListRequest.BELL_YES;
		request.pagination = ModelHelper.page(first, data.album_list.size());
		ModelHelper.post(this, aq, "/album_list", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				a_AlbumList page = new a_AlbumList();
				page.fromJson(ModelHelper.wrap(jo, "album_list"));
				ModelHelper.fill(data.album_list, page.album_list, first);
				data.paginated = page.paginated;
				data.lastUpdateTime = System.currentTimeMillis();
			}
		});
	}
}
