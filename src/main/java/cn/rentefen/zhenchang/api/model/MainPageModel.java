/*
 * Fetches the home page from "/main_page" with an empty mainPageRequest, hands the reply's data
 * object to a_MainPage.fromJson, and stamps the load time.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.data.a_MainPage;
import cn.rentefen.zhenchang.api.mainPageRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home page: banners and the new, top and best album lists.
 */
public class MainPageModel extends BaseModel {

	public a_MainPage data = new a_MainPage();

	public MainPageModel(Context context) {
		super(context);
	}

	public void getMainPage() {
		ModelHelper.post(this, aq, "/main_page", new mainPageRequest(), null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				// optJSONObject gives null when data is missing or is not an object, and that null
				// reaches fromJson unchanged.
				data.fromJson(jo.optJSONObject("data"));
				data.lastUpdateTime = System.currentTimeMillis();
			}
		});
	}
}
