/*
 * Parses a channel reply in which status and paginated sit at the top level, while music_list and
 * channel_info sit inside a nested "data" object. fromJson sets the last three only when "data" is
 * present. toJson rebuilds the same layout and always emits a "data" object, even when it holds no
 * channel_info.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.api.data.CHANNEL;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.protocol.PAGINATED;
import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "channelInfoResponse")
public class channelInfoResponse extends Model{
	@Column(name = "status")
	public STATUS status;
	public ArrayList<MUSIC> music_list = new ArrayList<MUSIC>();
	@Column(name = "channel_info")
	public CHANNEL channel_info;
	@Column(name = "paginated")
	public PAGINATED paginated;
	
	public void fromJson(JSONObject localJSONObject) throws JSONException{
		if(localJSONObject !=null){
			STATUS status = new STATUS();
			status.fromJson(localJSONObject.optJSONObject("status"));
			this.status = status;
			
			JSONObject dataObject = localJSONObject.optJSONObject("data");
			// Without a "data" object only status is set, and paginated stays unset too, even if
			// the reply has a top-level "paginated".
			if(dataObject != null){
				JSONArray subItemArray = dataObject.optJSONArray("music_list");
				
				if(subItemArray !=null){
					for(int i=0;i<subItemArray.length();i++){
					JSONObject subItemObject = subItemArray.getJSONObject(i);
					MUSIC subItem = new MUSIC();
					subItem.fromJson(subItemObject);
					
					music_list.add(subItem);
					}
				}
				
				CHANNEL channel = new CHANNEL();
				channel.fromJson(dataObject.optJSONObject("channel_info"));
				channel_info = channel;
				PAGINATED paginated = new PAGINATED();
				// paginated is read from the outer object, not from dataObject, which matches
				// where toJson writes it.
				paginated.fromJson(localJSONObject.optJSONObject("paginated"));
				this.paginated = paginated;
			}
		}
	}
	
	@Override
	public JSONObject toJson() throws JSONException{
		
		JSONObject localItemObject = new JSONObject();
		if (null != status)
		    localItemObject.put("status", status.toJson());
		
		// For example, two songs and no channel_info give a "data" object holding only a
		// two-element "music_list" array.
		JSONObject dataObject = new JSONObject();
		
		JSONArray itemJSONArray = new JSONArray();
		for(int i=0;i<music_list.size();i++){
			MUSIC itemData = music_list.get(i);
			JSONObject itemJSONObject = itemData.toJson();
			itemJSONArray.put(itemJSONObject);
		}
		dataObject.put("music_list", itemJSONArray);
		
		if(null != channel_info)
			dataObject.put("channel_info", channel_info.toJson());
		
		localItemObject.put("data", dataObject);
		
		if (null != paginated)
		    localItemObject.put("paginated", paginated.toJson());
		
		return localItemObject;
	}
}
