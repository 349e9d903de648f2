/*
 * Holds a channel_id and a PAGINATION for a channel query, read from and written to JSON.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.PAGINATION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "channelInfoRequest")
public class channelInfoRequest extends Model{
	@Column(name = "channel_id")
	public String channel_id;
	@Column(name = "pagination")
	public PAGINATION pagination;
	
	public void fromJson(JSONObject localJSONObject) throws JSONException{
		if(localJSONObject !=null){
			// A missing channel_id becomes an empty string, while a new PAGINATION is built even
			// when "pagination" is absent.
			channel_id = localJSONObject.optString("channel_id");
			PAGINATION pagination = new PAGINATION();
		    pagination.fromJson(localJSONObject.optJSONObject("pagination"));
		    this.pagination = pagination;
			
		}
	}
	
	@Override
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		
		localItemObject.put("channel_id", channel_id);
		// pagination is emitted only when set; channel_id is written unless it is null.
		if(null != pagination)
			localItemObject.put("pagination", pagination.toJson());
		return localItemObject;
	}
}
