/*
 * Holds a channel category id and name, and fromJson and toJson use the same two keys.
 */
package cn.rentefen.zhenchang.api.data;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The table is named CHANNEL_CAT rather than after the class, so queries by table name must use
 * CHANNEL_CAT.
 */
@Table(name = "CHANNEL_CAT")
public class CHANNEL_CATE extends Model {
	@Column(name = "cat_id")
	public String cat_id;
	@Column(name = "cat_name")
	public String cat_name;

	public void fromJson(JSONObject item) throws JSONException {
		if (item != null) {
			cat_id = item.optString("cat_id");
			cat_name = item.optString("cat_name");
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("cat_id", cat_id);
		localItemObject.put("cat_name", cat_name);
		
		return localItemObject;
	}
}
