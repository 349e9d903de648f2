/*
 * Fetches /album_main with an empty request. Each reply fills data.album_mains with the category
 * groups, always as a first load, and then stamps lastUpdateTime.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.albumMainRequest;
import cn.rentefen.zhenchang.api.albumMainResponse;
import cn.rentefen.zhenchang.api.data.a_AlbumMain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The album library's main page: albums grouped by category.
 */
public class AlbumMainModel extends BaseModel {

	public a_AlbumMain data = new a_AlbumMain();

	public AlbumMainModel(Context context) {
		super(context);
	}

	public void getAlbumMain() {
		ModelHelper.post(this, aq, "/album_main", new albumMainRequest(), null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				albumMainResponse response = new albumMainResponse();
				response.fromJson(jo);
				ModelHelper.fill(data.album_mains, response.album_mains, true);
				data.lastUpdateTime = System.currentTimeMillis();
			}
		});
	}
}
