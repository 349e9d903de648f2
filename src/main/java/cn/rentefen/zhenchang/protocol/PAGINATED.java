/*
 * Paging details of a server reply, mapped to a table and converted to and from JSON under keys
 * equal to the field names.
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging of a reply: total rows, rows in this page, and more (0 = last page).
 */
@Table(name = "PAGINATED")
public class PAGINATED extends Model {

    @Column(name = "total")
    public int total;

    @Column(name = "count")
    public int count;

    @Column(name = "more")
    public int more;

    public PAGINATED() {
        super();
    }

    public void fromJson(JSONObject subItemObject) throws JSONException {
    	if(null == subItemObject) {
    		return;
    	}

    	// Missing keys become 0, so a reply without a more key reads as the last page; a null
    	// object changes nothing.
    	this.total = subItemObject.optInt("total");
    	this.count = subItemObject.optInt("count");
    	this.more = subItemObject.optInt("more");
    }

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		// All three numbers are always written, zeros included.
		localItemObject.put("total", this.total);
		localItemObject.put("count", this.count);
		localItemObject.put("more", this.more);
        return localItemObject;
    }
}
