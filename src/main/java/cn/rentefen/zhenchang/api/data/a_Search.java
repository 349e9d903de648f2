package cn.rentefen.zhenchang.api.data;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "a_Search")
public class a_Search extends Model {
	
	public ArrayList<String> top_keys = new ArrayList<String>();
	public ArrayList<String> local_keys = new ArrayList<String>();

	
	public void fromJson(JSONObject jsonObj) throws JSONException{
		// Null input changes nothing; a missing or non-array key keeps that list, and an empty
		// array clears it.
		if(jsonObj == null)
			return;
		
		{
			JSONArray jsonArray = jsonObj.optJSONArray("top_keys");
			if(jsonArray != null){
				this.top_keys.clear();
				for(int i=0;i<jsonArray.length();i++){
					// Elements are read as strings; if getString throws, the clear above has
					// already happened and the list is left partly filled.
					String itemData = jsonArray.getString(i);
					this.top_keys.add(itemData);
				}	
			}
		}
		
		{
			JSONArray jsonArray = jsonObj.optJSONArray("local_keys");
			if(jsonArray != null){
				this.local_keys.clear();
				for(int i=0;i<jsonArray.length();i++){
					String itemData = jsonArray.getString(i);
					this.local_keys.add(itemData);
				}	
			}
		}
	}
	
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		
		{
			JSONArray itemJSONArray = new JSONArray();
			for(int i=0;i<this.top_keys.size();i++){
				String itemData = this.top_keys.get(i);
				itemJSONArray.put(itemData);
			}
			localItemObject.put("top_keys", itemJSONArray);
		}

		{
			JSONArray itemJSONArray = new JSONArray();
			for(int i=0;i<this.local_keys.size();i++){
				String itemData = this.local_keys.get(i);
				itemJSONArray.put(itemData);
			}
			localItemObject.put("local_keys", itemJSONArray);
		}		
		return localItemObject;
	}
}
