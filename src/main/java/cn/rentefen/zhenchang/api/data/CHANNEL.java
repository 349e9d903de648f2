/*
 * Holds a channel's id, name and image, read from and written to JSON under matching keys and
 * stored through the ORM base Model.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PHOTO;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CHANNEL")
public class CHANNEL extends Model {
	@Column(name = "channel_id")
	public String channel_id;
	@Column(name = "channel_name")
	public String channel_name;
	@Column(name = "channel_img")
	public PHOTO channel_img;

	public void fromJson(JSONObject item) throws JSONException {
		if (item != null) {
			channel_id = item.optString("channel_id");
			channel_name = item.optString("channel_name");
			// channel_img is replaced by a new PHOTO even when the key is absent, so after a parse
			// toJson always writes it.
			PHOTO photo = new PHOTO();
			photo.fromJson(item.optJSONObject("channel_img"));
			channel_img = photo;
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("channel_id", channel_id);
		localItemObject.put("channel_name", channel_name);
		if (channel_img != null) {
			localItemObject.put("channel_img", channel_img.toJson());
		}
		
		return localItemObject;
	}
}
