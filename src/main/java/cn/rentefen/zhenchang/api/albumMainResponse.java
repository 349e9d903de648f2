/*
 * Parses and produces a reply made of a status object and a top-level data array whose elements
 * each become an ALBUM_MAIN. There is no paging part. fromJson and toJson use the same two keys,
 * and each nested type converts itself.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.api.data.ALBUM_MAIN;
import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name="albumMainResponse")

public class albumMainResponse extends Model{

    @Column(name = "status")
    public STATUS status;

    /**
     * Filled only by fromJson and not annotated as a Column. It starts empty so toJson can iterate
     * it without checking for null.
     */
    public ArrayList<ALBUM_MAIN> album_mains = new ArrayList<ALBUM_MAIN>();

    public  albumMainResponse() {
    }

    public  void fromJson(JSONObject jsonObject) throws JSONException
    {
        if ( jsonObject != null ) {
            STATUS subItem = new STATUS();
            subItem.fromJson(jsonObject.optJSONObject("status"));
            this.status = subItem;
            JSONObject localItemObject = null;
            // A missing or non-array data value leaves the list unchanged. A non-object element
            // makes getJSONObject throw JSONException after status is already assigned.
            JSONArray localItemArray1 = jsonObject.optJSONArray("data");
            if (localItemArray1 != null) {
                for ( int i = 0; i < localItemArray1.length(); i++ ) {
                    localItemObject = localItemArray1.getJSONObject(i);
                    ALBUM_MAIN subItem1 = new ALBUM_MAIN();
                    subItem1.fromJson(localItemObject);
                    // Appended, not replaced, so parsing twice into one instance keeps both sets
                    // of entries.
                    this.album_mains.add(subItem1);
                }
            }
        }
    }

    public  JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        if ( status != null) {
            localItemObject.put("status", status.toJson());
        }
        JSONArray itemJSONArray1 = new JSONArray();
        for ( int k = 0; k < album_mains.size(); k++ ) {
            ALBUM_MAIN subItem2 = this.album_mains.get(k);
            JSONObject localItemObject2 = subItem2.toJson();
            itemJSONArray1.put(localItemObject2);
        }
        // Data is always written, as an empty array when album_mains is empty. Status is left out
        // when null.
        localItemObject.put("data", itemJSONArray1);
        return localItemObject;
    }

}
