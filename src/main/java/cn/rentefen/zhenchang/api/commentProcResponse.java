/*
 * Holds the reply to a comment call as a single STATUS. fromJson reads it from the "status" key,
 * and toJson writes it back under that key when it is set.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="commentProcResponse")
public class commentProcResponse extends Model {
    @Column(name="status")
	public STATUS status;
	
    /**
     * A null argument leaves status as it was. Otherwise status is always replaced by a new
     * STATUS, even when the key is missing.
     */
    public void fromJson(JSONObject itemObject) throws JSONException {
		if (itemObject != null) {
			this.status = new STATUS();
			this.status.fromJson(itemObject.optJSONObject("status"));
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		
		if(status!=null)localItemObject.put("status", status.toJson());
		
		return localItemObject;
	}
}
