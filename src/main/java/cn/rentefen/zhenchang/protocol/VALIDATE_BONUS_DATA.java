/*
 * Holds the bonus amount from a bonus check reply. The amount is kept as text exactly as sent and
 * converted to and from JSON under the bonus key.
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of a bonus check reply: the bonus amount.
 */
@Table(name = "VALIDATE_BONUS_DATA")
public class VALIDATE_BONUS_DATA extends Model {

    @Column(name = "bonus")
    public String bonus;

    public VALIDATE_BONUS_DATA() {
        super();
    }

    public void fromJson(JSONObject subItemObject) throws JSONException {
    	if(null == subItemObject) {
    		return;
    	}

    	// No number parsing happens here; an absent key gives an empty string and a null object
    	// leaves the value unchanged.
    	this.bonus = subItemObject.optString("bonus");
    }

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("bonus", this.bonus);
        return localItemObject;
    }
}
