/*
 * Holds just a STATUS parsed from the reply's "status" object and written back by toJson when set;
 * no other reply content is kept.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "checkidCodeResponse")
public class checkidCodeResponse extends Model{
	@Column(name = "status")
	public STATUS status;
	
	public void fromJson(JSONObject localJSONObject) throws JSONException{
		if(localJSONObject !=null){
			// A null input leaves status untouched; otherwise a new STATUS replaces it and
			// receives null if the key is absent.
			STATUS status = new STATUS();
			status.fromJson(localJSONObject.optJSONObject("status"));
			this.status = status;
		}
	}
	@Override
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		
		if(null != status)
			localItemObject.put("status", status.toJson());
		
		return localItemObject;
	}
}
