package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PAGINATED;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "a_Product")
public class a_ProductList extends Model {
	
	public Long lastUpdateTime = 0l;
	public ArrayList<PRODUCT> product_list = new ArrayList<PRODUCT>();
	public PAGINATED paginated = new PAGINATED();
	
	/**
	 * bFirst decides reset versus append and must not be null, since unboxing it throws; for
	 * example a first call with 10 items gives 10, and a later call with bFirst false and 10 more
	 * gives 20.
	 */
	public void fromServer(JSONObject jsonObj,Boolean bFirst) throws JSONException{
		if(jsonObj == null)
			return;
		
		{
			JSONArray jsonArray = jsonObj.optJSONArray("data");
			// If data is missing or not an array, the list is kept even when bFirst is true.
			if(jsonArray != null){
				if(bFirst)
					this.product_list.clear();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject itemObject = jsonArray.getJSONObject(i);
					PRODUCT itemData = new PRODUCT();
					itemData.fromJson(itemObject);
					this.product_list.add(itemData);
				}		
			
			}
		}
	
		{
			// Paging state is replaced, not merged, so after each call it reflects the latest page
			// parsed.
			PAGINATED paginatedData = new PAGINATED();
			paginatedData.fromJson(jsonObj.optJSONObject("paginated"));
			this.paginated = paginatedData;
		}
		
		this.lastUpdateTime = jsonObj.optLong("lastUpdateTime");
	}

	public void fromJson(JSONObject jsonObj) throws JSONException{
		if(jsonObj == null)
			return;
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
	
		{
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
			for(int i=0;i<this.product_list.size();i++){
				PRODUCT itemData = this.product_list.get(i);
				JSONObject itemJSONObject = itemData.toJson();
				
				itemJSONArray.put(itemJSONObject);
			}
			localItemObject.put("product_list", itemJSONArray);
		}
		
		if(this.paginated != null){
			localItemObject.put("paginated", this.paginated.toJson());
		}
		
		localItemObject.put("lastUpdateTime",lastUpdateTime);
		
		return localItemObject;
	}	
	
}
