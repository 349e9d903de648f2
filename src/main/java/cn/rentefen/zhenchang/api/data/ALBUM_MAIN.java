/*
 * Groups a category name with its ALBUM entries. Each entry is parsed through ALBUM.fromJson and
 * written back through ALBUM.toJson.
 */
package cn.rentefen.zhenchang.api.data;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ALBUM_MAIN")
public class ALBUM_MAIN extends Model {

	@Column(name = "cat_name")
	public String cat_name;
	public ArrayList<ALBUM> album_list = new ArrayList<ALBUM>();

	public void fromJson(JSONObject item) throws JSONException {
		if (item != null) {
			cat_name = item.optString("cat_name");
			JSONArray subItemArray = item.optJSONArray("album_list");
			if (subItemArray != null) {
				// The list is cleared only when a new array arrives, so a missing album_list key
				// keeps albums from an earlier parse. A non-object element makes getJSONObject
				// throw midway and leaves the list partly filled.
				album_list.clear();
				for (int i = 0; i < subItemArray.length(); i++) {
					JSONObject subItemObject = subItemArray.getJSONObject(i);
					ALBUM subItem = new ALBUM();
					subItem.fromJson(subItemObject);
					album_list.add(subItem);
				}
			}
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("cat_name", cat_name);
		JSONArray itemJSONArray = new JSONArray();
		for(int i=0;i<album_list.size();i++) {
			ALBUM itemData = album_list.get(i);
			JSONObject itemJSONObject = itemData.toJson();
			itemJSONArray.put(itemJSONObject);
		}
		localItemObject.put("album_list", itemJSONArray);
		
		return localItemObject;
	}
}
