/*
 * Stores one track's MUSIC_INFO as a database row through the activeandroid Model base, in a
 * single column. fromJson and toJson convert it to and from a JSON object under the key
 * music_info. Both setMusicInfo overloads copy their argument by serializing it to JSON and
 * parsing that into a newly created MUSIC_INFO, rather than keeping the caller's instance.
 */
package cn.rentefen.zhenchang.player;

import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PlayModel")
public class PlayModel extends Model {
	
	// PUBLIC -------------------------------------------------------------------------------------
	
	@Column(name = "music_info")
	public MUSIC_INFO music_info;
		
	// PUBLIC METHOD ------------------------------------------------------------------------------
	
	public void fromJson(JSONObject jsonObject) throws JSONException {
				
		// A null object leaves music_info unchanged.
		if(jsonObject != null) {
			MUSIC_INFO music_info = new MUSIC_INFO();
			music_info.fromJson(jsonObject.optJSONObject("music_info"));
			this.music_info = music_info;
		}
	}
	
	public JSONObject toJson() throws JSONException {
		
		JSONObject localItemObject = new JSONObject();
		
		// Without music_info the result is an empty JSON object.
		if(this.music_info != null) {
			localItemObject.put("music_info", this.music_info.toJson());
		}
		
		return localItemObject;
	}
	
	public void setMusicInfo(MUSIC_INFO music){
		this.music_info = new MUSIC_INFO();
		try {
			this.music_info.fromJson(music.toJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setMusicInfo(MUSIC music){
		this.music_info = new MUSIC_INFO();
		try {
			// MUSIC's collection flag is written into the serialized JSON as collected before
			// parsing, so the copy carries it.
			this.music_info.fromJson(music.toJson().put("collected", music.is_collected));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
