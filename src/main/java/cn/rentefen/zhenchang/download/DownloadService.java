/*
 * Runs the download queue as a started service: each onStart reads an integer servicetype extra
 * and dispatches to pause, resume, delete, clear, suspend, enqueue or load-from-database actions.
 * The task to act on usually does not come in the intent; it is fetched from
 * ZhenchangApp.getStopOrStartDownloadMusicItem, so senders must set it there first. items holds
 * every unfinished task, and currentDownloadItems, keyed by music_id, holds the active one.
 * startDownloadMusic lets at most one task run, and it is called again after every pause, success
 * and failure to pick up the next queued task. A handler loop publishes items to the app every 500
 * ms, and task state is persisted through MUSIC_INFO.save.
 */
package cn.rentefen.zhenchang.download;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.external.activeandroid.query.Update;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service implements ContentValue {
	private ZhenchangApp app;
	/**
	 * 本地下载列表
	 */
	private ArrayList<MUSIC_INFO> items = new ArrayList<MUSIC_INFO>();
	private String toPath;
	/**
	 * handler和线程用来定时将下载任务列表更新到应用中
	 */
	private Handler handler = new Handler();
	/**
	 * Reposts itself, so once started it keeps pushing items to the app every 500 ms until
	 * onDestroy removes it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
					//将本地作业列表更新到主线程
					app.setDownloadItems(items);
			handler.postDelayed(this, 500);
		}

	};
	/**
	 * 当前正在下载的任务
	 */
	private Map<String, MUSIC_INFO> currentDownloadItems = new HashMap<String, MUSIC_INFO>();
	
	/**
	 * Ends the 500 ms publishing loop; nothing else in this class removes it.
	 */
	@Override
	public void onDestroy() {
		// 停止线程
		handler.removeCallbacks(runnable);
		System.out.println("服务停止");
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (ZhenchangApp) getApplication();
		System.out.println("服务开启成功");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		System.out.println("服务开始");
		if (intent != null) {
			int code = intent.getIntExtra("servicetype", -1);
			// The target directory is recomputed on every command; in both storage branches it
			// resolves to the app cache directory, and the fixed fallback applies only when that
			// path string is empty.
			toPath = getBaseContext().getCacheDir() + "";
			if (TextUtils.isEmpty(toPath)) {// 缓存目录为空时使用默认路径
				toPath = "/mnt/sdcard/cloud_coupon/";
			}
			// 如果sd卡可用
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			} else {
				toPath = getBaseContext().getCacheDir().getAbsolutePath(); // 获得缓存目录，/data/data/PACKAGE_NAME/cache
			}

			// A missing or unknown servicetype (-1 by default) matches no case, so nothing happens
			// beyond the path setup.
			switch (code) {

			case 3: // 下载的时候点击暂停下载
				MUSIC_INFO stopdmi = app.getStopOrStartDownloadMusicItem();
				if (stopdmi != null)
					stopDownload(stopdmi, false);
				break;
			case 7:
				MUSIC_INFO startDmiByPausing = app.getStopOrStartDownloadMusicItem();
				if (startDmiByPausing != null)
					startPausingDownload(startDmiByPausing, toPath);
				break;
			case 8:
				MUSIC_INFO delDownload = app.getStopOrStartDownloadMusicItem();
				if (delDownload != null)
					deleteDownload(delDownload, toPath, false);
				break;
			case 14:
				// 按传入的条目删除
				MUSIC_INFO rmDownload=new MUSIC_INFO();
				try {
					// Unlike code 8, the task to delete arrives as JSON in the intent; on a parse
					// error nothing is deleted.
					rmDownload.fromJson(new JSONObject(intent.getStringExtra("rmDownload")));
					deleteDownload(rmDownload, toPath, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 9: // 清除所有的下载
				clearAllDownload();
				break;
			case 13:
				pauseAllDownload();
				break;
			case 11:
				// 将全部下载任务置为暂停
				setAllDownloadTaskSuspend();
				break;
			case 99:
				//开启一个新的下载任务
				String param = intent.getStringExtra("downloadurl");
				MUSIC_INFO startdmi=new MUSIC_INFO();
				try {
					// If parsing fails, the stack trace is printed and an empty MUSIC_INFO is
					// still queued with its default fields.
					startdmi.fromJson(new JSONObject(param));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Added before startDownloadMusic so the scan sees it; it starts only if its
				// parsed state is 4 or 12 and no other download is active, and otherwise it is
				// marked 12 and saved.
				items.add(startdmi);// 将当前需要开始下载的任务添加到正在下载列表当中
				startDownloadMusic(toPath, startdmi);
				// The publishing loop is started only here, when a task is enqueued.
				startTimerUpdateProgress();
				break;
			// Database tasks are loaded only into an empty list, so repeating code 10 while tasks
			// exist does not duplicate them.
			case 10:
				// 初始化下载列表
				if (items == null || items.size() == 0) {
					// 先从数据库中查询下载任务
					if (items == null)
						items = new ArrayList<MUSIC_INFO>();

					List<MUSIC_INFO> list = MUSIC_INFO.getAll();

					if (list != null)
						items.addAll(list);
					// 未完成的任务置为暂停状态
					if (items != null && items.size() != 0) {
						for (int i = 0; i < items.size(); i++) {

							// No transfer is running after a fresh load, so every unfinished task
							// is shown as paused (3), while finished ones (6) keep their state.
							if (items.get(i).downloadState != 6) {
								items.get(i).downloadState = 3;
							}
						}
					}
					app.setDownloadItems(items);
				}
				
				// 查询本地已下载列表
				ArrayList<MUSIC_INFO> localItems = new ArrayList<MUSIC_INFO>();
				// The finished-downloads list is reloaded on every code 10, independent of the
				// branch above.
				List<MUSIC_INFO> lists = MUSIC_INFO.succList();
				if (lists != null)
					localItems.addAll(lists);
				app.setLocalItems(localItems);
				break;
				

			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * 将所有下载任务置为暂停状态并保存
	 */
	private void setAllDownloadTaskSuspend() {
		// Only the state field and the database row change; no transfer is stopped here.
		for (int i = 0; i < items.size(); i++) {
			MUSIC_INFO sdmi = items.get(i);
			sdmi.downloadState = 3; // 暂停
			sdmi.save(); // 保存数据库
		}
	}

	/**
	 * 停止下载
	 * 
	 * @param dmi
	 * @param isDel
	 *            由于下载完或者删除操作而调用的停止下载动作
	 */
	private void stopDownload(MUSIC_INFO dmi, boolean isDel) {
		// Only the active download can be paused; a task missing from currentDownloadItems just
		// logs a message.
		MUSIC_INFO sdmi = currentDownloadItems.get(dmi.music_id);
		if (sdmi != null) {
			Toast.makeText(getApplicationContext(), "暂停：" + sdmi.music_name, Toast.LENGTH_SHORT).show();
			sdmi.downloadState = 3;
			if (sdmi.downloadFile != null)
				sdmi.downloadFile.stopDownload();
			currentDownloadItems.remove(sdmi.music_id);
			// A pause saves the paused state and hands the slot to the next queued task, while a
			// delete (isDel true) skips both because the task is being removed.
			if (!isDel) {
				// 将下载任务状态存数据库
				
				sdmi.save();
				// 开始新的下载任务
				startDownloadMusic(toPath, null);

			}
			System.out.println(sdmi.music_name + "：任务暂停：" + sdmi.percentage + "状态：" + sdmi.downloadState);

		} else {
			System.out.println("暂停失败,原因是未知的下载状态");
		}
	}

	private void deleteDownload(MUSIC_INFO dmi, String toPath, boolean allDel) {
		// 先停止下载
		stopDownload(dmi, true);
		// 删除本地数据
		String delPath = dmi.localPath;
		// Without a recorded local path, the track name is appended directly to toPath.
		if (TextUtils.isEmpty(delPath))
			delPath = toPath + dmi.music_name;
		File delFile = new File(delPath);

		// The file is deleted only when its canonical path lies under toPath. On success the task
		// leaves every list, and its database row is removed unless allDel is set. On failure it
		// still leaves items and its row is always removed.
		if (delFile != null && isInsideDir(delFile, toPath) && delFile.delete()) {
			items.remove(dmi);
			currentDownloadItems.remove(dmi.music_id);

			app.deleteLocalItems(dmi.music_id);
			if (!allDel) {
				MUSIC_INFO.delete(dmi.music_name);
			}

		} else {
			System.out.println(dmi.music_name + "：删除失败");
			items.remove(dmi);
			MUSIC_INFO.delete(dmi.music_name);
		}

	}

	/**
	 * 清除所有本地下载，同时删除数据库中的下载记录
	 */
	private void clearAllDownload() {
		// For each task, the database row is removed by name, the active transfer is stopped and
		// the local file is deleted when it lies under toPath; the in-memory lists are cleared
		// only after the loop.
		for (int i = 0; i < items.size(); i++) {
			String name = items.get(i).music_name;
			MUSIC_INFO.delete(name);
			System.out.println("删除：" + name);
			if (items.get(i).downloadFile != null)
				items.get(i).downloadFile.stopDownload();
			if (!TextUtils.isEmpty(items.get(i).localPath)) {
				File f = new File(items.get(i).localPath);
				if (isInsideDir(f, toPath))
					f.delete();
			}
		}
		items.clear();
		currentDownloadItems.clear();
		app.getDownloadItems().clear();
	}

	/**
	 * Compares canonical paths with a trailing separator, so with base /x/cache, /x/cache/a.mp3
	 * passes while /x/cache2/a.mp3 and /x/cache itself fail; an IOException counts as outside.
	 */
	private static boolean isInsideDir(File file, String baseDir) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void pauseAllDownload() {

	}

	/**
	 * 开始暂停的作业
	 * 
	 * @param dmi
	 * @param toPath
	 */
	private void startPausingDownload(MUSIC_INFO dmi, String toPath) {

		// Every task with a matching music_id is set to 4 and its state is written to the
		// database; startDownloadMusic then either starts it or, when a download is already
		// active, marks it 12.
		for (int i = 0; i < items.size(); i++) {
			if (TextUtils.equals(dmi.music_id, items.get(i).music_id)) {

				items.get(i).downloadState = 4;
				Toast.makeText(getApplicationContext(), dmi.music_name + ":开始下载", Toast.LENGTH_SHORT).show();
				System.out.println(dmi.music_id + "任务开始：" + dmi.currentProgress);

				new Update(MUSIC_INFO.class).set("downloadState="+items.get(i).downloadState).where("music_id = ?", items.get(i).music_id+"").execute();

				startDownloadMusic(toPath, items.get(i));
			}
		}
	}

	/**
	 * 开始定时更新下载进度
	 */
	private void startTimerUpdateProgress() {
		handler.postDelayed(runnable, 500);
	}

	/**
	 * Starts the first task in state 4 or 12 when currentDownloadItems is empty. While one is
	 * active, dmid, if given, is marked waiting (12) and saved. Passing null just fills a freed
	 * slot.
	 */
	public void startDownloadMusic(String toPath, MUSIC_INFO dmid) {
		final int size = items.size();
		for (int g = 0; g < size; g++) {
			// 等待中的任务
			if (items.get(g).downloadState == 4 || items.get(g).downloadState == 12) {
				if (currentDownloadItems.size() < 1) {
					// 对当前没有下载的任务，将进行下载动作

					final MUSIC_INFO dmi = items.get(g);

					// 开始下载文件
					String url = dmi.music_sound;
					String filename = dmi.music_name + ".mp3";

					// The file name is the URL's last segment including its slash, so a/b/c.mp3
					// gives /c.mp3, which File(toPath, filename) joins under toPath; otherwise the
					// track name plus .mp3 is used.
					if (url.length() >= 4) {
						int index = url.lastIndexOf("/");
						if (index > 0)
							filename = url.substring(index);
					}
					// https地址改用http服务器地址
					if(url.contains("https")){
						// A URL containing https is rewritten to a fixed http host that keeps only
						// its last path segment; the local file name was already chosen above.
						String fileName = url.substring(url.lastIndexOf(File.separator) + 1);
						url="http://media-server.example:9008/"+fileName;
					}
					final File f = new File(toPath, filename);
					dmi.localPath = f.getAbsolutePath();
					dmi.downloadState = 2;

					// A task without music_id is never put in currentDownloadItems, so it does not
					// block the next start.
					if (dmi.music_id != null)
						currentDownloadItems.put(dmi.music_id, dmi); // 设置正在下载的状态
					DownloadFile d = download(url, dmi.localPath, new AjaxCallBack<File>() {

						@Override
						public void onStart() {
							dmi.downloadState = 2;
							System.out.println(dmi.music_name + "--开始下载");
							List<MUSIC_INFO> ls = MUSIC_INFO.getAll(dmi.music_id + "");
							// The task is saved when no row for its id exists; otherwise it is
							// saved once for each returned row whose id and name both differ from
							// it.
							if (ls == null || ls.size() == 0)
								dmi.save();
							else {
								//搜索可能存在的重复数据
								for (int i = 0; i < ls.size(); i++) {
									if (!ls.get(i).music_id.equals(dmi.music_id)&&!ls.get(i).music_name.equals(dmi.music_name)) {// 不存在
										dmi.save();
									}
								}
							}

						}

						@Override
						public void onLoading(long count, long current) {
							dmi.progressCount = count;
							dmi.currentProgress = current;
							if (count != 0) {
								// The percentage is truncated integer division, so 2621440 of
								// 5242880 bytes gives 50%. The size is bytes divided by 1024 twice
								// with up to two decimals, so 5242880 shows as 5MB. A zero total
								// shows placeholders.
								int p = (int) ((100 * current) / count);// 进度

								DecimalFormat myFormatter = new DecimalFormat("###.##");

								dmi.fileSize = myFormatter.format((count / 1024.0f) / 1024.0f) + "MB";
								dmi.percentage = p + "%";
							} else {
								dmi.fileSize = "~.~~MB";
								dmi.percentage = "0%";
							}
							dmi.downloadState = 2;
						}

						@Override
						public void onSuccess(File t) {
							dmi.downloadState = 6;
							System.out.println("下载成功：" + t.getAbsolutePath());
							// The task moves from the queue to the front of the app's finished
							// list, and the freed slot then goes to the next queued task.
							currentDownloadItems.remove(dmi.music_id); // 下载成功，删除当前下载列表中的此下载对象
							dmi.save(); // 将dmi的数据直接存储到数据库
							items.remove(dmi);
							app.getLocalItems().add(0, dmi);
							// 开始新的下载任务

							startDownloadMusic(toPath, null);

						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							dmi.downloadState = 5;
							System.out.println("下载失败:" + strMsg + ":" + dmi.music_sound + "：\n原因：" + t.getMessage() + "异常信息:" + t.getLocalizedMessage());

							Toast.makeText(getApplicationContext(), dmi.music_name + "：下载失败", Toast.LENGTH_SHORT).show();
							t.printStackTrace();
							// The slot is freed and, after a one-second sleep, the next queued
							// task is started before the failed state is saved.
							currentDownloadItems.remove(dmi.music_id); // 下载失败，删除当前下载列表中的此下载对象
							SystemClock.sleep(1000);
							startDownloadMusic(toPath, null);

							// 将下载状态存数据库
							dmi.save();
							 Toast.makeText(getApplicationContext(), dmi.music_name + "下载失败,可能是存储空间不足或者网络环境太差", Toast.LENGTH_SHORT).show();

						}

					});
					dmi.downloadFile = d;

				} else if (dmid != null) {// 将当前下载状态置为等待
					dmid.downloadState = 12;
					// 将下载状态存数据库
					dmid.save();
				}
			}
		}
	}

	/**
	 * 下载文件
	 */
	private DownloadFile download(String url, String toPath, AjaxCallBack<File> downCallBack) {
		// Returns what startDownloadFileByUrl returns; the caller stores it on the task so
		// stopDownload can later call its stopDownload.
		DownloadFile downloadFile = new DownloadFile();
		return downloadFile.startDownloadFileByUrl(url, toPath, downCallBack);
	}
	
}
