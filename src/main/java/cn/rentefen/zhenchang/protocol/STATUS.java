/*
 * The outcome of an API call, held as a table-mapped model and converted to and from JSON with
 * keys matching its three fields.
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of an API call: succeed is 1 on success, otherwise error_desc tells why.
 */
@Table(name = "STATUS")
public class STATUS extends Model {

    @Column(name = "succeed")
    public int succeed;

    @Column(name = "error_code")
    public int error_code;

    @Column(name = "error_desc")
    public String error_desc;

    public STATUS() {
        super();
    }

    public void fromJson(JSONObject subItemObject) throws JSONException {
    	if(null == subItemObject) {
    		return;
    	}

    	// Missing keys read as 0, so a reply without succeed counts as a failure under the rule
    	// that 1 means success. A missing error_desc becomes an empty string.
    	this.succeed = subItemObject.optInt("succeed");
    	this.error_code = subItemObject.optInt("error_code");
    	this.error_desc = subItemObject.optString("error_desc");
    }

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		// All three fields are written even on success, so error_code and error_desc appear with
		// whatever values they hold.
		localItemObject.put("succeed", this.succeed);
		localItemObject.put("error_code", this.error_code);
		localItemObject.put("error_desc", this.error_desc);
        return localItemObject;
    }
}
