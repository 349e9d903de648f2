/*
 * Holds a user id and a session id as a table-mapped model with JSON conversion. It also offers
 * one shared instance that is created on first request under the class lock.
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in session sent with requests. getInstance() is the process-wide one; uid "" means signed out.
 */
@Table(name = "SESSION")
public class SESSION extends Model {

    /**
     * Both ids start as empty strings rather than null, so callers can compare them without a null
     * check.
     */
    @Column(name = "uid")
    public String uid = "";

    @Column(name = "sid")
    public String sid = "";

    private static SESSION instance;

    /**
     * Synchronized so that two threads asking at once cannot create two instances. The public
     * constructor still allows separate sessions, such as those built while parsing replies.
     */
    public static synchronized SESSION getInstance() {
        if (null == instance) {
            instance = new SESSION();
        }
        return instance;
    }

    public SESSION() {
        super();
    }

    public void fromJson(JSONObject subItemObject) throws JSONException {
    	if(null == subItemObject) {
    		return;
    	}

    	this.uid = subItemObject.optString("uid");
    	this.sid = subItemObject.optString("sid");
    }

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("uid", this.uid);
		localItemObject.put("sid", this.sid);
        return localItemObject;
    }
}
