/*
 * Holds one product listing as an ActiveAndroid row in table PRODUCT and converts it to and from
 * org.json objects. fromJson reads each field from a server item and builds a nested PHOTO for the
 * image. toJson writes the same keys back, so the two round-trip. lastUpdateTime travels in the
 * JSON but has no column, so it is not stored with the row.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PHOTO;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PRODUCT")
public class PRODUCT extends Model {
	
	public final static int TYPE_BUY = 0;
	public final static int TYPE_SELL = 1;

	@Column(name = "product_id")
    public String product_id;
	
	@Column(name = "actor_id")
	public String actor_id;
	
    @Column(name = "is_buy_sell")
    public int is_buy_sell;
    
    @Column(name = "product_kind")
    public String product_kind;
    
    @Column(name = "product_price")
    public String product_price;
    
    @Column(name = "product_type")
    public String product_type;
    
    @Column(name = "product_summary")
    public String product_summary;
    
    @Column(name = "product_desc")
    public String product_desc;
    
    @Column(name = "chat_userid")
    public String chat_userid;
    
    @Column(name = "product_img")
    public PHOTO product_img;
    
    @Column(name = "is_reported")
    public int is_reported;
    
    /**
     * Not a column, so it is kept only in memory and in the JSON form. It starts at 0 and reads as
     * 0 when the key is absent.
     */
    public Long lastUpdateTime = 0L;
    
    public PRODUCT() {
        super();
    }
    
    /**
     * A null item leaves every field as it was. Otherwise absent keys reset strings to empty and
     * ints to 0, overwriting earlier values.
     */
    public void fromJson(JSONObject subItemObject) throws JSONException {
    	if(null == subItemObject) {
    		return;
    	}
    	
    	this.product_id = subItemObject.optString("product_id");
    	this.actor_id = subItemObject.optString("actor_id");
    	this.is_buy_sell = subItemObject.optInt("is_buy_sell");
    	this.product_kind = subItemObject.optString("product_kind");
    	this.product_price = subItemObject.optString("product_price");
    	this.product_type = subItemObject.optString("product_type");
    	this.product_summary = subItemObject.optString("product_summary");
    	this.product_desc = subItemObject.optString("product_desc");
    	this.chat_userid = subItemObject.optString("chat_userid");
    	
    	// A new PHOTO is made on each call, so product_img is non-null afterwards. The check in
    	// toJson only matters for instances that were never parsed.
    	PHOTO product_img = new PHOTO();
    	product_img.fromJson(subItemObject.optJSONObject("product_img"));
    	this.product_img = product_img;
    	
    	this.is_reported = subItemObject.optInt("is_reported");
    	
    	this.lastUpdateTime = subItemObject.optLong("lastUpdateTime");
    }
    
	/**
	 * Uses the same key set as fromJson. is_buy_sell and is_reported go out as plain ints, and
	 * lastUpdateTime is included even though it is not a column.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("product_id", this.product_id);
		localItemObject.put("actor_id", this.actor_id);
		localItemObject.put("is_buy_sell", this.is_buy_sell);
		localItemObject.put("product_kind", this.product_kind);
		localItemObject.put("product_price", this.product_price);
		localItemObject.put("product_type", this.product_type);
		localItemObject.put("product_summary", this.product_summary);
		localItemObject.put("product_desc", this.product_desc);
		localItemObject.put("chat_userid", this.chat_userid);
		if(null != product_img) {
			localItemObject.put("product_img", this.product_img.toJson());
		}
		localItemObject.put("is_reported", this.is_reported);
		localItemObject.put("lastUpdateTime", this.lastUpdateTime);
		
        return localItemObject;
    }
}
