package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PAGINATED;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "a_Paihang")
public class a_Paihang extends Model {
	
	public Long lastUpdateTime = 0l;
	public ArrayList<MUSIC> music_list = new ArrayList<MUSIC>();
	public PAGINATED paginated = new PAGINATED();
	
	public void fromJson(JSONObject jsonObj) throws JSONException{
		if(jsonObj == null)
			return;
		
		{
			JSONArray jsonArray = jsonObj.optJSONArray("music_list");
			if(jsonArray != null){
				this.music_list.clear();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject itemObject = jsonArray.getJSONObject(i);
					MUSIC itemData = new MUSIC();
					itemData.fromJson(itemObject);
					this.music_list.add(itemData);
				}		
			
			}
		}
	
		{
			// A fresh PAGINATED replaces the old one on every call, even when the key is missing,
			// in which case optJSONObject passes null to its fromJson.
			PAGINATED paginatedData = new PAGINATED();
			paginatedData.fromJson(jsonObj.optJSONObject("paginated"));
			this.paginated = paginatedData;
		}
		
		this.lastUpdateTime = jsonObj.optLong("lastUpdateTime");
	}
	
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		
		{
			JSONArray itemJSONArray = new JSONArray();
			for(int i=0;i<this.music_list.size();i++){
				MUSIC itemData = this.music_list.get(i);
				JSONObject itemJSONObject = itemData.toJson();
				
				itemJSONArray.put(itemJSONObject);
			}
			localItemObject.put("music_list", itemJSONArray);
		}
		
		// The field is public and could have been set to null; in that case the paginated key is
		// simply omitted.
		if(this.paginated != null){
			localItemObject.put("paginated", this.paginated.toJson());
		}
		
		localItemObject.put("lastUpdateTime",lastUpdateTime);
		
		return localItemObject;
	}
	
}
