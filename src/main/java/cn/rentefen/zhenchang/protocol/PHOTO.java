/*
 * Three image URLs for one picture, stored as a table row and copied to and from JSON under keys
 * equal to the field names.
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image URLs of one picture in three sizes.
 */
@Table(name = "PHOTO")
public class PHOTO extends Model {

    @Column(name = "thumb")
    public String thumb;

    @Column(name = "small")
    public String small;

    @Column(name = "url")
    public String url;

    public PHOTO() {
        super();
    }

    public void fromJson(JSONObject subItemObject) throws JSONException {
    	if(null == subItemObject) {
    		return;
    	}

    	// An absent key yields an empty string rather than null, while a null object leaves all
    	// three URLs unchanged.
    	this.thumb = subItemObject.optString("thumb");
    	this.small = subItemObject.optString("small");
    	this.url = subItemObject.optString("url");
    }

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		// Each URL is written as it is, so fields never filled are passed to put as null.
		localItemObject.put("thumb", this.thumb);
		localItemObject.put("small", this.small);
		localItemObject.put("url", this.url);
        return localItemObject;
    }
}
