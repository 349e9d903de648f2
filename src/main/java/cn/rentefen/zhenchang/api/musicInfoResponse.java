/*
 * Parses a music detail reply into a STATUS and a MUSIC_INFO, each read from its own top-level
 * key, and writes both back when they are set.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="musicInfoResponse")
public class musicInfoResponse extends Model {
    @Column(name="status")
	public STATUS status;
    @Column(name="data")
	public MUSIC_INFO data; // 音乐信息
	
    /**
     * With a non-null argument both objects are always replaced by fresh instances, even when
     * their keys are missing. After such a parse, both null checks in toJson pass.
     */
    public void fromJson(JSONObject itemObject) throws JSONException {
		if (itemObject != null) {
			this.status = new STATUS();
			this.status.fromJson(itemObject.optJSONObject("status"));
			this.data = new MUSIC_INFO();
			this.data.fromJson(itemObject.optJSONObject("data"));
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		
		
		if(status!=null)localItemObject.put("status", status.toJson());
		if(data!=null)localItemObject.put("data", data.toJson());
		
		return localItemObject;
	}
}
