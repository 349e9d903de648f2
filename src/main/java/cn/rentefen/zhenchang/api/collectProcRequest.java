/*
 * Holds a session, target_id and coll_type for a request under matching JSON keys: fromJson reads
 * all three, and toJson writes target_id and coll_type on every call but session only when it is
 * set.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.SESSION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="collectProcRequest")
public class collectProcRequest extends Model{
	@Column(name = "session")
	public SESSION session;
    @Column(name = "target_id")
    public String target_id;
    @Column(name = "coll_type")
    public int coll_type;
    
    public collectProcRequest(){
    	super();
    }
    
    public void fromJson(JSONObject localJSONObject) throws JSONException{
    	if(localJSONObject != null){
    		SESSION session = new SESSION();
    		session.fromJson(localJSONObject.optJSONObject("session"));
    		this.session = session;
    		
    		target_id = localJSONObject.optString("target_id");
    		// target_id falls back to an empty string and coll_type to 0 when their keys are
    		// absent.
    		coll_type = localJSONObject.optInt("coll_type");
    	}
    }
    
    @Override
    public JSONObject toJson() throws JSONException{
    	JSONObject localItemObject = new JSONObject();
    	
    	// coll_type is a primitive int, so it is written even if never assigned, as 0.
    	localItemObject.put("target_id", target_id);
    	localItemObject.put("coll_type", coll_type);
    	
    	if(null != session)
    		localItemObject.put("session", session.toJson());
    	
    	return localItemObject;
    }
}
