/*
 * Order counts per order state, stored as a table row and read from or written to JSON. Each field
 * uses one key, and the keys match the column names.
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order counts of a user by state.
 */
@Table(name = "ORDER_NUM")
public class ORDER_NUM extends Model {

    @Column(name = "await_pay")
    public int await_pay;

    @Column(name = "await_ship")
    public int await_ship;

    @Column(name = "shipped")
    public int shipped;

    @Column(name = "finished")
    public int finished;

    public ORDER_NUM() {
        super();
    }

    public void fromJson(JSONObject subItemObject) throws JSONException {
    	if(null == subItemObject) {
    		return;
    	}

    	// A missing key sets that count to 0, since optInt defaults to 0; a null object leaves all
    	// four counts as they were.
    	this.await_pay = subItemObject.optInt("await_pay");
    	this.await_ship = subItemObject.optInt("await_ship");
    	this.shipped = subItemObject.optInt("shipped");
    	this.finished = subItemObject.optInt("finished");
    }

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		// All four counts are always written, zeros included, so the JSON carries every key.
		localItemObject.put("await_pay", this.await_pay);
		localItemObject.put("await_ship", this.await_ship);
		localItemObject.put("shipped", this.shipped);
		localItemObject.put("finished", this.finished);
        return localItemObject;
    }
}
