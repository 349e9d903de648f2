/*
 * Holds a page of MUSIC_INFO entries with paging data and an update stamp. fromJson fills them
 * from a JSON object, and toJson writes the same three keys back, so stored output can be read
 * again into an equal object.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PAGINATED;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "a_LocalMusic")
public class a_LocalMusic extends Model {

  public Long lastUpdateTime = 0L;

  public ArrayList<MUSIC_INFO> music_list = new ArrayList<>();

  public PAGINATED paginated = new PAGINATED();

  /**
   * Entries are replaced only when "music_list" is an array, and a non-object element makes
   * getJSONObject throw. Paging data is replaced on each non-null call, even without a "paginated"
   * key. An absent "lastUpdateTime" sets the stamp to 0.
   */
  public void fromJson(JSONObject jsonObject) throws JSONException {
    if (jsonObject != null) {
      JSONArray subItemArray = jsonObject.optJSONArray("music_list");
      if(subItemArray != null) {
        this.music_list.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          JSONObject subItemObject = subItemArray.getJSONObject(i);
          MUSIC_INFO subItem = new MUSIC_INFO();
          subItem.fromJson(subItemObject);
          this.music_list.add(subItem);
        }
      }

      PAGINATED paginated = new PAGINATED();
      paginated.fromJson(jsonObject.optJSONObject("paginated"));
      this.paginated = paginated;

      this.lastUpdateTime = jsonObject.optLong("lastUpdateTime");
    }
  }

  public JSONObject toJson() throws JSONException {
    JSONObject localItemObject = new JSONObject();
    JSONArray     itemJSONArray  = new JSONArray();
    for(int i = 0; i < this.music_list.size(); i++) {
      MUSIC_INFO itemData = this.music_list.get(i);
      JSONObject itemJSONObject = itemData.toJson();
      itemJSONArray.put(itemJSONObject);
    }
    localItemObject.put("music_list", itemJSONArray);
    // This check only matters if a caller nulls paginated; fromJson always sets it.
    if(this.paginated != null) {
      localItemObject.put("paginated", this.paginated.toJson());
    }
    localItemObject.put("lastUpdateTime", this.lastUpdateTime);
    return localItemObject;
  }
}
