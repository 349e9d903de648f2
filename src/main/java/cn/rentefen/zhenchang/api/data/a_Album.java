/*
 * Holds one album with its track list, paging data and an update stamp, read from JSON and written
 * back to JSON. fromServer handles paged responses: it rebuilds the album on the first page and
 * appends tracks on later pages. fromJson and toJson form a pair that restores and stores the
 * whole object through ALBUM's and PAGINATED's own JSON methods.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PAGINATED;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "a_Album")
public class a_Album extends Model {

  /**
   * Taken from the "lastUpdateTime" key on each parse; a missing key gives 0.
   */
  public Long lastUpdateTime = 0L;

  public PAGINATED paginated = new PAGINATED();

  public ALBUM album_info = new ALBUM();

  /**
   * bFirst is unboxed, so it must not be null. With bFirst true, album_info is replaced and its
   * track list is emptied before the page's tracks are added. With false, tracks are appended, so
   * two pages of 10 leave 20. Without a "music_list" array, album_info stays unchanged.
   */
  public void fromServer(JSONObject jsonObject, Boolean bFirst) throws JSONException {
    if (jsonObject != null) {
      JSONArray subItemArray = jsonObject.optJSONArray("music_list");
      if(subItemArray != null) {
        //简介数据只保存在第一次请求中
        if (bFirst) {
          ALBUM album_info = new ALBUM();
          album_info.fromJson(jsonObject.optJSONObject("album_info"));
          this.album_info = album_info;

          this.album_info.music_list.clear();
        }
        for (int i = 0; i < subItemArray.length(); i++) {
          JSONObject subItemObject = subItemArray.getJSONObject(i);
          MUSIC subItem = new MUSIC();
          subItem.fromJson(subItemObject);
          this.album_info.music_list.add(subItem);
        }
      }

      // Replaced on every call, even when the "paginated" key is absent.
      PAGINATED paginated = new PAGINATED();
      paginated.fromJson(jsonObject.optJSONObject("paginated"));
      this.paginated = paginated;

      this.lastUpdateTime = jsonObject.optLong("lastUpdateTime");
    }
  }

  public void fromJson(JSONObject jsonObject) throws JSONException {
    if (jsonObject != null) {
      ALBUM album_info = new ALBUM();
      album_info.fromJson(jsonObject.optJSONObject("album_info"));
      this.album_info = album_info;

      PAGINATED paginated = new PAGINATED();
      paginated.fromJson(jsonObject.optJSONObject("paginated"));
      this.paginated = paginated;

      this.lastUpdateTime = jsonObject.optLong("lastUpdateTime");
    }
  }

  /**
   * The keys match those fromJson reads, so the result can restore an equal object.
   */
  public JSONObject toJson() throws JSONException {
    JSONObject localItemObject = new JSONObject();
    if(this.album_info != null) {
      localItemObject.put("album_info", this.album_info.toJson());
    }
    if(this.paginated != null) {
      localItemObject.put("paginated", this.paginated.toJson());
    }
    localItemObject.put("lastUpdateTime", this.lastUpdateTime);
    return localItemObject;
  }
}
