/*
 * Fetches album categories from /album_category with an empty request. Each reply fills
 * data.album_cates with first always true, since there is a single page, and then stamps
 * lastUpdateTime.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.albumCateRequest;
import cn.rentefen.zhenchang.api.albumCateResponse;
import cn.rentefen.zhenchang.api.data.a_AlbumCate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Album categories.
 */
public class AlbumCateModel extends BaseModel {

	public a_AlbumCate data = new a_AlbumCate();

	public AlbumCateModel(Context context) {
		super(context);
	}

	public void getAlbumCate() {
		ModelHelper.post(this, aq, "/album_category", new albumCateRequest(), null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				albumCateResponse response = new albumCateResponse();
				response.fromJson(jo);
				ModelHelper.fill(data.album_cates, response.album_cates, true);
				data.lastUpdateTime = System.currentTimeMillis();
			}
		});
	}
}
