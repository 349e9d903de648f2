/*
 * Keeps a list of CHANNEL_CATE entries and an update stamp. fromJson fills them from the
 * "channel_cates" array, and toJson writes them back under the same keys, so a stored result can
 * be parsed again into an equal list.
 */
package cn.rentefen.zhenchang.api.data;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "a_ChannelCate")
public class a_ChannelCate extends Model {

  public Long lastUpdateTime = 0L;

  public ArrayList<CHANNEL_CATE> channel_cates = new ArrayList<>();

  /**
   * The list is cleared only when "channel_cates" is an array. If the key is missing, the old
   * entries stay, and an empty array leaves an empty list. Each element must be a JSON object, or
   * getJSONObject throws.
   */
  public void fromJson(JSONObject jsonObject) throws JSONException {
    if (jsonObject != null) {
      JSONArray subItemArray = jsonObject.optJSONArray("channel_cates");
      if(subItemArray != null) {
        this.channel_cates.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          JSONObject subItemObject = subItemArray.getJSONObject(i);
          CHANNEL_CATE subItem = new CHANNEL_CATE();
          subItem.fromJson(subItemObject);
          this.channel_cates.add(subItem);
        }
      }

      // Set to 0 when the key is absent.
      this.lastUpdateTime = jsonObject.optLong("lastUpdateTime");
    }
  }

  public JSONObject toJson() throws JSONException {
    JSONObject localItemObject = new JSONObject();
    JSONArray     itemJSONArray  = new JSONArray();
    for(int i = 0; i < this.channel_cates.size(); i++) {
      CHANNEL_CATE itemData = this.channel_cates.get(i);
      JSONObject itemJSONObject = itemData.toJson();
      itemJSONArray.put(itemJSONObject);
    }
    localItemObject.put("channel_cates", itemJSONArray);
    localItemObject.put("lastUpdateTime", this.lastUpdateTime);
    return localItemObject;
  }
}
