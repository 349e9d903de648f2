/*
 * Holds a list of ADVER items with paging data and converts it to and from org.json objects under
 * the keys adver_list, paginated and lastUpdateTime. Output from toJson parses back through
 * fromJson.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PAGINATED;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "a_Adver")
public class a_Adver extends Model {

    public ArrayList<ADVER> adver_list;
	public PAGINATED paginated;
    public Long lastUpdateTime = 0L;
    
    public a_Adver() {
        super();
        
        this.adver_list = new ArrayList<ADVER>();
        this.paginated = new PAGINATED();
    }

	/**
	 * A present adver_list array replaces the whole list, and a missing one leaves it untouched.
	 * paginated and lastUpdateTime are replaced on every non-null call. An entry that is not an
	 * object throws, after the earlier entries have already been added.
	 */
	public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        
        JSONArray subItemArray = jsonObject.optJSONArray("adver_list");
        if (subItemArray != null) {
            this.adver_list.clear(); //清除旧有数据
            for (int i = 0; i < subItemArray.length(); i++) {
                JSONObject subItemObject = subItemArray.getJSONObject(i);
                
                ADVER adver = new ADVER();
                adver.fromJson(subItemObject);
                
                this.adver_list.add(adver);
            }
        }
		PAGINATED paginated = new PAGINATED();
		paginated.fromJson(jsonObject.optJSONObject("paginated"));
		
		this.paginated = paginated;
        
        this.lastUpdateTime = jsonObject.optLong("lastUpdateTime");
	}
	
	/**
	 * Writes items in list order. An empty list gives an empty adver_list array rather than
	 * leaving the key out.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		JSONArray itemJSONArray = new JSONArray();
		
		for(int i = 0; i < this.adver_list.size(); i++) {
			ADVER itemData = this.adver_list.get(i);
			
			JSONObject itemJSONObject = itemData.toJson();
				
			itemJSONArray.put(itemJSONObject);
		}
		localItemObject.put("adver_list", itemJSONArray);
		
		if(null != this.paginated) {
			localItemObject.put("paginated", this.paginated.toJson());
		}
		localItemObject.put("lastUpdateTime", this.lastUpdateTime);
		
        return localItemObject;
    }
}
