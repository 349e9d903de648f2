/*
 * Pages through ringtone songs by posting to "/music_list" with is_bell set. A first load replaces
 * data.music_list and a more-load appends to it. The page number comes from how many songs are
 * already held, and each successful reply also replaces the paging and stamps the load time.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.albumListRequest;
import cn.rentefen.zhenchang.api.data.a_Paihang;
import cn.rentefen.zhenchang.api.musicListRequest;
import cn.rentefen.zhenchang.api.musicListResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ringtone list.
 */
public class BellListModel extends BaseModel {

	public a_Paihang data = new a_Paihang();

	public BellListModel(Context context) {
		super(context);
	}

	public void getBellList() {
		getBellList(true);
	}

	public void getBellListMore() {
		getBellList(false);
	}

	/**
	 * first is captured by the reply callback, which runs later and uses it to choose between
	 * refilling the list and appending to it.
	 */
	private void getBellList(final boolean first) {
		musicListRequest request = new musicListRequest();
		request.is_bell = albumListRequest.BELL_YES;
		request.pagination = ModelHelper.page(first, data.music_list.size());
		ModelHelper.post(this, aq, "/music_list", request, null, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				musicListResponse response = new musicListResponse();
				response.fromJson(jo);
				ModelHelper.fill(data.music_list, response.music_list, first);
				// This is assigned without a null check, so whatever the response parsed replaces
				// the old paging.
				data.paginated = response.paginated;
				data.lastUpdateTime = System.currentTimeMillis();
			}
		});
	}
}
