/*
 * Fetches radio channels from "/channel_list". Only page 1 is ever requested, and there is no
 * more-load.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.channelListRequest;
import cn.rentefen.zhenchang.api.data.a_Diantai;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Radio channels (first page).
 */
public class ChannelListModel extends BaseModel {

	public a_Diantai data = new a_Diantai();

	public ChannelListModel(Context context) {
		super(context);
	}

	public void getChannelList() {
		channelListRequest request = new channelListRequest();
		request.pagination = ModelHelper.page(true, 0);
		ModelHelper.post(this, aq, "/channel_list", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				// The reply holds the channels under data, and wrap moves them under channel_list,
				// which is the key a_Diantai.fromJson reads, carrying paginated along with them.
				data.fromJson(ModelHelper.wrap(jo, "channel_list"));
				data.lastUpdateTime = System.currentTimeMillis();
			}
		});
	}
}
