/*
 * Backs two requests. /adver_info fills adver_name and adver_content for one event, and
 * /adver_list pages events into data.adver_list. Each reply is parsed into its typed response
 * object and then copied into the public fields the screens read.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.adverInfoRequest;
import cn.rentefen.zhenchang.api.adverInfoResponse;
import cn.rentefen.zhenchang.api.adverListRequest;
import cn.rentefen.zhenchang.api.adverListResponse;
import cn.rentefen.zhenchang.api.data.a_Adver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Events: the list, and one event's name and HTML content.
 */
public class AdverModel extends BaseModel {

	public a_Adver data = new a_Adver();
	public String adver_name = "";
	public String adver_content = "";

	public AdverModel(Context context) {
		super(context);
	}

	public void getAdverInfo(String adver_id) {
		adverInfoRequest request = new adverInfoRequest();
		request.adver_id = adver_id;
		ModelHelper.post(this, aq, "/adver_info", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				adverInfoResponse response = new adverInfoResponse();
				response.fromJson(jo);
				// Name and content are replaced only when the reply carries content. A reply
				// without it leaves the previous event's text, which starts as empty strings.
				if (response.adver_content != null) {
					adver_name = response.adver_name;
					adver_content = response.adver_content;
				}
			}
		});
	}

	public void getAdverList() {
		getAdverList(true);
	}

	public void getAdverListMore() {
		getAdverList(false);
	}

	/**
	 * The same first flag decides both the page requested, via the current list size, and how fill
	 * merges the reply into adver_list. paginated is overwritten with each reply.
	 */
	private void getAdverList(final boolean first) {
		adverListRequest request = new adverListRequest();
		request.pagination = ModelHelper.page(first, data.adver_list.size());
		ModelHelper.post(this, aq, "/adver_list", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				adverListResponse response = new adverListResponse();
				response.fromJson(jo);
				ModelHelper.fill(data.adver_list, response.adver_list, first);
				data.paginated = response.paginated;
				data.lastUpdateTime = System.currentTimeMillis();
			}
		});
	}
}
