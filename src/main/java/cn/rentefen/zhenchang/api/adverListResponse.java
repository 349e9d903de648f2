/*
 * Decodes and encodes the reply to an advertisement list request: a top-level status, a data array
 * whose elements each become an ADVER, and paging details under paginated. The nested types do
 * their own conversion, so this class only places each part at the key that the other method reads
 * back.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.api.data.ADVER;
import cn.rentefen.zhenchang.protocol.PAGINATED;
import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name="adverListResponse")

public class adverListResponse extends Model{

    @Column(name = "status")
    public STATUS status;

    /**
     * Populated only by fromJson and, unlike status and paginated, not annotated as a Column. It
     * starts empty so the loop in toJson needs no null check.
     */
    public ArrayList<ADVER> adver_list = new ArrayList<ADVER>();

    @Column(name = "paginated")
    public PAGINATED paginated;

    public  adverListResponse() {
    }

    public  void fromJson(JSONObject jsonObject) throws JSONException
    {
        if ( jsonObject != null ) {
            STATUS subItem = new STATUS();
            subItem.fromJson(jsonObject.optJSONObject("status"));
            this.status = subItem;
            JSONObject localItemObject = null;
            // A missing or non-array data value leaves the list as it is. A non-object element
            // makes getJSONObject throw JSONException after status has already been set.
            JSONArray localItemArray1 = jsonObject.optJSONArray("data");
            if (localItemArray1 != null) {
                for ( int i = 0; i < localItemArray1.length(); i++ ) {
                    localItemObject = localItemArray1.getJSONObject(i);
                    ADVER subItem2 = new ADVER();
                    subItem2.fromJson(localItemObject);
                    // Each call appends to the existing list, so parsing two replies into one
                    // instance combines their advertisements.
                    adver_list.add(subItem2);
                }
            }
            PAGINATED subItem1 = new PAGINATED();
            subItem1.fromJson(jsonObject.optJSONObject("paginated"));
            this.paginated = subItem1;
        }
    }

    public  JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        if ( status != null) {
            localItemObject.put("status", status.toJson());
        }
        JSONArray itemJSONArray1 = new JSONArray();
        for ( int k = 0; k < adver_list.size(); k++ ) {
            ADVER subItem3 = adver_list.get(k);
            JSONObject localItemObject2 = subItem3.toJson();
            itemJSONArray1.put(localItemObject2);
        }
        // Data is always present in the output, as an empty array when there are no
        // advertisements. Status and paginated appear only when non-null.
        localItemObject.put("data", itemJSONArray1);
        if ( paginated != null) {
            localItemObject.put("paginated", paginated.toJson());
        }
        return localItemObject;
    }

}
