/*
 * Holds one song record as an ActiveAndroid row in table MUSIC and converts it to and from
 * org.json objects. fromJson overwrites every column field from a server item and builds a nested
 * PHOTO for the cover image. toJson writes the same keys back, so its output can be fed to
 * fromJson again. The int flags and count strings are kept as received, and nothing here checks
 * their values.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PHOTO;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MUSIC")
public class MUSIC extends Model {

	public final static int SUPER_QUALITY = 0;
	public final static int HIGH_QUALITY = 1;
	
	public final static int FOLLOW_NO = 0;
	public final static int FOLLOW_YES = 1;
	
	public final static int FAVORITE_NO = 0;
	public final static int FAVORITE_YES = 1;
	
	public final static int COLLECT_NO = 0;
	public final static int COLLECT_YES = 1;

	@Column(name = "music_id")
    public String music_id;
	
	@Column(name = "music_name")
	public String music_name;
	
    @Column(name = "music_sound")
    public String music_sound;
    
    @Column(name = "actor_id")
    public String actor_id;
    
    @Column(name = "actor_name")
    public String actor_name;
    
    @Column(name = "is_down")
    public int is_down;
    
    @Column(name = "is_hot")
    public int is_hot;
    
    @Column(name = "is_quality")
    public int is_quality;
    
    @Column(name = "is_followed")
    public int is_followed;
    
    @Column(name = "is_favorited")
    public int is_favorited;
    
    @Column(name = "is_collected")
    public int is_collected;
    
    @Column(name = "is_reported")
    public int is_reported; 
    
    /**
     * Counts are kept as strings exactly as the item supplies them, so no arithmetic is done on
     * them in this class.
     */
    @Column(name = "follow_cnt")
    public String follow_cnt;
    
    @Column(name = "favorite_cnt")
    public String favorite_cnt;
    
    @Column(name = "collect_cnt")
    public String collect_cnt;
    
    @Column(name = "download_cnt")
    public String download_cnt;
    
    @Column(name = "recommend_cnt")
    public String recommend_cnt;
    
    @Column(name = "share_cnt")
    public String share_cnt;
    
    @Column(name = "music_img")
    public PHOTO music_img;
    
    /**
     * Has no column annotation and is not written by toJson, so it lives only on the in-memory
     * object. Each new instance starts unchecked, and fromJson never touches it.
     */
    public boolean is_checked=false;
    
    public MUSIC() {
        super();
    }
    
    /**
     * A null item leaves the object unchanged. Otherwise optString and optInt give an empty string
     * or 0 for an absent key, so a missing key clears the old value rather than keeping it.
     */
    public void fromJson(JSONObject subItemObject) throws JSONException {
    	if(null == subItemObject) {
    		return;
    	}
    	
    	this.music_id = subItemObject.optString("music_id");
    	this.music_name = subItemObject.optString("music_name");
    	this.music_sound = subItemObject.optString("music_sound");
    	this.actor_id = subItemObject.optString("actor_id");
    	this.actor_name = subItemObject.optString("actor_name");
    	this.is_down = subItemObject.optInt("is_down");
    	this.is_hot = subItemObject.optInt("is_hot");
    	this.is_quality = subItemObject.optInt("is_quality");
    	this.is_followed = subItemObject.optInt("is_followed");
    	this.is_favorited = subItemObject.optInt("is_favorited");
    	this.is_collected = subItemObject.optInt("is_collected");
    	this.is_reported = subItemObject.optInt("is_reported");
    	this.follow_cnt = subItemObject.optString("follow_cnt");
    	this.favorite_cnt = subItemObject.optString("favorite_cnt");
    	this.collect_cnt = subItemObject.optString("collect_cnt");
    	this.download_cnt = subItemObject.optString("download_cnt");
    	this.recommend_cnt = subItemObject.optString("recommend_cnt");
    	this.share_cnt = subItemObject.optString("share_cnt");
    	
    	// A fresh PHOTO is built on every call, even when the item has no music_img. So after
    	// fromJson with a non-null item, music_img is never null.
    	PHOTO music_img = new PHOTO();
    	music_img.fromJson(subItemObject.optJSONObject("music_img"));
    	this.music_img = music_img;
    }
    
	/**
	 * Writes the same keys fromJson reads, so the result parses back to the same field values. The
	 * null check on music_img only matters for an instance that never went through fromJson.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("music_id", this.music_id);
		localItemObject.put("music_name", this.music_name);
		localItemObject.put("music_sound", this.music_sound);
		localItemObject.put("actor_id", this.actor_id);
		localItemObject.put("actor_name", this.actor_name);
		localItemObject.put("is_down", this.is_down);
		localItemObject.put("is_hot", this.is_hot);
		localItemObject.put("is_quality", this.is_quality);
		localItemObject.put("is_followed", this.is_followed);
		localItemObject.put("is_favorited", this.is_favorited);
		localItemObject.put("is_collected", this.is_collected);
		localItemObject.put("is_reported", this.is_reported);
		localItemObject.put("follow_cnt", this.follow_cnt);
		localItemObject.put("favorite_cnt", this.favorite_cnt);
		localItemObject.put("collect_cnt", this.collect_cnt);
		localItemObject.put("download_cnt", this.download_cnt);
		localItemObject.put("recommend_cnt", this.recommend_cnt);
		localItemObject.put("share_cnt", this.share_cnt);
		if(null != music_img) {
			localItemObject.put("music_img", this.music_img.toJson());
		}
		
        return localItemObject;
    }
}
