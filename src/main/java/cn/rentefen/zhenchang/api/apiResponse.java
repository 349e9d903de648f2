/*
 * Holds only a STATUS block, read from and written to JSON; fromJson sets the field and toJson
 * emits it under "status" only when it is set.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "apiResponse")
public class apiResponse extends Model{
	@Column(name = "status")
    public STATUS status;
    
    public apiResponse() {
	super();
    }
    
    public void fromJson(JSONObject localJSONObject) throws JSONException {
    	
	if (null != localJSONObject) {
	    
	    // A new STATUS replaces the old one even when "status" is absent, in which case
	    // optJSONObject yields null and that null is passed to STATUS.fromJson.
	    STATUS status = new STATUS();
	    status.fromJson(localJSONObject.optJSONObject("status"));
	    this.status = status;
	}
	
    }
    
    public JSONObject toJson() throws JSONException {
	JSONObject localItemObject = new JSONObject();
	
	if (null != status)
	    localItemObject.put("status", status.toJson());
	
	return localItemObject;
    }
}
