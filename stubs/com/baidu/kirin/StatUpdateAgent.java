// Stands in for the Baidu update-check SDK (no registry serves it): the app is always up to date.
package com.baidu.kirin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.kirin.objects.KirinCheckState;

import java.util.HashMap;

public class StatUpdateAgent {

	/** Number of checks asked for. */
	public static int checkCount;

	/** Answers ALREADY_UP_TO_DATE on the main thread. */
	public static void checkUpdate(Context context, boolean isSilence, final CheckUpdateListener listener) {
		checkCount++;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.checkUpdateResponse(KirinCheckState.ALREADY_UP_TO_DATE, new HashMap<String, String>());
				}
			}
		});
	}
}
