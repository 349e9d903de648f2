/*
 * Fetches one article by posting its article_id to "/article" through ModelHelper.post. When the
 * reply's status reports success, the reply's data field goes into data, and only after that are
 * listeners told, so they can read data once notified.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.articleInfoRequest;
import cn.rentefen.zhenchang.api.articleInfoResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One article; data is its HTML, null until loaded.
 */
public class ArticleInfoModel extends BaseModel {

	private String article_id;
	public String data;

	public ArticleInfoModel(Context context, String article_id) {
		super(context);
		this.article_id = article_id;
	}

	public void getArticleInfo() {
		articleInfoRequest request = new articleInfoRequest();
		request.article_id = article_id;
		ModelHelper.post(this, aq, "/article", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				articleInfoResponse response = new articleInfoResponse();
				response.fromJson(jo);
				// Replaces any earlier value with whatever the reply parsed into response.data.
				data = response.data;
			}
		});
	}
}
