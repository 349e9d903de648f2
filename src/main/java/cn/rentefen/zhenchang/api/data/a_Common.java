/*
 * Holds six lists of strings and an update stamp. There are two ways to fill them. fromServer
 * reads arrays of objects and keeps each object's "c_name" text. fromJson reads arrays of plain
 * strings, which is the shape toJson writes. A server response goes through fromServer, and a
 * stored copy from toJson goes back through fromJson. The two readers are not interchangeable.
 */
package cn.rentefen.zhenchang.api.data;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "a_Common")
public class a_Common extends Model {

  /**
   * Set from "lastUpdateTime" by either reader, and 0 when that key is missing.
   */
  public Long lastUpdateTime = 0L;

  public ArrayList<String> actor_kind = new ArrayList<>();

  public ArrayList<String> actor_group = new ArrayList<>();

  public ArrayList<String> actor_address = new ArrayList<>();

  public ArrayList<String> request_kind = new ArrayList<>();

  public ArrayList<String> request_type = new ArrayList<>();

  public ArrayList<String> search_keywords = new ArrayList<>();

  /**
   * Each of the six keys is handled on its own. A list is cleared and refilled only when its key
   * holds an array, so absent keys keep their old lists. For example, input with only
   * "request_kind": [{"c_name":"a"},{"c_name":"b"}] sets request_kind to ["a","b"] and leaves the
   * other five lists as they were.
   */
  public void fromServer(JSONObject jsonObject) throws JSONException {
    if (jsonObject != null) {
      JSONArray subItemArray = jsonObject.optJSONArray("actor_kind");
      if(subItemArray != null) {
        this.actor_kind.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          // optJSONObject returns null for an element that is not an object, and the next line
          // would then throw NullPointerException, so every element must be an object. An object
          // without "c_name" adds an empty string.
          JSONObject obj = subItemArray.optJSONObject(i);
          this.actor_kind.add(obj.optString("c_name"));
        }
      }

      subItemArray = jsonObject.optJSONArray("actor_group");
      if(subItemArray != null) {
        this.actor_group.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          JSONObject obj = subItemArray.optJSONObject(i);
          this.actor_group.add(obj.optString("c_name"));
        }
      }

      subItemArray = jsonObject.optJSONArray("actor_address");
      if(subItemArray != null) {
        this.actor_address.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          JSONObject obj = subItemArray.optJSONObject(i);
          this.actor_address.add(obj.optString("c_name"));
        }
      }

      subItemArray = jsonObject.optJSONArray("request_kind");
      if(subItemArray != null) {
        this.request_kind.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          JSONObject obj = subItemArray.optJSONObject(i);
          this.request_kind.add(obj.optString("c_name"));
        }
      }

      subItemArray = jsonObject.optJSONArray("request_type");
      if(subItemArray != null) {
        this.request_type.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          JSONObject obj = subItemArray.optJSONObject(i);
          this.request_type.add(obj.optString("c_name"));
        }
      }

      subItemArray = jsonObject.optJSONArray("search_keywords");
      if(subItemArray != null) {
        this.search_keywords.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          JSONObject obj = subItemArray.optJSONObject(i);
          this.search_keywords.add(obj.optString("c_name"));
        }
      }

      this.lastUpdateTime = jsonObject.optLong("lastUpdateTime");
    }
  }

  /**
   * Same per-key rule as fromServer, but each element is taken as text with optString. So
   * ["a","b"] gives ["a","b"], while an array of objects would give their JSON text rather than
   * "c_name" values.
   */
  public void fromJson(JSONObject jsonObject) throws JSONException {
    if (jsonObject != null) {
      JSONArray subItemArray = jsonObject.optJSONArray("actor_kind");
      if(subItemArray != null) {
        this.actor_kind.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          this.actor_kind.add(subItemArray.optString(i));
        }
      }

      subItemArray = jsonObject.optJSONArray("actor_group");
      if(subItemArray != null) {
        this.actor_group.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          this.actor_group.add(subItemArray.optString(i));
        }
      }

      subItemArray = jsonObject.optJSONArray("actor_address");
      if(subItemArray != null) {
        this.actor_address.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          this.actor_address.add(subItemArray.optString(i));
        }
      }

      subItemArray = jsonObject.optJSONArray("request_kind");
      if(subItemArray != null) {
        this.request_kind.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          this.request_kind.add(subItemArray.optString(i));
        }
      }

      subItemArray = jsonObject.optJSONArray("request_type");
      if(subItemArray != null) {
        this.request_type.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          this.request_type.add(subItemArray.optString(i));
        }
      }

      subItemArray = jsonObject.optJSONArray("search_keywords");
      if(subItemArray != null) {
        this.search_keywords.clear();
        for (int i = 0; i < subItemArray.length(); i++) {
          this.search_keywords.add(subItemArray.optString(i));
        }
      }

      this.lastUpdateTime = jsonObject.optLong("lastUpdateTime");
    }
  }

  /**
   * Every list is written, even when empty, as an array of plain strings. This is the shape
   * fromJson expects, not fromServer.
   */
  public JSONObject toJson() throws JSONException {
    JSONObject localItemObject = new JSONObject();

    JSONArray     itemJSONArray  = new JSONArray();
    for(int i = 0; i < this.actor_kind.size(); i++) {
      itemJSONArray.put(this.actor_kind.get(i));
    }
    localItemObject.put("actor_kind", itemJSONArray);

    itemJSONArray = new JSONArray();
    for(int i = 0; i < this.actor_group.size(); i++) {
      itemJSONArray.put(this.actor_group.get(i));
    }
    localItemObject.put("actor_group", itemJSONArray);

    itemJSONArray = new JSONArray();
    for(int i = 0; i < this.actor_address.size(); i++) {
      itemJSONArray.put(this.actor_address.get(i));
    }
    localItemObject.put("actor_address", itemJSONArray);

    itemJSONArray = new JSONArray();
    for(int i = 0; i < this.request_kind.size(); i++) {
      itemJSONArray.put(this.request_kind.get(i));
    }
    localItemObject.put("request_kind", itemJSONArray);

    itemJSONArray = new JSONArray();
    for(int i = 0; i < this.request_type.size(); i++) {
      itemJSONArray.put(this.request_type.get(i));
    }
    localItemObject.put("request_type", itemJSONArray);

    itemJSONArray = new JSONArray();
    for(int i = 0; i < this.search_keywords.size(); i++) {
      itemJSONArray.put(this.search_keywords.get(i));
    }
    localItemObject.put("search_keywords", itemJSONArray);

    localItemObject.put("lastUpdateTime", this.lastUpdateTime);
    return localItemObject;
  }
}
