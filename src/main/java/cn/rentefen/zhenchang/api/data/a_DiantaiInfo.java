/*
 * Holds one channel's details, a page of its MUSIC entries, paging data and an update stamp.
 * fromJson fills all four from one JSON object, and toJson writes them under the same keys, so the
 * result can be parsed back into an equal object.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PAGINATED;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "a_DiantaiInfo")
public class a_DiantaiInfo extends Model {

  public Long lastUpdateTime = 0L;

  public PAGINATED paginated = new PAGINATED();

  public CHANNEL channel_info = new CHANNEL();

  public ArrayList<MUSIC> music_list = new ArrayList<>();

  /**
   * The track list is cleared and refilled only when "music_list" is an array. Each element must
   * be an object, or getJSONObject throws. channel_info and paginated are replaced by fresh
   * objects on every non-null call, even when their keys are absent, and a missing stamp becomes
   * 0.
   */
  public void fromJson(JSONObject jsonObject) throws JSONException {
    if (jsonObject != null) {
      JSONArray subItemArray = jsonObject.optJSONArray("music_list");
      if(subItemArray != null) {
        this.music_list.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          JSONObject subItemObject = subItemArray.getJSONObject(i);
          MUSIC subItem = new MUSIC();
          subItem.fromJson(subItemObject);
          this.music_list.add(subItem);
        }
      }

      CHANNEL channel_info = new CHANNEL();
      channel_info.fromJson(jsonObject.optJSONObject("channel_info"));
      this.channel_info = channel_info;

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
      MUSIC itemData = this.music_list.get(i);
      JSONObject itemJSONObject = itemData.toJson();
      itemJSONArray.put(itemJSONObject);
    }
    localItemObject.put("music_list", itemJSONArray);

    // The null checks cover only values a caller has set to null, since fromJson always assigns
    // new objects.
    if(this.channel_info != null) {
      localItemObject.put("channel_info", this.channel_info.toJson());
    }
    if(this.paginated != null) {
      localItemObject.put("paginated", this.paginated.toJson());
    }
    localItemObject.put("lastUpdateTime", this.lastUpdateTime);
    return localItemObject;
  }
}
