/*
 * Holds one page of CHANNEL entries, its paging data and an update stamp. fromJson replaces them
 * from a response, and toJson writes the same keys back, so stored output parses into an equal
 * object through CHANNEL's and PAGINATED's own JSON methods.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PAGINATED;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "a_Diantai")
public class a_Diantai extends Model {

  public Long lastUpdateTime = 0L;

  public PAGINATED paginated = new PAGINATED();

  public ArrayList<CHANNEL> channel_list = new ArrayList<>();

  /**
   * "channel_list" replaces the list only when it is an array, and its elements must be objects or
   * getJSONObject throws. Paging data is rebuilt on every non-null call, even when "paginated" is
   * absent, and a missing stamp becomes 0.
   */
  public void fromJson(JSONObject jsonObject) throws JSONException {
    if (jsonObject != null) {
      JSONArray subItemArray = jsonObject.optJSONArray("channel_list");
      if(subItemArray != null) {
        this.channel_list.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          JSONObject subItemObject = subItemArray.getJSONObject(i);
          CHANNEL subItem = new CHANNEL();
          subItem.fromJson(subItemObject);
          this.channel_list.add(subItem);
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
    for(int i = 0; i < this.channel_list.size(); i++) {
      CHANNEL itemData = this.channel_list.get(i);
      JSONObject itemJSONObject = itemData.toJson();
      itemJSONArray.put(itemJSONObject);
    }
    localItemObject.put("channel_list", itemJSONArray);

    // fromJson always assigns a PAGINATED, so this check only guards a value a caller set to null.
    if(this.paginated != null) {
      localItemObject.put("paginated", this.paginated.toJson());
    }
    localItemObject.put("lastUpdateTime", this.lastUpdateTime);
    return localItemObject;
  }
}
