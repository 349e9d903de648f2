/*
 * Parses a reply with a STATUS block, a top-level "data" array of MUSIC items and a "paginated"
 * object, and writes the same keys back. Unlike the channel reply, the song list sits directly
 * under "data" rather than inside a nested object.
 */
package cn.rentefen.zhenchang.api;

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

@Table(name = "collectMusicResponse")
public class collectMusicResponse extends Model{
	@Column(name = "status")
	public STATUS status;
	public ArrayList<MUSIC> music_list = new ArrayList<MUSIC>();
	@Column(name = "paginated")
	public PAGINATED paginated;
	
	public void fromJson(JSONObject localJSONObject) throws JSONException{
		if(localJSONObject != null){
			STATUS status = new STATUS();
			status.fromJson(localJSONObject.optJSONObject("status"));
			this.status = status;
			
			JSONArray subItemArray = localJSONObject.optJSONArray("data");
			
			// If "data" is missing or not an array, the list is left as it was, but paginated is
			// still parsed.
			if(subItemArray!=null){
				for(int i=0;i<subItemArray.length();i++){
					JSONObject subItemObject = subItemArray.getJSONObject(i);
					MUSIC subItem = new MUSIC();
					subItem.fromJson(subItemObject);
					
					music_list.add(subItem);
				}
			}
			
			PAGINATED paginated =new PAGINATED();
			paginated.fromJson(localJSONObject.optJSONObject("paginated"));
			this.paginated = paginated;
		}
	}
	
	@Override
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		JSONArray itemJSONArray = new JSONArray();
		
		if(null != status)
			localItemObject.put("status", status.toJson());
		
		for(int i=0;i<music_list.size();i++){
			MUSIC itemData = music_list.get(i);
			JSONObject itemJSONObject = itemData.toJson();
			itemJSONArray.put(itemJSONObject);
		}
		// An empty list still yields an empty "data" array, so the key is always present in the
		// output.
		localItemObject.put("data", itemJSONArray);
		
		if (null != paginated)
		    localItemObject.put("paginated", paginated.toJson());
		
		return localItemObject;
	}
}
