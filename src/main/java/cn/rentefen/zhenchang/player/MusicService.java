/*
 * Holds the play queue, the current index and a MediaPlayer, and turns queue calls into playback.
 * play or prev choose an index. openCurrent then resets the player, picks a downloaded file or the
 * stream, broadcasts the new track and prepares asynchronously, and onPrepared starts it.
 * onCompletion moves on through nextPos. mPrepared gates the position, duration and seek calls
 * until a track is ready. openCurrent also sends side requests: a fresh MusicInfoModel per track
 * whose reply patches that track, and an entry in the recent list. A lazily made CollectModel
 * handles my-album changes, and a second MediaPlayer previews ringtones apart from the queue.
 */
package cn.rentefen.zhenchang.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.AppUtils;
import cn.rentefen.zhenchang.activity.A00_LockScreenActivity;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.rentefen.zhenchang.api.model.CollectModel;
import cn.rentefen.zhenchang.api.model.LocalMusicModel;
import cn.rentefen.zhenchang.api.model.MusicInfoModel;
import cn.rentefen.zhenchang.api.model.RecentMusicListModel;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player service, bound by MainActivity and reached everywhere through getInstance. It plays the
 * queue with a MediaPlayer and reports every change with the cn.rentefen.musicplayer.* broadcasts
 * (repeat mode: com.repeatmodechanged). Each track's lyric and collect state come from
 * /music_info. Playback pauses when the sleep timer (AppUtils close time) runs out, and the lock
 * screen opens when the screen goes off while playing.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, BusinessResponse {
	
	public static final String SERVICENAME = "cn.rentefen.zhenchang.player.MusicService";
	
	/**
	 * Broadcasts carry only the action, except CACHE_CHANGED, which adds cachepercent. Receivers
	 * read everything else from the service.
	 */
	private static final String META_CHANGED = "cn.rentefen.musicplayer.metachanged";
	private static final String PLAYSTATE_CHANGED = "cn.rentefen.musicplayer.playstatechanged";
	private static final String PREPARED_CHANGED = "cn.rentefen.musicplayer.preparedchanged";
	private static final String CACHE_CHANGED = "cn.rentefen.musicplayer.cachechanged";
	private static final String SHUFFLEMODE_CHANGED = "cn.rentefen.musicplayer.shufflemodechanged";
	private static final String REPEATMODE_CHANGED = "com.repeatmodechanged";
	
	/**
	 * Queue ids: "-1" local list, "-9" rows of any list, "" a list given without id.
	 */
	private static final String LOCAL_ID = "-1";
	private static final String OTHER_ID = "-9";
	/**
	 * collect_proc type of the "my album" list (collect_music TYPE_MY).
	 */
	private static final int COLL_MY = 2;
	
	/**
	 * Set in onCreate, and cleared in onDestroy only when it still points at that service.
	 */
	private static MusicService instance;
	
	private final IBinder mBinder = new MusicBinder();
	private MediaPlayer mPlayer;
	/**
	 * Kept apart from mPlayer so a preview never changes queue state. It is null when no preview
	 * is running.
	 */
	private MediaPlayer mRingPlayer;
	/**
	 * final and cleared in place, never replaced, because getOnlinePlayList hands out this same
	 * object.
	 */
	private final ArrayList<PlayModel> mPlayList = new ArrayList<PlayModel>();
	private String mListId = "";
	private int mPlayPos = -1;
	/**
	 * True from onPrepared until the next reset. duration, position, seek and isPlaying all check
	 * it first.
	 */
	private boolean mPrepared;
	/**
	 * True when the track plays from a local file or buffering has reached 100%.
	 */
	private boolean mCacheDone;
	/**
	 * Repeat 0: single track; repeat 1 with shuffle 0: list; repeat 1 with shuffle 1: random.
	 */
	private int mRepeatMode = 1;
	private int mShuffleMode = 0;
	private Random mRandom = new Random();
	
	private MusicInfoModel infoModel;
	/**
	 * The track the latest /music_info request was made for; replies are applied only to it.
	 */
	private PlayModel infoTrack;
	private CollectModel collectModel;
	/**
	 * Created with the service, so the sleep check runs on the main thread.
	 */
	private Handler mHandler = new Handler();
	
	public class MusicBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}
	
	/**
	 * The running instance, or null before the service is created.
	 */
	public static MusicService getInstance(Context context) {
		return instance;
	}
	
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(isPlaying()) {
				Intent lock = new Intent(MusicService.this, A00_LockScreenActivity.class);
				// NEW_TASK is required to start an activity from a service context.
				lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(lock);
			}
		}
	};
	
	/**
	 * Sleep timer: once the set minutes have passed since the start time, pause and clear the
	 * timer.
	 */
	private Runnable mSleepCheck = new Runnable() {
		@Override
		public void run() {
			int minutes = AppUtils.getCloseTime(MusicService.this);
			// With 30 minutes set and start time T, the first check at or after T + 1,800,000 ms
			// pauses. Clearing the time to 0 stops it pausing again.
			if(minutes > 0 && System.currentTimeMillis() >= AppUtils.getCloseTimeV(MusicService.this) + minutes * 60000L) {
				AppUtils.setCloseTime(MusicService.this, 0);
				pause();
			}
			// Reschedules itself every second whether or not a timer is set, until onDestroy
			// removes all callbacks.
			mHandler.postDelayed(this, 1000);
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnErrorListener(this);
		registerReceiver(mScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		mHandler.postDelayed(mSleepCheck, 1000);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(mScreenReceiver);
		ringStop();
		mPlayer.release();
		if(instance == this)
			instance = null;
		super.onDestroy();
	}
	
	// QUEUE --------------------------------------------------------------------------------------
	
	public void setPlayList(ArrayList<MUSIC> list) {
		// Clears the position and list id, but neither stops the player nor broadcasts, so the
		// player keeps doing whatever it was doing.
		mPlayList.clear();
		for(MUSIC music : list) {
			PlayModel model = new PlayModel();
			model.setMusicInfo(music);
			mPlayList.add(model);
		}
		mListId = "";
		mPlayPos = -1;
	}
	
	public void setLocalList(ArrayList<MUSIC_INFO> list) {
		mPlayList.clear();
		for(MUSIC_INFO music : list) {
			PlayModel model = new PlayModel();
			model.setMusicInfo(music);
			mPlayList.add(model);
		}
		mListId = LOCAL_ID;
		mPlayPos = -1;
	}
	
	public Boolean playAll(String listId, ArrayList<MUSIC> list) {
		return playAll(listId, list, 0);
	}
	
	public Boolean playAll(String listId, ArrayList<MUSIC> list, int index) {
		setPlayList(list);
		// Set after setPlayList, which resets the id to empty.
		mListId = listId;
		play(index);
		// false when index was out of range, since play then leaves the position at -1. An empty
		// list always gives false.
		return Boolean.valueOf(getTrackToPlay() != null);
	}
	
	public void playLocalAll(String listId, ArrayList<MUSIC_INFO> list, int index) {
		setLocalList(list);
		mListId = listId;
		play(index);
	}
	
	/**
	 * The live queue; PlayerLeftPageView keeps this object.
	 */
	public ArrayList<PlayModel> getOnlinePlayList() {
		return mPlayList;
	}
	
	public PlayModel getTrackToPlay() {
		return (mPlayPos >= 0 && mPlayPos < mPlayList.size()) ? mPlayList.get(mPlayPos) : null;
	}
	
	public void clear() {
		stop();
		mPlayList.clear();
		mPlayPos = -1;
		mListId = "";
		mCacheDone = false;
		notifyChange(META_CHANGED);
	}
	
	// PLAYBACK -----------------------------------------------------------------------------------
	
	/**
	 * Plays item index of the queue; the track already prepared there just resumes.
	 */
	public void play(int index) {
		if(index < 0 || index >= mPlayList.size())
			return;
		// A different index, or a track not yet prepared, reopens the track, so calling this on a
		// loading track restarts its preparation.
		if(index == mPlayPos && mPrepared) {
			play();
			return;
		}
		mPlayPos = index;
		openCurrent();
	}
	
	public void play() {
		if(!mPrepared) {
			// With no current track, openCurrent only resets the player.
			openCurrent();
		}
		else if(!mPlayer.isPlaying()) {
			mPlayer.start();
			notifyChange(PLAYSTATE_CHANGED);
		}
	}
	
	public void pause() {
		if(isPlaying()) {
			mPlayer.pause();
			notifyChange(PLAYSTATE_CHANGED);
		}
	}
	
	public void stop() {
		// Keeps the queue and position, so a later play() reopens the same track from the start.
		mPlayer.reset();
		mPrepared = false;
		notifyChange(PLAYSTATE_CHANGED);
	}
	
	/**
	 * true: previous track, false: next track (random in random mode).
	 */
	public void prev(boolean bPrev) {
		if(mPlayList.size() == 0)
			return;
		mPlayPos = nextPos(bPrev);
		openCurrent();
	}
	
	public long seek(long ms) {
		if(mPrepared)
			mPlayer.seekTo((int) ms);
		// Returns the requested value even when nothing is prepared and the seek is skipped.
		return ms;
	}
	
	public long duration() {
		return mPrepared ? mPlayer.getDuration() : -1;
	}
	
	public long position() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}
	
	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}
	
	public boolean isPlaying(String listId) {
		return isPlaying() && mListId.equals(listId);
	}
	
	public boolean isPlaying(String listId, String musicId) {
		return isPlaying(listId) && currentMusic(listId, musicId);
	}
	
	/**
	 * The track of this list (any list for "-9") is the current one.
	 */
	public boolean currentMusic(String listId, String musicId) {
		PlayModel track = getTrackToPlay();
		// Passing -9 matches the current track in whichever list is playing.
		return track != null && track.music_info.music_id.equals(musicId) && (OTHER_ID.equals(listId) || mListId.equals(listId));
	}
	
	public boolean isPrepared() {
		return mPrepared;
	}
	
	public boolean isCacheDone() {
		return mCacheDone;
	}
	
	public int getRepeatMode() {
		return mRepeatMode;
	}
	
	public void setRepeatMode(int mode) {
		mRepeatMode = mode;
		notifyChange(REPEATMODE_CHANGED);
	}
	
	public int getShuffleMode() {
		return mShuffleMode;
	}
	
	public void setShuffleMode(int mode) {
		mShuffleMode = mode;
		notifyChange(SHUFFLEMODE_CHANGED);
	}
	
	private int nextPos(boolean bPrev) {
		int size = mPlayList.size();
		// Random mode picks among the other size-1 tracks. With size 5 and position 2, nextInt
		// gives 0 to 3, and values from 2 up shift by one, giving 0, 1, 3 or 4 evenly. bPrev is
		// ignored here.
		if(mRepeatMode == 1 && mShuffleMode == 1 && size > 1) {
			int pos = mRandom.nextInt(size - 1);
			return pos >= mPlayPos ? pos + 1 : pos;
		}
		// Wraps both ways: with size 5, next from 4 is 0, and previous from 0 is (0+4)%5 = 4. A
		// single track always gets 0.
		return (mPlayPos + (bPrev ? size - 1 : 1)) % size;
	}
	
	/**
	 * Starts the current track: from its downloaded file when there is one, else from
	 * music_sound. Fetches its lyric and collect state and adds it to the recent list.
	 */
	private void openCurrent() {
		PlayModel track = getTrackToPlay();
		// The reset comes before the null check, so an empty position still stops playback.
		mPlayer.reset();
		mPrepared = false;
		if(track == null)
			return;
		MUSIC_INFO info = track.music_info;
		mCacheDone = info.isCached();
		if(!mCacheDone) {
			// A track that is not cached itself borrows the local path of a download entry in
			// state 6 whose file is cached.
			MUSIC_INFO local = LocalMusicModel.getInstance(this).isExist(info.music_id);
			if(local != null && local.downloadState == 6 && local.isCached()) {
				info.localPath = local.localPath;
				mCacheDone = true;
			}
		}
		String path = mCacheDone ? info.localPath : info.music_sound;
		// Broadcast before preparing, so listeners see the new track while isPrepared is still
		// false.
		notifyChange(META_CHANGED);
		notifyChange(PLAYSTATE_CHANGED);
		loadInfo(track);
		addRecent(info);
		// A null path, or one under four characters, is not opened. By then the info request and
		// the recent entry have already been sent.
		if(path == null || path.length() < 4)
			return;
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepareAsync();
		} catch(Exception e) {
			// A failed setDataSource leaves the track unprepared, with no error broadcast.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		notifyChange(PREPARED_CHANGED);
		if(mCacheDone)
			notifyCache(100);
		mp.start();
		notifyChange(PLAYSTATE_CHANGED);
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if(percent >= 100)
			mCacheDone = true;
		notifyCache(percent);
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mRepeatMode == 0) {
			// Repeat mode 0 restarts the same prepared track from the beginning without reopening
			// it.
			mp.start();
		}
		else {
			prev(false);
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.reset();
		mPrepared = false;
		notifyChange(PLAYSTATE_CHANGED);
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion and
		// the queue does not advance.
		return true;
	}
	
	private void notifyChange(String action) {
		sendBroadcast(new Intent(action));
	}
	
	private void notifyCache(int percent) {
		sendBroadcast(new Intent(CACHE_CHANGED).putExtra("cachepercent", percent));
	}
	
	private void addRecent(MUSIC_INFO info) {
		try {
			MUSIC music = new MUSIC();
			music.fromJson(info.toJson());
			// is_collected is set from info.collected after the JSON copy. A JSONException leaves
			// the recent list unchanged.
			music.is_collected = info.collected;
			RecentMusicListModel.getInstance().add(music);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	// RINGTONE PREVIEW ---------------------------------------------------------------------------
	
	public void ringSet(MUSIC_INFO info) {
		// Only one preview runs at a time, because the earlier one is released first. It always
		// streams music_sound and does not pause the main player.
		ringStop();
		mRingPlayer = new MediaPlayer();
		mRingPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			mRingPlayer.setDataSource(info.music_sound);
			mRingPlayer.prepareAsync();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void ringStop() {
		if(mRingPlayer != null) {
			mRingPlayer.release();
			mRingPlayer = null;
		}
	}
	
	// COLLECT, MY ALBUM, DOWNLOAD ----------------------------------------------------------------
	
	/**
	 * Refreshes the current track's collected flag (and lyric) from /music_info.
	 */
	public void checkCollect() {
		loadInfo(getTrackToPlay());
	}
	
	public boolean addCollect() {
		return setCollected(MUSIC_INFO.COLLECT_YES);
	}
	
	public boolean delCollect() {
		return setCollected(MUSIC_INFO.COLLECT_NO);
	}
	
	private boolean setCollected(int collected) {
		PlayModel track = getTrackToPlay();
		if(track == null)
			return false;
		// Changes only the in-memory flag of the current track, and returns false when there is
		// none.
		track.music_info.collected = collected;
		return true;
	}
	
	public void addMy(String musicId, String musicName) {
		refreshCollectModel();
		collectModel.collectProc(musicId, COLL_MY);
	}
	
	public void delMy(String musicId, String musicName) {
		refreshCollectModel();
		collectModel.collectDel(musicId, COLL_MY);
	}
	
	private void refreshCollectModel() {
		// Made only once, so the response listener is added only once; later calls reuse it.
		if(collectModel == null) {
			collectModel = new CollectModel(this);
			collectModel.addResponseListener(this);
		}
	}
	
	public void download(String musicId, String musicName) {
		LocalMusicModel model = LocalMusicModel.getInstance(this);
		if(model.isExist(musicId) != null) {
			Toast.makeText(this, musicName + "：已在下载列表", Toast.LENGTH_SHORT).show();
		}
		else {
			model.downloadFile(musicId);
			Toast.makeText(this, musicName + "：加入下载", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Queues every track of the list that may be downloaded and is not queued yet.
	 */
	public void download(ArrayList<MUSIC> list) {
		LocalMusicModel model = LocalMusicModel.getInstance(this);
		int count = 0;
		for(MUSIC music : list) {
			// Only tracks with is_down 1 and no existing download entry are queued. The toast
			// shows the count, which may be 0.
			if(music.is_down == 1 && model.isExist(music.music_id) == null) {
				model.downloadFile(music.music_id);
				count++;
			}
		}
		Toast.makeText(this, count + "首歌加入下载", Toast.LENGTH_SHORT).show();
	}
	
	public void downloadCurrent() {
		PlayModel track = getTrackToPlay();
		if(track != null)
			download(track.music_info.music_id, track.music_info.music_name);
	}
	
	private void loadInfo(PlayModel track) {
		if(track == null)
			return;
		// The previous model is detached and a new one is made for each track; the id check in
		// OnMessageResponse also filters replies.
		if(infoModel != null)
			infoModel.removeResponseListener(this);
		infoTrack = track;
		infoModel = new MusicInfoModel(this, "", track.music_info.music_id);
		infoModel.addResponseListener(this);
		infoModel.getMusicInfo();
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if(url.endsWith("/music_info")) {
			MUSIC_INFO data = infoModel.data;
			// The id check drops a reply that does not match infoTrack. The lyric is replaced only
			// with non-empty text, while collected is always copied.
			if(jo != null && data != null && infoTrack.music_info.music_id.equals(data.music_id)) {
				if(data.music_lyric != null && data.music_lyric.length() > 0)
					infoTrack.music_info.music_lyric = data.music_lyric;
				infoTrack.music_info.collected = data.collected;
				// Compared by identity, so the broadcast is skipped once the current track has
				// changed.
				if(infoTrack == getTrackToPlay())
					notifyChange(META_CHANGED);
			}
		}
		else if(url.endsWith("/collect_proc") || url.endsWith("/collect_del")) {
			// Success shows a toast. Otherwise a non-empty error_desc is shown, and no toast
			// appears when neither is set.
			if(collectModel.lastStatus != null && collectModel.lastStatus.succeed == 1) {
				Toast.makeText(this, CollectModel.getName(COLL_MY) + (url.endsWith("/collect_proc") ? "成功" : "删除了"), Toast.LENGTH_SHORT).show();
			}
			else if(collectModel.lastStatus != null && collectModel.lastStatus.error_desc != null && collectModel.lastStatus.error_desc.length() > 0) {
				Toast.makeText(this, collectModel.lastStatus.error_desc, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
