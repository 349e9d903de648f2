/*
 * Parses and produces the reply listing album categories: a status object plus a top-level data
 * array whose elements each become an ALBUM_CATE. Unlike the actor and advertisement list replies
 * it has no paging part. The same two keys are read by fromJson and written by toJson.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.api.data.ALBUM_CATE;
import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name="albumCateResponse")

public class albumCateResponse extends Model{

    @Column(name = "status")
    public STATUS status;

    /**
     * Filled only by fromJson and not annotated as a Column. It starts empty so toJson can loop
     * over it directly.
     */
    public ArrayList<ALBUM_CATE> album_cates = new ArrayList<ALBUM_CATE>();

    public  albumCateResponse() {
    }

    public  void fromJson(JSONObject jsonObject) throws JSONException
    {
        if ( jsonObject != null ) {
            STATUS subItem = new STATUS();
            subItem.fromJson(jsonObject.optJSONObject("status"));
            this.status = subItem;
            JSONObject localItemObject = null;
            // A missing or non-array data value leaves the list untouched. A non-object element
            // makes getJSONObject throw JSONException, leaving status set and the list partly
            // filled.
            JSONArray localItemArray1 = jsonObject.optJSONArray("data");
            if (localItemArray1 != null) {
                for ( int i = 0; i < localItemArray1.length(); i++ ) {
                    localItemObject = localItemArray1.getJSONObject(i);
                    ALBUM_CATE subItem1 = new ALBUM_CATE();
                    subItem1.fromJson(localItemObject);
                    // Appends instead of replacing, so a second fromJson call adds its categories
                    // after the first call's.
                    album_cates.add(subItem1);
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
        for ( int k = 0; k < album_cates.size(); k++ ) {
            ALBUM_CATE subItem2 = album_cates.get(k);
            JSONObject localItemObject2 = subItem2.toJson();
            itemJSONArray1.put(localItemObject2);
        }
        // Always written, as an empty array when album_cates is empty. Status is omitted when
        // null.
        localItemObject.put("data", itemJSONArray1);
        return localItemObject;
    }

}
