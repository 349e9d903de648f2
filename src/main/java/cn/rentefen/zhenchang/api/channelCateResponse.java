/*
 * Parses a reply holding a STATUS block and a "data" array of CHANNEL_CATE items, and writes the
 * same shape back. fromJson builds one CHANNEL_CATE per array element and appends it to
 * channel_cates; toJson walks that list in order to rebuild the array.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.api.data.CHANNEL_CATE;
import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "channelCateResponse")
public class channelCateResponse extends Model{
	@Column(name = "status")
	public STATUS status;
	public ArrayList<CHANNEL_CATE> channel_cates = new ArrayList<CHANNEL_CATE>();
	
	public void fromJson(JSONObject localJSONObject) throws JSONException{
		if(localJSONObject != null){
			STATUS status = new STATUS();
			status.fromJson(localJSONObject.optJSONObject("status"));
			this.status = status;
			JSONArray subItemArray = localJSONObject.optJSONArray("data");
			
			// A missing or non-array "data" leaves the list as it was; getJSONObject throws
			// JSONException if an element is not an object, which stops the parse partway through
			// the array.
			if(subItemArray != null){
				for(int i = 0;i<subItemArray.length();i++){
					JSONObject subItemObject = subItemArray.getJSONObject(i);
					CHANNEL_CATE subItem = new CHANNEL_CATE();
					subItem.fromJson(subItemObject);
					
					channel_cates.add(subItem);
				}
			}
		}
	}
	
	@Override
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject =new JSONObject();
		
		JSONArray itemJSONArray = new JSONArray();
		
		if(null != status)
			localItemObject.put("status", status.toJson());
		
		for(int i=0;i<channel_cates.size();i++){
			CHANNEL_CATE itemData = channel_cates.get(i);
			JSONObject itemJSONObject = itemData.toJson();
			itemJSONArray.put(itemJSONObject);
		}
		localItemObject.put("data", itemJSONArray);
		
		return localItemObject;
	}
}
