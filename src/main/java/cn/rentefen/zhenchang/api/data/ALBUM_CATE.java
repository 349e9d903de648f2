/*
 * Holds an album category's id, name and image. It is converted to and from JSON under matching
 * keys and stored through the ORM base Model.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PHOTO;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ALBUM_CATE")
public class ALBUM_CATE extends Model {
	@Column(name = "cat_id")
	public String cat_id;
	@Column(name = "cat_name")
	public String cat_name;

	@Column(name = "cat_img")
	public PHOTO cat_img;
	
	public void fromJson(JSONObject item) throws JSONException {
		if (item != null) {
			cat_id = item.optString("cat_id");
			cat_name = item.optString("cat_name");
			// cat_img becomes a fresh PHOTO on every parse, even without the key, so toJson then
			// always includes it.
			PHOTO photo = new PHOTO();
			photo.fromJson(item.optJSONObject("cat_img"));
			cat_img = photo;
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("cat_id", cat_id);
		localItemObject.put("cat_name", cat_name);
		if (cat_img != null) {
			localItemObject.put("cat_img", cat_img.toJson());
		}
		
		return localItemObject;
	}
}
