/*
 * Fetches the musicians page from "/music_page" for a keyword and hands the reply's data object to
 * a_MusicPage.fromServer. The page has no paging, so each call asks for the whole page again and
 * stamps the load time.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.actorPageRequest;
import cn.rentefen.zhenchang.api.data.a_MusicPage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The musicians page: singers, producers and buy/sell requests, optionally for a keyword.
 */
public class MusicPageModel extends BaseModel {

	public a_MusicPage data = new a_MusicPage();

	public MusicPageModel(Context context) {
		super(context);
	}

	public void getMusicPage(String keyword) {
		actorPageRequest request = new actorPageRequest();
		// The keyword is sent exactly as given, including null; nothing here trims or checks it.
		request.keyword = keyword;
		ModelHelper.post(this, aq, "/music_page", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				data.fromServer(jo.optJSONObject("data"));
				data.lastUpdateTime = System.currentTimeMillis();
			}
		});
	}
}
