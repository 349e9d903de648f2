package cn.rentefen.zhenchang.api.data;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "a_MusicPage")
public class a_MusicPage extends Model {
	
	
	public Long lastUpdateTime = 0l;
	/**
	 * Both readers clear and refill these lists in place rather than reassigning them, so
	 * references held elsewhere stay current.
	 */
	public ArrayList<ACTOR> power_list = new ArrayList<ACTOR>();
	public ArrayList<ACTOR> gold_list = new ArrayList<ACTOR>();
	public ArrayList<PRODUCT> product_list = new ArrayList<PRODUCT>();
	
	public void fromServer(JSONObject jsonObj) throws JSONException{
		// Null input leaves all fields unchanged; an absent or non-array key keeps that list's old
		// contents, and an empty array clears it.
		if(jsonObj == null)
			return;
		
		{
			JSONArray jsonArray = jsonObj.optJSONArray("power_list");
			if(jsonArray != null){
				this.power_list.clear();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject itemObject = jsonArray.getJSONObject(i);
					ACTOR itemData = new ACTOR();
					itemData.fromJson(itemObject);
					
					// Set after itemData.fromJson so the list of origin takes precedence over
					// anything fromJson assigned; every power_list entry added by this method
					// carries KIND_POWER.
					itemData.actor_kind = ACTOR.KIND_POWER;
					this.power_list.add(itemData);
				}		
			
			}
		}
		
		{
			JSONArray jsonArray = jsonObj.optJSONArray("gold_list");
			if(jsonArray != null){
				this.gold_list.clear();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject itemObject = jsonArray.getJSONObject(i);
					ACTOR itemData = new ACTOR();
					itemData.fromJson(itemObject);
					
					// Same tagging for gold_list, with KIND_GOLD.
					itemData.actor_kind = ACTOR.KIND_GOLD;
					this.gold_list.add(itemData);
				}		
			
			}
		}
		{
			JSONArray jsonArray = jsonObj.optJSONArray("product_list");
			if(jsonArray != null){
				this.product_list.clear();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject itemObject = jsonArray.getJSONObject(i);
					PRODUCT itemData = new PRODUCT();
					itemData.fromJson(itemObject);
					this.product_list.add(itemData);
				}		
			
			}
		}
		this.lastUpdateTime = jsonObj.optLong("lastUpdateTime");
	}	

	/**
	 * Unlike fromServer, assigns no actor_kind, so reloaded actors keep only whatever
	 * ACTOR.fromJson restores from the stored object.
	 */
	public void fromJson(JSONObject jsonObj) throws JSONException{
		if(jsonObj == null)
			return;
		
		{
			JSONArray jsonArray = jsonObj.optJSONArray("power_list");
			if(jsonArray != null){
				this.power_list.clear();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject itemObject = jsonArray.getJSONObject(i);
					ACTOR itemData = new ACTOR();
					itemData.fromJson(itemObject);
					
					this.power_list.add(itemData);
				}		
			
			}
		}
		
		{
			JSONArray jsonArray = jsonObj.optJSONArray("gold_list");
			if(jsonArray != null){
				this.gold_list.clear();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject itemObject = jsonArray.getJSONObject(i);
					ACTOR itemData = new ACTOR();
					itemData.fromJson(itemObject);
					
					this.gold_list.add(itemData);
				}		
			
			}
		}
		{
			JSONArray jsonArray = jsonObj.optJSONArray("product_list");
			if(jsonArray != null){
				this.product_list.clear();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject itemObject = jsonArray.getJSONObject(i);
					PRODUCT itemData = new PRODUCT();
					itemData.fromJson(itemObject);
					this.product_list.add(itemData);
				}		
			
			}
		}
		// A missing timestamp resets to 0 through optLong rather than keeping the previous value.
		this.lastUpdateTime = jsonObj.optLong("lastUpdateTime");
	}
	
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		
		{
			JSONArray itemJSONArray = new JSONArray();
			for(int i=0;i<this.power_list.size();i++){
				ACTOR itemData = this.power_list.get(i);
				JSONObject itemJSONObject = itemData.toJson();
				
				itemJSONArray.put(itemJSONObject);
			}
			localItemObject.put("power_list", itemJSONArray);
		}

		
		{
			JSONArray itemJSONArray = new JSONArray();
			for(int i=0;i<this.gold_list.size();i++){
				ACTOR itemData = this.gold_list.get(i);
				JSONObject itemJSONObject = itemData.toJson();
				
				itemJSONArray.put(itemJSONObject);
			}
			localItemObject.put("gold_list", itemJSONArray);
		}	
		{
			JSONArray itemJSONArray = new JSONArray();
			for(int i=0;i<this.product_list.size();i++){
				PRODUCT itemData = this.product_list.get(i);
				JSONObject itemJSONObject = itemData.toJson();
				
				itemJSONArray.put(itemJSONObject);
			}
			localItemObject.put("product_list", itemJSONArray);
		}
		localItemObject.put("lastUpdateTime",lastUpdateTime);
		
		return localItemObject;
	}	
	
}
