/*
 * Holds cat_id and a PAGINATION for a channel list query, with JSON read and written under the
 * keys cat_id and pagination.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.PAGINATION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "channelListRequest")
public class channelListRequest extends Model{
	@Column(name = "cat_id")
	public String cat_id;
	@Column(name = "pagination")
    public PAGINATION pagination;
    
    public channelListRequest() {
	super();
    }
    
    public void fromJson(JSONObject localJSONObject) throws JSONException {
		if (null != localJSONObject) {
		    
		    // cat_id comes back as an empty string if the key is missing; the PAGINATION is
		    // rebuilt from "pagination", or from null when that key is absent.
		    cat_id = localJSONObject.optString("cat_id");
		    PAGINATION pagination = new PAGINATION();
		    pagination.fromJson(localJSONObject.optJSONObject("pagination"));
		    this.pagination = pagination;
		}
    }
    
    @Override
    public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("cat_id", cat_id);
		// Only a set pagination is written, so a request with no paging settings serializes just
		// cat_id.
		if (null != pagination)
		    localItemObject.put("pagination", pagination.toJson());
		
		return localItemObject;
    }
}
