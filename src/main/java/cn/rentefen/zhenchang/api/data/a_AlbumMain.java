/*
 * Keeps a list of ALBUM_MAIN entries and an update stamp. Both fromJson and toJson store that list
 * under the "album_cates" key, so toJson's output reads back into the same fields.
 */
package cn.rentefen.zhenchang.api.data;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "a_AlbumMain")
public class a_AlbumMain extends Model {

  public Long lastUpdateTime = 0L;

  public ArrayList<ALBUM_MAIN> album_mains = new ArrayList<>();

  /**
   * The list is cleared and refilled only when "album_cates" is an array. An absent key keeps the
   * previous entries, and a non-object element makes getJSONObject throw.
   */
  public void fromJson(JSONObject jsonObject) throws JSONException {
    if (jsonObject != null) {
      JSONArray subItemArray = jsonObject.optJSONArray("album_cates");
      if(subItemArray != null) {
        this.album_mains.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          JSONObject subItemObject = subItemArray.getJSONObject(i);
          ALBUM_MAIN subItem = new ALBUM_MAIN();
          subItem.fromJson(subItemObject);
          this.album_mains.add(subItem);
        }
      }

      this.lastUpdateTime = jsonObject.optLong("lastUpdateTime");
    }
  }

  public JSONObject toJson() throws JSONException {
    JSONObject localItemObject = new JSONObject();
    JSONArray     itemJSONArray  = new JSONArray();
    for(int i = 0; i < this.album_mains.size(); i++) {
      ALBUM_MAIN itemData = this.album_mains.get(i);
      JSONObject itemJSONObject = itemData.toJson();
      itemJSONArray.put(itemJSONObject);
    }
    // Written under "album_cates" to match the key fromJson reads.
    localItemObject.put("album_cates", itemJSONArray);
    localItemObject.put("lastUpdateTime", this.lastUpdateTime);
    return localItemObject;
  }
}
