/*
 * Holds only the paging parameters of an advertisement list request and leaves their JSON form to
 * PAGINATION, nested under the key pagination.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.PAGINATION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="adverListRequest")

public class adverListRequest extends Model{

    @Column(name = "pagination")
    public PAGINATION pagination;

    public  adverListRequest() {
    }

    public  void fromJson(JSONObject jsonObject) throws JSONException
    {
        if ( jsonObject != null ) {
            // Created even when the pagination key is absent, in which case PAGINATION.fromJson
            // receives the null returned by optJSONObject.
            PAGINATION subItem = new PAGINATION();
            subItem.fromJson(jsonObject.optJSONObject("pagination"));
            this.pagination = subItem;
        }
    }

    public  JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        // With pagination null the result is an empty JSON object.
        if ( pagination != null) {
            localItemObject.put("pagination", pagination.toJson());
        }
        return localItemObject;
    }

}
