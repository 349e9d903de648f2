/*
 * Parses a reply with a STATUS block and an integer data field, and writes both back to JSON.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="collectProcResponse")
public class collectDelResponse extends Model{
	@Column(name = "status")
	public STATUS status;
    @Column(name = "data")
    public int data;
    
    public collectDelResponse(){
    	super();
    }
    
    public void fromJson(JSONObject localJSONObject) throws JSONException{
    	if(localJSONObject != null){
    		STATUS status = new STATUS();
    		status.fromJson(localJSONObject.optJSONObject("status"));
    		this.status = status;
    		
    		// Unlike the optional reads elsewhere, getInt throws JSONException when "data" is
    		// missing or not numeric, and by then status has already been replaced.
    		data = localJSONObject.getInt("data");
    	}
    }
    
    @Override
    public JSONObject toJson() throws JSONException {
    	JSONObject localItemObject = new JSONObject();
    	
    	if(null != status)
    		localItemObject.put("status", status.toJson());
    	
    	// data is a primitive, so it is always written, as 0 if it was never parsed.
    	localItemObject.put("data", data);
    	
		return localItemObject;
	}
}
