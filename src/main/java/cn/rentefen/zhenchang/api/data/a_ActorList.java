/*
 * Holds a page-by-page list of ACTOR items plus paging data, extending Model but declaring no
 * column fields. fromServer parses a server response whose items sit under "data", and either
 * replaces or extends the list. fromJson and toJson use the key "actor_list" instead, so saved
 * output must be read back through fromJson, not fromServer. Both parsers replace paginated and
 * lastUpdateTime on every non-null call.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PAGINATED;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "a_ActorList")
public class a_ActorList extends Model {

	public PAGINATED paginated;
    public ArrayList<ACTOR> actor_list;
    public Long lastUpdateTime = 0L;
    
    /**
     * Both collections are created here, so the parsers and toJson can use them without null
     * checks.
     */
    public a_ActorList() {
        super();
        
        this.paginated = new PAGINATED();
        this.actor_list = new ArrayList<ACTOR>();
    }

	/**
	 * If bFirst is true the list is cleared before adding; if false, the new items are appended.
	 * Example: a first page of 10 items with bFirst true leaves 10, then a second page of 10 with
	 * bFirst false leaves 20. If "data" is missing, the list is untouched but the paging data is
	 * still replaced.
	 */
	public void fromServer(JSONObject jsonObject, Boolean bFirst) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        
        JSONArray subItemArray = jsonObject.optJSONArray("data");
        if (subItemArray != null) {
        	if(bFirst) {
        		this.actor_list.clear();
        	}
            for (int i = 0; i < subItemArray.length(); i++) {
                // getJSONObject throws JSONException on an entry that is not an object. Parsing
                // then stops with the earlier entries already added; fromJson below behaves the
                // same way.
                JSONObject subItemObject = subItemArray.getJSONObject(i);
                
                ACTOR actor = new ACTOR();
                actor.fromJson(subItemObject);
                
                this.actor_list.add(actor);
            }
        }
		PAGINATED paginated = new PAGINATED();
		paginated.fromJson(jsonObject.optJSONObject("paginated"));
		
		this.paginated = paginated;
        
		this.lastUpdateTime = jsonObject.optLong("lastUpdateTime");
	}
    	
	public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        
        // Unlike fromServer, a present array always replaces the whole list. A missing array keeps
        // the old items.
        JSONArray subItemArray = jsonObject.optJSONArray("actor_list");
        if (subItemArray != null) {
            this.actor_list.clear(); //清除旧有数据
            for (int i = 0; i < subItemArray.length(); i++) {
                JSONObject subItemObject = subItemArray.getJSONObject(i);
                
                ACTOR actor = new ACTOR();
                actor.fromJson(subItemObject);
                
                this.actor_list.add(actor);
            }
        }
		PAGINATED paginated = new PAGINATED();
		paginated.fromJson(jsonObject.optJSONObject("paginated"));
		
		this.paginated = paginated;
        
        this.lastUpdateTime = jsonObject.optLong("lastUpdateTime");
	}
	
	/**
	 * Items are written under actor_list, the key fromJson reads. The constructor and both parsers
	 * always set paginated, so its null check only matters if the field is set to null from
	 * outside.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		JSONArray itemJSONArray = new JSONArray();
		
		for(int i = 0; i < this.actor_list.size(); i++) {
			ACTOR itemData = this.actor_list.get(i);
			
			JSONObject itemJSONObject = itemData.toJson();
				
			itemJSONArray.put(itemJSONObject);
		}
		localItemObject.put("actor_list", itemJSONArray);
		
		if(null != this.paginated) {
			localItemObject.put("paginated", this.paginated.toJson());
		}
		localItemObject.put("lastUpdateTime", this.lastUpdateTime);
		
        return localItemObject;
    }

}
