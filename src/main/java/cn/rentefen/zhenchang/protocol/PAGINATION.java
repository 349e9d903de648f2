/*
 * The page request sent to the server, held as a table-mapped model and converted to and from JSON
 * with page and count keys.
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requested page: page number from 1 and rows per page.
 */
@Table(name = "PAGINATION")
public class PAGINATION extends Model {

    /**
     * These defaults request the first page of ten rows when nothing else is set.
     */
    @Column(name = "page")
    public int page = 1;

    @Column(name = "count")
    public int count = 10;

    public PAGINATION() {
        super();
    }

    public void fromJson(JSONObject subItemObject) throws JSONException {
    	if(null == subItemObject) {
    		return;
    	}

    	// Unlike the field defaults, fromJson sets a missing page or count to 0, not 1 or 10.
    	this.page = subItemObject.optInt("page");
    	this.count = subItemObject.optInt("count");
    }

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("page", this.page);
		localItemObject.put("count", this.count);
        return localItemObject;
    }
}
