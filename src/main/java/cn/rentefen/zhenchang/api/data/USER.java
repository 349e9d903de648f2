/*
 * Holds a user profile as an ActiveAndroid row in table USER, keyed by a unique USER_id column,
 * and converts it to and from org.json objects. fromJson fills every field and builds nested
 * ORDER_NUM and ACTOR objects from their sub-objects. toJson writes the same keys back, including
 * lastUpdateTime. That field has no column, so it survives only through JSON.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.ORDER_NUM;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "USER")
public class USER extends Model {

	public static int SEX_FREE = 0;
	public static int SEX_MAN = 1;
	public static int SEX_WOMEN = 2;
	
    /**
     * The JSON key is "id", but the column is USER_id with a unique constraint, so two stored rows
     * cannot share the same value.
     */
    @Column(name = "USER_id", unique = true)
    public String id; // 用户编号

    @Column(name = "name")
    public String name; // 登录账号（手机号码，邮箱）

    @Column(name = "nickname")
    public String nickname; // 用户昵称
    
    @Column(name = "overview")
    public String overview;

    @Column(name = "user_img")
    public String user_img;         // 用户头像url

    @Column(name = "user_background")
    public String user_background;

    @Column(name = "sex")
    public int sex;
    
    @Column(name = "mobile_phone")
    public String mobile_phone; // 号码

    @Column(name = "rank_level")
    public int rank_level;          // 等级
    
    @Column(name = "rank_name")
    public String rank_name;        // 等级名称

    @Column(name = "collection_num")
    public String collection_num;   // 用户乐库内歌曲数量

    @Column(name = "collect1")
    public String collect1;

    @Column(name = "collect2")
    public String collect2;

    @Column(name = "email")
    public String email;
    
    @Column(name = "unread_msg_count")
    public String unread_msg_count;
    
    @Column(name = "actor")
    public ACTOR actor;

    @Column(name = "order_num")
    public ORDER_NUM order_num;
    
    /**
     * No column, so this is kept in memory and in the JSON form only. It is 0 until fromJson reads
     * a value.
     */
    public Long lastUpdateTime = 0L;

    public USER() {
        super();
    }
    
    /**
     * A null item changes nothing. Otherwise each field is overwritten, with absent keys giving
     * empty strings or 0.
     */
    public void fromJson(JSONObject subItemObject) throws JSONException {
    	if(null == subItemObject) {
    		return;
    	}
    	
    	this.collection_num = subItemObject.optString("collection_num");
    	this.collect1 = subItemObject.optString("collect1");
    	this.collect2 = subItemObject.optString("collect2");
        this.id = subItemObject.optString("id");
        this.rank_level = subItemObject.optInt("rank_level");
        
        // Fresh nested objects are built here and for actor below, even when the sub-object is
        // missing. So order_num and actor are non-null after this call.
        ORDER_NUM order_num = new ORDER_NUM();
        order_num.fromJson(subItemObject.optJSONObject("order_num"));
        this.order_num = order_num;
        
        this.name = subItemObject.optString("name");
        this.nickname = subItemObject.optString("nickname");
        this.overview = subItemObject.optString("overview");
        this.user_img = subItemObject.optString("user_img");
        this.user_background = subItemObject.optString("user_background");
        this.sex = subItemObject.optInt("sex");
        this.mobile_phone = subItemObject.optString("mobile_phone");
        this.rank_name = subItemObject.optString("rank_name");
        this.email = subItemObject.optString("email");
        this.unread_msg_count = subItemObject.optString("unread_msg_count");
        
		ACTOR actor = new ACTOR();
    	actor.fromJson(subItemObject.optJSONObject("actor"));
        this.actor = actor;
        
        this.lastUpdateTime = subItemObject.optLong("lastUpdateTime");
    }
    
	/**
	 * Uses the same key set as fromJson. Nested objects are written only when present, and after
	 * fromJson they always are.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("collection_num", this.collection_num);
		localItemObject.put("collect1", this.collect1);
		localItemObject.put("collect2", this.collect2);
		localItemObject.put("id", this.id);
		localItemObject.put("rank_level", this.rank_level);
		if(null != order_num) {
			localItemObject.put("order_num", this.order_num.toJson());
		}
		localItemObject.put("name", this.name);
		localItemObject.put("nickname", this.nickname);
		localItemObject.put("overview", this.overview);
		localItemObject.put("user_img", this.user_img);
		localItemObject.put("user_background", this.user_background);
		localItemObject.put("sex", this.sex);
		localItemObject.put("mobile_phone", this.mobile_phone);
		localItemObject.put("rank_name", this.rank_name);
		localItemObject.put("email", this.email);
		localItemObject.put("unread_msg_count", this.unread_msg_count);
		if(null != actor) {
			localItemObject.put("actor", this.actor.toJson());
		}
		localItemObject.put("lastUpdateTime", this.lastUpdateTime);
		
        return localItemObject;
    }
}
