/*
 * Holds an advertisement entry read from JSON and stored through the ORM base Model; fromJson and
 * toJson use the same keys, so their output round-trips.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PHOTO;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ADVER")
public class ADVER extends Model {
	@Column(name = "adver_id")
	public String adver_id;
	@Column(name = "adver_link")
	public String adver_link;
	@Column(name = "adver_name")
	public String adver_name;
	@Column(name = "adver_img")
	public PHOTO adver_img = null;

	public void fromJson(JSONObject item) throws JSONException {
		if (item != null) {
			adver_id = item.optString("adver_id");
			adver_link = item.optString("adver_link");
			adver_name = item.optString("adver_name");
			// adver_img is replaced by a new PHOTO on every parse, even when the key is absent, so
			// toJson writes it after any parse.
			PHOTO photo1 = new PHOTO();
			photo1.fromJson(item.optJSONObject("adver_img"));
			adver_img = photo1;
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("adver_id", adver_id);
		localItemObject.put("adver_link", adver_link);
		localItemObject.put("adver_name", adver_name);
		if (adver_img != null) {
			localItemObject.put("adver_img", adver_img.toJson());
		}
		return localItemObject;
	}
}
