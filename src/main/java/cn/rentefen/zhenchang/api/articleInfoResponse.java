/*
 * Parses an article reply into a STATUS block and a data string, and rebuilds the same two keys in
 * toJson.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "articleInfoResponse")
public class articleInfoResponse extends Model{
	@Column(name = "status")
    public STATUS status;
	@Column(name = "data")
	public String data;

	public void fromJson(JSONObject localJSONObject) throws JSONException{
		if(localJSONObject !=null){
			STATUS status = new STATUS();
			status.fromJson(localJSONObject.optJSONObject("status"));
			this.status = status;
			
			// data is read as text: optString converts a non-string value to its string form and
			// turns a missing key into an empty string.
			data = localJSONObject.optString("data");
		}
	}
	
	@Override
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		
		// status is left out when unset, while data is written unless it is null.
		if(null != status)
			localItemObject.put("status", status.toJson());
		
		localItemObject.put("data", data);
		return localItemObject;
	}
}
