/*
 * Holds a cached home-page payload as an ActiveAndroid model, converting between JSON and typed
 * lists of ALBUM and BANNER items plus an update timestamp. fromJson fills new_list, top_list,
 * best_list and banner_list in place from the matching keys, handing each element to the item
 * class's own fromJson. toJson writes those same four keys plus lastUpdateTime, so its output can
 * be read back by fromJson. The lists are final, so callers holding a reference see the changes
 * made by a later fromJson.
 */
package cn.rentefen.zhenchang.api.data;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "a_MainPage")
public class a_MainPage extends Model {


	/**
	 * Boxed Long defaulting to 0; fromJson overwrites it with optLong, which yields 0 when the key
	 * is absent or cannot be read as a number.
	 */
	public Long lastUpdateTime = 0l;
	/**
	 * Final references: fromJson clears and refills these lists rather than replacing them.
	 */
	public final ArrayList<ALBUM> new_list = new ArrayList<ALBUM>();
	public final ArrayList<ALBUM> top_list = new ArrayList<ALBUM>();
	public final ArrayList<ALBUM> best_list = new ArrayList<ALBUM>();
	public final ArrayList<BANNER> banner_list = new ArrayList<BANNER>();
	public final ArrayList<MUSIC> music_list = new ArrayList<MUSIC>();
	public final ArrayList<ALBUM> album_list = new ArrayList<ALBUM>();
	public final ArrayList<MUSIC> opt5_list = new ArrayList<MUSIC>();
	public final ArrayList<MUSIC> doule_list = new ArrayList<MUSIC>();

	public void fromJson(JSONObject jsonObj) throws JSONException{
		// A null input leaves every field unchanged.
		if(jsonObj == null)
			return;
		
		{
			JSONArray jsonArray = jsonObj.optJSONArray("new_list");
			// A missing or non-array key skips this block and keeps the old list, while an empty
			// array clears it; if an element is not an object, getJSONObject throws after the
			// clear, leaving the list partly filled.
			if(jsonArray != null){
				this.new_list.clear();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject itemObject = jsonArray.getJSONObject(i);
					ALBUM itemData = new ALBUM();
					itemData.fromJson(itemObject);
					this.new_list.add(itemData);
				}		
			
			}
		}
		
		{
			JSONArray jsonArray = jsonObj.optJSONArray("top_list");
			if(jsonArray != null){
				this.top_list.clear();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject itemObject = jsonArray.getJSONObject(i);
					ALBUM itemData = new ALBUM();
					itemData.fromJson(itemObject);
					this.top_list.add(itemData);
				}		
			
			}
		}
		
		{
			JSONArray jsonArray = jsonObj.optJSONArray("best_list");
			if(jsonArray != null){
				this.best_list.clear();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject itemObject = jsonArray.getJSONObject(i);
					ALBUM itemData = new ALBUM();
					itemData.fromJson(itemObject);
					this.best_list.add(itemData);
				}		
			
			}
		}		
		
		{
			JSONArray jsonArray = jsonObj.optJSONArray("banner_list");
			if(jsonArray != null){
				this.banner_list.clear();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject itemObject = jsonArray.getJSONObject(i);
					BANNER itemData = new BANNER();
					itemData.fromJson(itemObject);
					this.banner_list.add(itemData);
				}	
			}
		}	
		
		// Read last, so it is not updated when an earlier list throws.
		this.lastUpdateTime = jsonObj.optLong("lastUpdateTime");
	}
	
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		
		{
			JSONArray itemJSONArray = new JSONArray();
			for(int i=0;i<this.new_list.size();i++){
				ALBUM itemData = this.new_list.get(i);
				JSONObject itemJSONObject = itemData.toJson();
				
				itemJSONArray.put(itemJSONObject);
			}
			localItemObject.put("new_list", itemJSONArray);
		}
		
		{
			JSONArray itemJSONArray = new JSONArray();
			for(int i=0;i<this.top_list.size();i++){
				ALBUM itemData = this.top_list.get(i);
				JSONObject itemJSONObject = itemData.toJson();
				
				itemJSONArray.put(itemJSONObject);
			}
			localItemObject.put("top_list", itemJSONArray);
		}

		{
			JSONArray itemJSONArray = new JSONArray();
			for(int i=0;i<this.best_list.size();i++){
				ALBUM itemData = this.best_list.get(i);
				JSONObject itemJSONObject = itemData.toJson();
				
				itemJSONArray.put(itemJSONObject);
			}
			localItemObject.put("best_list", itemJSONArray);
		}		
		{
			JSONArray itemJSONArray = new JSONArray();
			for(int i=0;i<this.banner_list.size();i++){
				BANNER itemData = this.banner_list.get(i);
				JSONObject itemJSONObject = itemData.toJson();
				
				itemJSONArray.put(itemJSONObject);
			}
			localItemObject.put("banner_list", itemJSONArray);
		}
		localItemObject.put("lastUpdateTime",lastUpdateTime);
		
		return localItemObject;
	}
	
}
