/*
 * Has no fields of its own: fromJson reads nothing and toJson returns an empty JSON object on
 * every call, so the request carries no parameters.
 */
package cn.rentefen.zhenchang.api;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "channelCateRequest")
public class channelCateRequest extends Model{
	
	public void fromJson(JSONObject localJSONObject) throws JSONException{
		if(localJSONObject !=null){
			
		}
	}
	
	@Override
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		
		return localItemObject;
	}
}
