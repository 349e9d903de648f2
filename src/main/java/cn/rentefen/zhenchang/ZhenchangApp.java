/*
 * Application object that, on start, configures the image loader and its two sets of display
 * options, initialises ActiveAndroid, restores uid and sid into SESSION from the "userInfo"
 * preferences, and loads finished downloads into memory. After that it is the shared store for
 * download state: the finished list, the in-progress list, and the item the next pause, resume or
 * delete command concerns.
 */
package cn.rentefen.zhenchang;

import android.content.SharedPreferences;

import cn.external.activeandroid.ActiveAndroid;
import cn.rentefen.BeeFramework.BeeFrameworkApp;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.rentefen.zhenchang.protocol.SESSION;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ZhenchangApp extends BeeFrameworkApp {

	/**
	 * Default image options with memory and disk caching; they are also installed as the loader's
	 * default.
	 */
	public static DisplayImageOptions options;
	/**
	 * Options for user avatars: the default_user drawable shows while loading, for empty URLs and
	 * on failure.
	 */
	public static DisplayImageOptions options_head;

	/** Finished downloads. */
	private ArrayList<MUSIC_INFO> localItems = new ArrayList<MUSIC_INFO>();
	/** Downloads in progress: the download service's own list. */
	private ArrayList<MUSIC_INFO> downloadItems = new ArrayList<MUSIC_INFO>();
	/** The item a pause/resume/delete command to the download service is about. */
	private MUSIC_INFO stopOrStartDownloadMusicItem;

	@Override
	public void onCreate() {
		// super.onCreate runs first, so getInstance is already set before anything below runs.
		super.onCreate();

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		options_head = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user)
				.showImageForEmptyUri(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);

		ActiveAndroid.initialize(this);

		SharedPreferences shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Missing keys read as empty strings, the same values logout writes into SESSION.
		SESSION.getInstance().uid = shared.getString("uid", "");
		SESSION.getInstance().sid = shared.getString("sid", "");

		List<MUSIC_INFO> list = MUSIC_INFO.succList();
		// A null result leaves the finished list empty.
		if (list != null) {
			localItems.addAll(list);
		}
	}

	public ArrayList<MUSIC_INFO> getLocalItems() {
		return localItems;
	}

	public void setLocalItems(ArrayList<MUSIC_INFO> localItems) {
		this.localItems = localItems;
	}

	public void deleteLocalItems(String music_id) {
		// Iterates from the end so that removing an index does not shift entries still to be
		// checked. Every entry with a matching id is removed; a null id removes none.
		for (int i = localItems.size() - 1; i >= 0; i--) {
			if (music_id != null && music_id.equals(localItems.get(i).music_id)) {
				localItems.remove(i);
			}
		}
	}

	public ArrayList<MUSIC_INFO> getDownloadItems() {
		return downloadItems;
	}

	public void setDownloadItems(ArrayList<MUSIC_INFO> downloadItems) {
		this.downloadItems = downloadItems;
	}

	public MUSIC_INFO getStopOrStartDownloadMusicItem() {
		return stopOrStartDownloadMusicItem;
	}

	public void setStopOrStartDownloadMusicItem(MUSIC_INFO item) {
		stopOrStartDownloadMusicItem = item;
	}
}
