/*
 * A search condition holding a single keyword. The model library maps it to a table, and it is
 * copied to and from a JSON object under the same key.
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search condition.
 */
@Table(name = "FILTER")
public class FILTER extends Model {

    @Column(name = "keyword")
    public String keyword;

    public FILTER() {
        super();
    }

    public void fromJson(JSONObject subItemObject) throws JSONException {
    	if(null == subItemObject) {
    		return;
    	}

    	// optString yields an empty string, not null, when the key is absent; a null object leaves
    	// the keyword unchanged.
    	this.keyword = subItemObject.optString("keyword");
    }

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("keyword", this.keyword);
        return localItemObject;
    }
}
