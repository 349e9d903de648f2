/*
 * Holds the search parameters of an actor list query (kind, keyword and paging) and converts them
 * to and from a flat JSON object whose keys match the field names. The paging part is handed to
 * PAGINATION, whose own fromJson and toJson handle its nested object.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.PAGINATION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="actorListRequest")

public class actorListRequest extends Model{

    @Column(name = "kind")
    public String kind;

    @Column(name = "keyword")
    public String keyword;

    @Column(name = "pagination")
    public PAGINATION pagination;

    public  actorListRequest() {
    }

    /**
     * A null argument leaves every field unchanged. A missing kind or keyword becomes an empty
     * string through optString. A PAGINATION is created even when the key is absent; it then
     * receives the null that optJSONObject returns.
     */
    public  void fromJson(JSONObject jsonObject) throws JSONException
    {
        if ( jsonObject != null ) {
            this.kind = jsonObject.optString("kind");
            this.keyword = jsonObject.optString("keyword");
            PAGINATION subItem = new PAGINATION();
            subItem.fromJson(jsonObject.optJSONObject("pagination"));
            this.pagination = subItem;
        }
    }

    /**
     * A null kind or keyword is left out of the result, because JSONObject.put removes the key for
     * a null value. Pagination is added only when it has been set.
     */
    public  JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("kind", this.kind);
        localItemObject.put("keyword", this.keyword);
        if ( pagination != null) {
            localItemObject.put("pagination", pagination.toJson());
        }
        return localItemObject;
    }

}
