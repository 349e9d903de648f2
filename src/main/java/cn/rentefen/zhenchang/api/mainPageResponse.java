/*
 * Parses the main page reply into a STATUS from the top level plus, from inside "data", one list
 * of BANNER entries and three lists of ALBUM entries. Each list is filled in array order. toJson
 * writes status and a "data" object holding new_list, top_list and best_list, each as an array
 * that may be empty.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.api.data.ALBUM;
import cn.rentefen.zhenchang.api.data.BANNER;
import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name="mainPageResponse")
public class mainPageResponse extends Model {
    @Column(name="status")
	public STATUS status;
	
	/**
	 * These lists are only ever appended to, so a second fromJson on the same instance adds
	 * entries after those already held.
	 */
	public ArrayList<BANNER> banner_list = new ArrayList<BANNER>();
	public ArrayList<ALBUM> new_list = new ArrayList<ALBUM>();
	public ArrayList<ALBUM> top_list = new ArrayList<ALBUM>();
	public ArrayList<ALBUM> best_list = new ArrayList<ALBUM>();
	
    public void fromJson(JSONObject itemObject) throws JSONException {
		if (itemObject != null) {
			this.status = new STATUS();
			this.status.fromJson(itemObject.optJSONObject("status"));
			
			// getJSONObject requires "data" to be present and to be an object. Otherwise a
			// JSONException reaches the caller after status has already been filled.
			JSONObject dataObj_main = itemObject.getJSONObject("data");
			if(dataObj_main!=null){
				// Each list key is optional. A missing or non-array key leaves that list as it was
				// while the remaining keys are still read.
				JSONArray subItemArray = dataObj_main.optJSONArray("banner_list");
				if(subItemArray!=null){
					for(int i=0; i<subItemArray.length(); i++){
						// A non-object element throws JSONException, leaving the entries already
						// added to this and earlier lists in place.
						JSONObject subItemObject = subItemArray.getJSONObject(i);
						BANNER mainbanner = new BANNER();
						mainbanner.fromJson(subItemObject);
						banner_list.add(mainbanner);
					}
				}
				
				subItemArray = dataObj_main.optJSONArray("new_list");
				if(subItemArray!=null){
					for(int i=0; i<subItemArray.length(); i++){
						JSONObject subItemObject = subItemArray.getJSONObject(i);
						ALBUM album = new ALBUM();
						album.fromJson(subItemObject);
						new_list.add(album);
					}
				}
				
				subItemArray = dataObj_main.optJSONArray("top_list");
				if(subItemArray!=null){
					for(int i=0; i<subItemArray.length(); i++){
						JSONObject subItemObject = subItemArray.getJSONObject(i);
						ALBUM album = new ALBUM();
						album.fromJson(subItemObject);
						top_list.add(album);
					}
				}
				
				subItemArray = dataObj_main.optJSONArray("best_list");
				if(subItemArray!=null){
					for(int i=0; i<subItemArray.length(); i++){
						JSONObject subItemObject = subItemArray.getJSONObject(i);
						ALBUM album = new ALBUM();
						album.fromJson(subItemObject);
						best_list.add(album);
					}
				}
			}
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		
		
		if(status!=null)localItemObject.put("status", status.toJson());
		
		JSONObject dataObject = new JSONObject();
		
		// Each list gets its own JSONArray, replaced after every put, so the keys do not share one
		// growing array.
		JSONArray itemJSONArray = new JSONArray();
		JSONObject itemJSONObject;
		for(int i=0; i<new_list.size(); i++){
			ALBUM itemData = new_list.get(i);
			itemJSONObject = itemData.toJson();
			itemJSONArray.put(itemJSONObject);
		}
		dataObject.put("new_list", itemJSONArray);
		itemJSONArray = new JSONArray();
		for(int i=0; i<top_list.size(); i++){
			ALBUM itemData = top_list.get(i);
			itemJSONObject = itemData.toJson();
			itemJSONArray.put(itemJSONObject);
		}
		dataObject.put("top_list", itemJSONArray);
		itemJSONArray = new JSONArray();
		for(int i=0; i<best_list.size(); i++){
			ALBUM itemData = best_list.get(i);
			itemJSONObject = itemData.toJson();
			itemJSONArray.put(itemJSONObject);
		}
		dataObject.put("best_list", itemJSONArray);
		localItemObject.put("data", dataObject);
		
		return localItemObject;
	}
}
