/*
 * Stores a song together with its local download state as an ActiveAndroid row in table
 * MUSIC_INFO. It converts the row to and from org.json objects and offers static queries over the
 * table. fromJson and toJson share one key set, including download progress and the local file
 * path, so a row can be serialized and restored. isCached checks the stored path against the file
 * system and clears it when the file is gone, and fromJson relies on this to keep an existing
 * local path. The static lookups split rows on whether downloadState equals 6, and each returns
 * null if its query throws.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.download.DownloadFile;
import cn.rentefen.zhenchang.protocol.PHOTO;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;
import cn.external.activeandroid.query.Delete;
import cn.external.activeandroid.query.Select;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MUSIC_INFO")
public class MUSIC_INFO extends Model {

	public final static int COLLECT_NO = 0;
	public final static int COLLECT_YES = 1;

    @Column(name = "music_id")
    public String music_id;
    
    @Column(name = "music_name")
    public String music_name;
    
    @Column(name = "actor_id")
    public String actor_id;

    @Column(name = "actor_name")
    public String actor_name;
    
    @Column(name = "music_lyric")
    public String music_lyric;

    @Column(name = "music_sound")
    public String music_sound;

    @Column(name = "is_down")
    public int is_down;
    
    @Column(name = "is_hot")
    public int is_hot;
    
    @Column(name = "is_quality")
    public int is_quality;
    
    @Column(name = "music_img")
    public PHOTO music_img;
    
    @Column(name = "collected")
    public int collected;
    
    /**
     * lastUpdateTime, downloadState, progressCount and currentProgress are boxed types but start
     * at zero. So a new instance that has not been through fromJson holds no null in them.
     */
    @Column(name = "lastUpdateTime")
    public Long lastUpdateTime = 0L;
    
    @Column(name = "isLogined")
    public boolean isLogined;
    
    @Column(name = "downloadState")
    public Integer downloadState = 0;
    
    @Column(name = "progressCount")
    public Long progressCount=0L;
    
    /**
     * This is the text a fresh instance starts with. fromJson replaces it with the item's value,
     * or with an empty string if the key is absent.
     */
    @Column(name = "percentage")
    public String percentage="%0";
    
    @Column(name = "currentProgress")
    public Long currentProgress=0L;
    
    @Column(name = "fileSize")
    public String fileSize;
    
    @Column(name = "setCount")
    public String setCount;
    
    @Column(name = "editState")
    public boolean editState; // 编辑状态
    @Column(name = "isSelected")
    public boolean isSelected;
    /**
     * is_checked and downloadFile carry no column annotation and are not written by toJson, so
     * they exist only on the in-memory object.
     */
    public boolean is_checked = false;
    
    @Column(name = "localPath")
    public String localPath; //本地路径
    
    public DownloadFile downloadFile; //下载任务
    
    public MUSIC_INFO() {
        super();
    }
    
    /**
     * A null item leaves the object unchanged. Otherwise the opt* calls turn missing keys into
     * empty strings, 0 or false, so they overwrite any earlier values.
     */
    public void fromJson(JSONObject subItemObject) throws JSONException {
    	if(null == subItemObject) {
    		return;
    	}
    	
    	this.lastUpdateTime = subItemObject.optLong("lastUpdateTime");
    	this.isLogined = subItemObject.optBoolean("isLogined");
    	// The check runs against this object's current localPath, before any path from the item is
    	// applied. If that path names an existing file, it is kept; otherwise isCached clears it
    	// and the item's path is taken. Example: if localPath points at a file that exists and the
    	// item carries another path, the existing one wins.
    	if(!this.isCached()) {
    		this.localPath = subItemObject.optString("localPath");
    	}
    	
    	this.downloadState = subItemObject.optInt("downloadState");
    	this.progressCount = subItemObject.optLong("progressCount");
    	this.percentage = subItemObject.optString("percentage");
    	this.currentProgress = subItemObject.optLong("currentProgress");
    	this.fileSize = subItemObject.optString("fileSize");
    	this.setCount = subItemObject.optString("setCount");
    	this.editState = subItemObject.optBoolean("editState");
    	this.isSelected = subItemObject.optBoolean("isSelected");
    	
    	this.actor_id = subItemObject.optString("actor_id");
    	this.music_lyric = subItemObject.optString("music_lyric");
    	this.music_sound = subItemObject.optString("music_sound");
    	this.is_down = subItemObject.optInt("is_down");
    	this.is_hot = subItemObject.optInt("is_hot");
    	this.is_quality = subItemObject.optInt("is_quality");
    	this.music_id = subItemObject.optString("music_id");
    	this.music_name = subItemObject.optString("music_name");
    	this.actor_name = subItemObject.optString("actor_name");
    	
    	// A new PHOTO is always made here, so music_img is non-null after fromJson with a non-null
    	// item.
    	PHOTO music_img = new PHOTO();
    	music_img.fromJson(subItemObject.optJSONObject("music_img"));
    	this.music_img = music_img;
    	
    	this.collected = subItemObject.optInt("collected");
    }
    
	/**
	 * Emits every key fromJson reads, including localPath. So a restored object gets its file path
	 * back unless it already has a path to a cached file that exists.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("downloadState", this.downloadState);
		localItemObject.put("progressCount", this.progressCount);
		localItemObject.put("percentage", this.percentage);
		localItemObject.put("currentProgress", this.currentProgress);
		localItemObject.put("fileSize", this.fileSize);
		localItemObject.put("setCount", this.setCount);
		localItemObject.put("editState", this.editState);
		localItemObject.put("isSelected", this.isSelected);
		
		localItemObject.put("music_id", this.music_id);
		localItemObject.put("music_name", this.music_name);
		localItemObject.put("actor_id", this.actor_id);
		localItemObject.put("actor_name", this.actor_name);
		localItemObject.put("music_lyric", this.music_lyric);
		localItemObject.put("music_sound", this.music_sound);
		localItemObject.put("is_down", this.is_down);
		localItemObject.put("is_hot", this.is_hot);
		localItemObject.put("is_quality", this.is_quality);
		if(null != music_img) {
			localItemObject.put("music_img", this.music_img.toJson());
		}
		localItemObject.put("collected", this.collected);
		localItemObject.put("lastUpdateTime", this.lastUpdateTime);
		localItemObject.put("isLogined", this.isLogined);
		localItemObject.put("localPath", this.localPath);
		
        return localItemObject;
    }
	
	/**
	 * Returns true only when localPath is non-empty and names an existing file. Any other outcome
	 * sets localPath to the empty string, so after a false result the old path is gone.
	 */
	public boolean isCached() {
		if(null != this.localPath && this.localPath.length() > 0) {
			File file = new File(this.localPath);
			if(file.exists()) {
				return true;
			}
		}
		this.localPath = "";
		return false;
	}
	
	/**
	 * Removes by music_name rather than music_id. Any exception is caught here, so the caller gets
	 * no signal either way.
	 */
	public static void delete(String music_name) {
		try {
			new Delete().from(MUSIC_INFO.class).where("music_name = ?", music_name).executeSingle();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Returns the rows whose music_id matches, or null if the query throws. Callers therefore see
	 * either null or a list.
	 */
	public static List<MUSIC_INFO> getAll(String music_id) {
		List<MUSIC_INFO>  list  = null;
		try {
			list = new Select("*").distinct().from(MUSIC_INFO.class).where("music_id = ?", music_id).execute();
			
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * Returns the rows whose downloadState is not 6, while succList returns those equal to 6. The
	 * result is null if the query throws.
	 */
	public static List<MUSIC_INFO> getAll() {
		List<MUSIC_INFO>  list  = null;
		try {
			list = new Select("*").distinct().from(MUSIC_INFO.class).where("downloadState <> ?", 6).execute();
			
		} catch (Exception e) {

		}
		return list;
	}
	
	/**
	 * Returns the rows with downloadState 6, which getAll() with no argument leaves out. The
	 * result is null if the query throws.
	 */
	public static List<MUSIC_INFO> succList() {
		List<MUSIC_INFO>  list  = null;
		try {
			list = new Select("*").distinct().from(MUSIC_INFO.class).where("downloadState = ?", 6).execute();
			
		} catch (Exception e) {

		}
		return list;
	}
}
