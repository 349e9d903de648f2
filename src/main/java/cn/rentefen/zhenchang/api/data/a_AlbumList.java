/*
 * Holds one page of ALBUM entries, its paging data and an update stamp. fromJson replaces the list
 * from "album_list", and toJson writes the same keys back, so the two round-trip through each
 * ALBUM's own JSON methods.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PAGINATED;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "a_AlbumList")
public class a_AlbumList extends Model {

  public Long lastUpdateTime = 0L;

  public PAGINATED paginated = new PAGINATED();

  public ArrayList<ALBUM> album_list = new ArrayList<>();

  /**
   * The list is rebuilt only when "album_list" is an array, and each element must be an object or
   * getJSONObject throws. Paging data and the stamp are replaced on every non-null call, so a
   * missing "paginated" key still swaps in a fresh PAGINATED.
   */
  public void fromJson(JSONObject jsonObject) throws JSONException {
    if (jsonObject != null) {
      JSONArray subItemArray = jsonObject.optJSONArray("album_list");
      if(subItemArray != null) {
        this.album_list.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          JSONObject subItemObject = subItemArray.getJSONObject(i);
          ALBUM subItem = new ALBUM();
          subItem.fromJson(subItemObject);
          this.album_list.add(subItem);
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
    for(int i = 0; i < this.album_list.size(); i++) {
      ALBUM itemData = this.album_list.get(i);
      JSONObject itemJSONObject = itemData.toJson();
      itemJSONArray.put(itemJSONObject);
    }
    localItemObject.put("album_list", itemJSONArray);

    // The null check matters only if a caller sets paginated to null, since fromJson always
    // assigns a new one.
    if(this.paginated != null) {
      localItemObject.put("paginated", this.paginated.toJson());
    }
    localItemObject.put("lastUpdateTime", this.lastUpdateTime);
    return localItemObject;
  }
}
