/*
 * Parses a music list reply into STATUS and PAGINATED from the top level and a list of MUSIC built
 * from the "data" array. toJson writes the same layout back.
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

@Table(name="musicListResponse")
public class musicListResponse extends Model {
    @Column(name="status")
	public STATUS status;
	
	/**
	 * Appended to by fromJson and never cleared, so repeated parses into one instance accumulate
	 * tracks.
	 */
	public ArrayList<MUSIC> music_list = new ArrayList<MUSIC>();
	
    @Column(name="paginated")
	public PAGINATED paginated; // 分页结构体
	
    public void fromJson(JSONObject itemObject) throws JSONException {
		if (itemObject != null) {
			this.status = new STATUS();
			this.status.fromJson(itemObject.optJSONObject("status"));
			
			// Here "data" is the track array itself, not an object that wraps lists. A missing or
			// non-array "data" leaves music_list unchanged.
			JSONArray subItemArray = itemObject.optJSONArray("data");
			if(subItemArray!=null){
				for(int i=0; i<subItemArray.length(); i++){
					// getJSONObject throws JSONException for a non-object element, ending the
					// parse with earlier tracks already added.
					JSONObject subItemObject = subItemArray.getJSONObject(i);
					MUSIC musicdata = new MUSIC();
					musicdata.fromJson(subItemObject);
					music_list.add(musicdata);
				}
			}
			// paginated is replaced on every non-null parse, even when the key is absent.
			this.paginated = new PAGINATED();
			this.paginated.fromJson(itemObject.optJSONObject("paginated"));
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		
		JSONArray subItemArray = new JSONArray();
		
		if(status!=null)localItemObject.put("status", status.toJson());
		
		JSONObject itemJSONObject;
		for(int i=0; i<music_list.size(); i++){
			MUSIC itemData = music_list.get(i);
			itemJSONObject = itemData.toJson();
			subItemArray.put(itemJSONObject);
		}
		// "data" is always written, as an empty array when music_list is empty.
		localItemObject.put("data", subItemArray);
		
		if(paginated!=null)localItemObject.put("paginated", paginated.toJson());
		
		return localItemObject;
	}
}
