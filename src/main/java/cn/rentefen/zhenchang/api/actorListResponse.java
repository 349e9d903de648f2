/*
 * Decodes and encodes the reply to an actor list query: a status object, an array of ACTOR entries
 * under the key data, and paging details under paginated. Each nested part is converted by its own
 * type's fromJson or toJson. This class only decides where each part sits in the JSON, so toJson
 * writes the same keys that fromJson reads.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.api.data.ACTOR;
import cn.rentefen.zhenchang.protocol.PAGINATED;
import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name="actorListResponse")

public class actorListResponse extends Model{

    @Column(name = "status")
    public STATUS status;

    /**
     * Filled only by fromJson and, unlike the other fields, carries no Column annotation. It
     * starts as an empty list, so toJson can iterate it without a null check.
     */
    public ArrayList<ACTOR> actor_list = new ArrayList<ACTOR>();

    @Column(name = "paginated")
    public PAGINATED paginated;

    public  actorListResponse() {
    }

    public  void fromJson(JSONObject jsonObject) throws JSONException
    {
        if ( jsonObject != null ) {
            STATUS subItem = new STATUS();
            subItem.fromJson(jsonObject.optJSONObject("status"));
            this.status = subItem;
            JSONObject localItemObject = null;
            // A missing or non-array data value gives null and leaves the list untouched. Each
            // element must be a JSON object, otherwise getJSONObject throws JSONException and
            // parsing stops partway, with status already assigned.
            JSONArray localItemArray1 = jsonObject.optJSONArray("data");
            if (localItemArray1 != null) {
                for ( int i = 0; i < localItemArray1.length(); i++ ) {
                    localItemObject = localItemArray1.getJSONObject(i);
                    ACTOR subItem2 = new ACTOR();
                    subItem2.fromJson(localItemObject);
                    // Entries are appended rather than replaced. Calling fromJson twice on one
                    // instance therefore leaves both replies' actors in actor_list.
                    actor_list.add(subItem2);
                }
            }
            // PAGINATED is built even when paginated is absent, in which case its fromJson
            // receives null from optJSONObject.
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
        for ( int k = 0; k < actor_list.size(); k++ ) {
            ACTOR subItem3 = actor_list.get(k);
            JSONObject localItemObject2 = subItem3.toJson();
            itemJSONArray1.put(localItemObject2);
        }
        // The data key is always written, as an empty array when actor_list is empty. Status and
        // paginated are omitted when null.
        localItemObject.put("data", itemJSONArray1);
        if ( paginated != null) {
            localItemObject.put("paginated", paginated.toJson());
        }
        return localItemObject;
    }

}
