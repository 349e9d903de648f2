/*
 * Holds one system message as an ActiveAndroid row mapped to table COMMENT, with JSON conversion
 * and a readable label for its type. msg_type is kept as text, and getTypeString compares it with
 * the decimal form of the TYPE_ constants.
 */
package cn.rentefen.zhenchang.api.data;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "COMMENT")
public class SYSMSG extends Model {

	public final static int TYPE_AUTH = 0;
	public final static int TYPE_REPORT_MUSIC = 1;
	public final static int TYPE_REPORT_ACTOR = 2;
	public final static int TYPE_REPORT_PRODUCT = 3;
	public final static int TYPE_PRODUCT = 10;
	
    @Column(name = "msg_type")
    public String msg_type;
    
    @Column(name = "target_id")
    public String target_id;
    
    @Column(name = "msg_title")
    public String msg_title;
    
    @Column(name = "msg_content")
    public String msg_content;
    
    @Column(name = "msg_addtime")
    public String msg_addtime;

    public SYSMSG() {
        super();
    }

    /**
     * Compares msg_type with the decimal text of each constant. For example, "3" gives 举报(拍拍) and
     * "10" gives 拍拍. Any other value, including an empty string, yields an empty label. msg_type
     * must be non-null, because equals is called on it directly.
     */
    public String getTypeString() {
    	String type = "";
    	if(msg_type.equals(String.valueOf(SYSMSG.TYPE_AUTH))) {
    		type = "认证";
		} else if(msg_type.equals(String.valueOf(SYSMSG.TYPE_REPORT_MUSIC))) {
			type = "举报(歌曲)";
		} else if(msg_type.equals(String.valueOf(SYSMSG.TYPE_REPORT_ACTOR))) {
			type = "举报(歌手)";
		} else if(msg_type.equals(String.valueOf(SYSMSG.TYPE_REPORT_PRODUCT))) {
			type = "举报(拍拍)";
		} else if(msg_type.equals(String.valueOf(SYSMSG.TYPE_PRODUCT))) {
			type = "拍拍";
		}
    	
    	return type;
    }
    
    /**
     * All five fields are strings. Absent keys become empty strings, which getTypeString maps to
     * an empty label, and a null item changes nothing.
     */
    public void fromJson(JSONObject subItemObject) throws JSONException {
    	if(null == subItemObject) {
    		return;
    	}
    	
    	this.msg_type = subItemObject.optString("msg_type");
    	this.target_id = subItemObject.optString("target_id");
    	this.msg_title = subItemObject.optString("msg_title");
    	this.msg_content = subItemObject.optString("msg_content");
    	this.msg_addtime = subItemObject.optString("msg_addtime");
    }
    
	/**
	 * Writes the same five keys fromJson reads, so the output parses straight back.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("msg_type", this.msg_type);
		localItemObject.put("target_id", this.target_id);
		localItemObject.put("msg_title", this.msg_title);
		localItemObject.put("msg_content", this.msg_content);
		localItemObject.put("msg_addtime", this.msg_addtime);
		
        return localItemObject;
    }
}
