/*
 * Reads and writes the reply to an advertisement detail request, where name and content are nested
 * in a data object beside a top-level status. fromJson flattens data into two string fields, and
 * toJson rebuilds the same nesting from them.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="adverInfoResponse")

public class adverInfoResponse extends Model{

    @Column(name = "status")
    public STATUS status;

    @Column(name = "adver_name")
    public String adver_name;

    @Column(name = "adver_content")
    public String adver_content;

    public  adverInfoResponse() {
    }

    public  void fromJson(JSONObject jsonObject) throws JSONException
    {
        if ( jsonObject != null ) {
            STATUS subItem = new STATUS();
            subItem.fromJson(jsonObject.optJSONObject("status"));
            this.status = subItem;
            // Without a data object both strings keep their previous values. With one, any missing
            // key becomes an empty string via optString.
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                this.adver_name = dataObject.optString("adver_name");
                this.adver_content = dataObject.optString("adver_content");
            }
        }
    }

    public  JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        if ( status != null) {
            localItemObject.put("status", status.toJson());
        }
        // The data object is always written, even when both fields are null. In that case it is
        // empty, because put drops null values.
        JSONObject dataObject = new JSONObject();
        dataObject.put("adver_name", this.adver_name);
        dataObject.put("adver_content", this.adver_content);
        localItemObject.put("data", dataObject);
        return localItemObject;
    }

}
