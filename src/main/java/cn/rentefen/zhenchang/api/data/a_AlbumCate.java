/*
 * Keeps a list of ALBUM_CATE entries and an update stamp. fromJson fills them from the
 * "album_cates" array, and toJson writes them back under the same keys, so its output can be read
 * back by fromJson.
 */
package cn.rentefen.zhenchang.api.data;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "a_AlbumCate")
public class a_AlbumCate extends Model {

  public Long lastUpdateTime = 0L;

  public ArrayList<ALBUM_CATE> album_cates = new ArrayList<>();

  /**
   * The list is cleared only when "album_cates" is an array. A missing key keeps the old entries,
   * while an empty array leaves the list empty. Every element must be a JSON object, or
   * getJSONObject throws.
   */
  public void fromJson(JSONObject jsonObject) throws JSONException {
    if (jsonObject != null) {
      JSONArray subItemArray = jsonObject.optJSONArray("album_cates");
      if(subItemArray != null) {
        this.album_cates.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          JSONObject subItemObject = subItemArray.getJSONObject(i);
          ALBUM_CATE subItem = new ALBUM_CATE();
          subItem.fromJson(subItemObject);
          this.album_cates.add(subItem);
        }
      }

      // A missing key resets the stamp to 0.
      this.lastUpdateTime = jsonObject.optLong("lastUpdateTime");
    }
  }

  public JSONObject toJson() throws JSONException {
    JSONObject localItemObject = new JSONObject();
    JSONArray     itemJSONArray  = new JSONArray();
    for(int i = 0; i < this.album_cates.size(); i++) {
      ALBUM_CATE itemData = this.album_cates.get(i);
      JSONObject itemJSONObject = itemData.toJson();
      itemJSONArray.put(itemJSONObject);
    }
    localItemObject.put("album_cates", itemJSONArray);
    localItemObject.put("lastUpdateTime", this.lastUpdateTime);
    return localItemObject;
  }
}
