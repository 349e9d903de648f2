/*
 * Holds a banner's description, image, URL and action fields. They are parsed from JSON and
 * written back under the same keys, with storage through the ORM base Model.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PHOTO;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "BANNER")
public class BANNER extends Model {
	@Column(name = "description")
	public String description;
	@Column(name = "photo")
	public PHOTO photo = null;
	@Column(name = "banner_url")
	public String banner_url;
	@Column(name = "action")
	public String action;
	/**
	 * Read with optInt, so a missing or non-numeric value becomes 0.
	 */
	@Column(name = "action_id")
	public int action_id;

	public void fromJson(JSONObject item) throws JSONException {
		if (item != null) {
			this.description = item.optString("description");

			// Every parse replaces photo with a new PHOTO, even when the key is missing, so toJson
			// then always includes it.
			PHOTO photo = new PHOTO();
			photo.fromJson(item.optJSONObject("photo"));

			this.photo = photo;
			this.banner_url = item.optString("banner_url");
			this.action = item.optString("action");
			this.action_id = item.optInt("action_id");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("description", description);
		if (photo != null) {
			localItemObject.put("photo", photo.toJson());
		}
		localItemObject.put("banner_url", banner_url);
		localItemObject.put("action", action);
		localItemObject.put("action_id", action_id);
		return localItemObject;
	}
}
