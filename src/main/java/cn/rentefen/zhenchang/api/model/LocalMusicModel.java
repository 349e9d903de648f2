/*
 * Keeps one shared model that looks up, starts and clears music downloads, while the lists
 * themselves live on the app object. When an info's downloadState is 0, it first asks
 * /music_info_download for the track's details and fills the info from the reply. It then hands
 * the info as JSON to DownloadService. The downloadState field carries progress between these
 * steps, and procDownload starts the service only while that state is at most 1.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.BeeFramework.model.BeeCallback;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.rentefen.zhenchang.api.musicInfoRequest;
import cn.rentefen.zhenchang.api.musicInfoResponse;
import cn.rentefen.zhenchang.download.DownloadService;
import cn.rentefen.zhenchang.protocol.SESSION;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalMusicModel extends BaseModel {
	
	/**
	 * Created on the first getInstance call; later calls return it whatever context they pass.
	 */
	private static LocalMusicModel instance = null;
	/**
	 * Set only inside getInstance, so the methods that read the lists need getInstance to have run
	 * once.
	 */
	static ZhenchangApp myApp;
	/**
	 * Field initializers run after super(paramContext), so this reads mContext as the base
	 * constructor left it.
	 */
	String pkName = mContext.getPackageName();
	final String fileName;
	public String rootpath;
	
	public static LocalMusicModel getInstance(Context paramContext) {
		if(instance == null){
			instance = new LocalMusicModel(paramContext);
			myApp = (ZhenchangApp) ZhenchangApp.getInstance();
		}
		return instance;
	}
	
	/**
	 * Deletes each local record by music_name, and its file when localPath is non-empty; the list
	 * is emptied only after the loop, so it is not changed while being iterated.
	 */
	public void removeAll(){
		List <MUSIC_INFO> localItems = myApp.getLocalItems();
		for (MUSIC_INFO musicInfo : localItems) {
			MUSIC_INFO.delete(musicInfo.music_name);
			if(!TextUtils.isEmpty(musicInfo.localPath)){
				File file = new File(musicInfo.localPath);
				file.delete();
			}
		}
		myApp.getLocalItems().clear();
	}
	
	public LocalMusicModel(Context paramContext) {
		super(paramContext);
		rootpath = "" + paramContext.getCacheDir();
		fileName = "/localMusic.dat";
	}

	/**
	 * 完成下载的数
	 */
	public int countCompleteCount(){
		return myApp.getLocalItems().size();
	}
	/**
	 * Searches finished items before the download list and returns the first info with the same
	 * music_id; a null or empty id, or no match, gives null.
	 */
	public MUSIC_INFO isExist(String music_id) {
		if (music_id == null || "".equals(music_id)) {
			return null;
		}
		for (MUSIC_INFO musicInfo : myApp.getLocalItems()) {
			if (music_id.equals(musicInfo.music_id)){
				return musicInfo;
			}
		}
		for (MUSIC_INFO musicInfo : myApp.getDownloadItems()) {
			if (music_id.equals(musicInfo.music_id)){
				return musicInfo;
			}
		}
		return null;
	}

	
	/**
	 * Only the empty string returns -1; otherwise a fresh info with downloadState 0 is built, so
	 * this call always goes through the server request.
	 */
	public int downloadFile(String music_id) {
		if ("".equals(music_id))
			return -1;
		
		MUSIC_INFO musicInfo = new MUSIC_INFO();
		musicInfo.music_id = music_id;
		musicInfo.downloadState = 0;
		return downloadFile(musicInfo);
	}
	
	// Already downloaded: 0; otherwise fetch the music info first if needed, then start the download
	public int downloadFile(final MUSIC_INFO info) {
		if (info.downloadState == 6) {
			return 0;
		}
		// A positive state other than 6 skips the request, and procDownload then starts the
		// service only when the state is 1.
		if(info.downloadState>0){
			return procDownload(info);
		}
		musicInfoRequest request = new musicInfoRequest();
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo,
					AjaxStatus status) {
				// The base callback runs before parsing, and OnMessageResponse runs after it on
				// every reply, whether it succeeded or its JSON failed to parse.
				LocalMusicModel.this.callback(url, jo, status);
				try {
					musicInfoResponse resp = new musicInfoResponse();
					resp.fromJson(jo);
					// Only a non-null body with succeed == 1 updates info; state 1 then lets
					// procDownload start the service, and isLogined is true when the session uid
					// is non-empty.
					if (jo != null && 1 == resp.status.succeed) {
						info.fromJson(resp.data.toJson());
						info.downloadState = 1;
						String uid = SESSION.getInstance().uid;
						info.isLogined = !"".equals(uid);
						procDownload(info);
					}
				} catch (JSONException e) {

				}
				LocalMusicModel.this.OnMessageResponse(url, jo, status);
			}
		};
		request.music_id = info.music_id;
		request.session = SESSION.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("json", request.toJson().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cb.url("/music_info_download").type(JSONObject.class)
				.params(params);
		aq.ajax(cb);
		// Returns 1 once the request is queued; whether the download starts is known only in the
		// callback.
		return 1;
	}

	public int procDownload(MUSIC_INFO info) {
		// Once the state has passed 1 this returns 1 without starting again, so a repeat call for
		// the same info does nothing.
		if(info.downloadState>1) return 1;
		Intent i = new Intent(mContext, DownloadService.class);
		// Set before toJson so the JSON handed to the service already carries state 4; for
		// example, state 1 becomes 4 and the service is started once.
		info.downloadState = 4;
		try {
			i.putExtra("servicetype", 99);
			i.putExtra("downloadurl", info.toJson().toString());
			mContext.startService(i);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 1;
	}
	
}
