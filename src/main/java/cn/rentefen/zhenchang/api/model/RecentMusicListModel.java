/*
 * Keeps the recently played songs in recentMusic.dat. The constructor reads the file, and add and
 * removeAll change data.music_list and rewrite the file at once. getInstance shares one instance
 * built on the application context, but the public constructor can still make separate instances,
 * each with its own list read from the file.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.api.data.a_Paihang;

import org.json.JSONException;

/**
 * Songs played lately, most recent first, kept on the device; the player adds to it.
 */
public class RecentMusicListModel extends BaseModel {

	private static final String CACHE = "recentMusic.dat";
	private static RecentMusicListModel instance = null;
	public a_Paihang data = new a_Paihang();

	public static RecentMusicListModel getInstance() {
		// The instance is created lazily without any locking.
		if (instance == null)
			instance = new RecentMusicListModel(ZhenchangApp.getInstance());
		return instance;
	}

	public RecentMusicListModel(Context context) {
		super(context);
		try {
			data.fromJson(ModelHelper.load(mContext, CACHE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Moves music to the top, dropping an earlier entry with the same music_id. */
	public void add(MUSIC music) {
		if (music == null || music.music_id == null)
			return;
		// The loop walks backwards so that removing an index doesn't skip the next entry, and
		// every entry with the same music_id is dropped, not just the first.
		for (int i = data.music_list.size() - 1; i >= 0; i--) {
			if (music.music_id.equals(data.music_list.get(i).music_id))
				data.music_list.remove(i);
		}
		// Nothing caps the list, so it grows by one for each distinct song added.
		data.music_list.add(0, music);
		ModelHelper.save(mContext, CACHE, data);
	}

	public void removeAll() {
		data.music_list.clear();
		// The empty list is saved at once, so a new instance also starts empty.
		ModelHelper.save(mContext, CACHE, data);
	}
}
