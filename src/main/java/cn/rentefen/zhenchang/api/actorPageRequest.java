/*
 * Carries a single keyword and maps it to and from a JSON object with one key of the same name.
 * The Table annotation names it mainPageRequest rather than after the class.
 */
package cn.rentefen.zhenchang.api;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="mainPageRequest")

public class actorPageRequest extends Model{

    @Column(name = "keyword")
    public String keyword;

    public  actorPageRequest() {
    }

    public  void fromJson(JSONObject jsonObject) throws JSONException
    {
        if ( jsonObject != null ) {
            // A missing keyword becomes an empty string through optString. A null argument keeps
            // the previous value.
            this.keyword = jsonObject.optString("keyword");
        }
    }

    public  JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("keyword", this.keyword);
        return localItemObject;
    }

}
