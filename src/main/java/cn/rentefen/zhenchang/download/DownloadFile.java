/*
 * Downloads one URL to a file on its own thread, resuming from the bytes already on disk. It
 * reports start, progress, success or failure to an AjaxCallBack. Every callback goes through
 * post, which moves it to the main thread and drops it once stopped is set. The read loop also
 * checks stopped before each read.
 */
package cn.rentefen.zhenchang.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * One file download on a worker thread. A file already at the path is resumed with a Range
 * request (a server answering 200 rewrites it). The callbacks arrive on the main thread; after
 * stopDownload none arrives.
 */
public class DownloadFile {
	/**
	 * The caller writes it and the worker and main threads read it, hence volatile. It is never
	 * cleared, so an instance does not download again after stopDownload.
	 */
	private volatile boolean stopped;
	private Handler handler = new Handler(Looper.getMainLooper());
	
	public DownloadFile startDownloadFileByUrl(final String url, final String toPath, final AjaxCallBack<File> callBack) {
		new Thread() {
			@Override
			public void run() {
				download(url, new File(toPath), callBack);
			}
		}.start();
		return this;
	}
	
	public void stopDownload() {
		stopped = true;
	}
	
	private void download(String url, final File file, final AjaxCallBack<File> callBack) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		try {
			// A 1000-byte file asks for bytes=1000-. A 206 reply appends to it, while a 200 reply
			// resets done to 0 and the stream overwrites the file. Any other status, such as 416,
			// ends in onFailure.
			long done = file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if(done > 0)
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			int code = conn.getResponseCode();
			if(code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
				throw new IOException("HTTP " + code);
			if(code == HttpURLConnection.HTTP_OK)
				done = 0;
			int length = conn.getContentLength();
			// An unknown length gives total 0. Otherwise 1000 bytes on disk plus 4000 sent gives
			// 5000.
			long total = length < 0 ? 0 : done + length;
			if(file.getParentFile() != null)
				file.getParentFile().mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(file, done > 0);
			byte[] buf = new byte[8192];
			long last = 0;
			int n;
			while(!stopped && (n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// Progress is posted at most every 500 ms, plus once after the loop so the last
				// call shows the final count.
				if(System.currentTimeMillis() - last > 500) {
					last = System.currentTimeMillis();
					postLoading(callBack, total, done);
				}
			}
			if(stopped)
				return;
			postLoading(callBack, total, done);
			post(new Runnable() {
				public void run() {
					callBack.onSuccess(file);
				}
			});
		} catch(final Exception e) {
			post(new Runnable() {
				public void run() {
					// String.valueOf turns a null message into the text null.
					callBack.onFailure(e, String.valueOf(e.getMessage()));
				}
			});
		} finally {
			try {
				if(in != null) in.close();
				if(out != null) out.close();
			} catch(IOException e) {
			}
			if(conn != null)
				conn.disconnect();
		}
	}
	
	private void postLoading(final AjaxCallBack<File> callBack, final long count, final long current) {
		post(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}
	
	/**
	 * Callbacks posted after stopDownload are dropped.
	 */
	private void post(final Runnable r) {
		handler.post(new Runnable() {
			public void run() {
				if(!stopped)
					r.run();
			}
		});
	}
}
