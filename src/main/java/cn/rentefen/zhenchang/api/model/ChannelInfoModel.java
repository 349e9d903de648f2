/*
 * Loads one radio channel, identified by channelID, from "/channel_info", with its song list paged
 * ModelHelper.PAGE_COUNT rows at a time. getChannelInfo starts over and getChannelInfoMore appends
 * the next page. The channel details and the paging are replaced only when the reply carries them,
 * so a more-load that omits them keeps the earlier values.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.channelInfoRequest;
import cn.rentefen.zhenchang.api.channelInfoResponse;
import cn.rentefen.zhenchang.api.data.a_DiantaiInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One radio channel and its songs.
 */
public class ChannelInfoModel extends BaseModel {

	public String channelID;
	public a_DiantaiInfo data = new a_DiantaiInfo();

	public ChannelInfoModel(Context context, String channelID) {
		super(context);
		this.channelID = channelID;
	}

	public void getChannelInfo() {
		getChannelInfo(true);
	}

	public void getChannelInfoMore() {
		getChannelInfo(false);
	}

	private void getChannelInfo(final boolean first) {
		channelInfoRequest request = new channelInfoRequest();
		request.channel_id = channelID;
		// The page is computed from the songs held before the post; for example, 25 songs gives 25
		// / 10 + 1 = 3.
		request.pagination = ModelHelper.page(first, data.music_list.size());
		ModelHelper.post(this, aq, "/channel_info", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				channelInfoResponse response = new channelInfoResponse();
				response.fromJson(jo);
				ModelHelper.fill(data.music_list, response.music_list, first);
				if (response.channel_info != null)
					data.channel_info = response.channel_info;
				if (response.paginated != null)
					data.paginated = response.paginated;
				// The load time is stamped on every successful reply, even when only songs came
				// back.
				data.lastUpdateTime = System.currentTimeMillis();
			}
		});
	}
}
