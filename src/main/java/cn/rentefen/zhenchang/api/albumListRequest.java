/*
 * Collects the filters of an album list request (category, bell flag, actor, keyword) plus paging.
 * It maps them one-to-one onto JSON keys of the same names, with PAGINATION handling its own
 * nested object.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.PAGINATION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="albumListRequest")

public class albumListRequest extends Model{

    @Column(name = "cat_id")
    public String cat_id;

    @Column(name = "is_bell")
    public int is_bell; //0不要铃声 1要铃声

    public static final int BELL_NO = 0; //0不要铃声
    public static final int BELL_YES = 1; //1要铃声

    @Column(name = "actor_id")
    public String actor_id;

    @Column(name = "keyword")
    public String keyword;

    @Column(name = "pagination")
    public PAGINATION pagination;

    public  albumListRequest() {
    }

    public  void fromJson(JSONObject jsonObject) throws JSONException
    {
        if ( jsonObject != null ) {
            this.cat_id = jsonObject.optString("cat_id");
            // optInt gives 0 when is_bell is missing or not numeric, so an absent flag reads as
            // BELL_NO. The three strings become empty strings when missing.
            this.is_bell = jsonObject.optInt("is_bell");
            this.actor_id = jsonObject.optString("actor_id");
            this.keyword = jsonObject.optString("keyword");
            // Created even without a pagination key; PAGINATION.fromJson then receives null.
            PAGINATION subItem = new PAGINATION();
            subItem.fromJson(jsonObject.optJSONObject("pagination"));
            this.pagination = subItem;
        }
    }

    public  JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("cat_id", this.cat_id);
        // is_bell is a primitive and is always written; a fresh request, for example, sends
        // "is_bell": 0. The string fields are dropped from the output while they are null.
        localItemObject.put("is_bell", this.is_bell);
        localItemObject.put("actor_id", this.actor_id);
        localItemObject.put("keyword", this.keyword);
        if ( pagination != null) {
            localItemObject.put("pagination", pagination.toJson());
        }
        return localItemObject;
    }

}
