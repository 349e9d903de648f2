/*
 * Wraps the identifier of one advertisement for a detail request and converts it to and from a
 * JSON object under the key adver_id.
 */
package cn.rentefen.zhenchang.api;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="adverInfoRequest")

public class adverInfoRequest extends Model{

    @Column(name = "adver_id")
    public String adver_id;

    public  adverInfoRequest() {
    }

    public  void fromJson(JSONObject jsonObject) throws JSONException
    {
        if ( jsonObject != null ) {
            // A missing key gives an empty string through optString, not null.
            this.adver_id = jsonObject.optString("adver_id");
        }
    }

    public  JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        // A null adver_id is omitted from the output, since JSONObject.put removes the key for a
        // null value.
        localItemObject.put("adver_id", this.adver_id);
        return localItemObject;
    }

}
