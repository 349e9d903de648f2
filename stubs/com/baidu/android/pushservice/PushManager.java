// Stands in for the Baidu push SDK (no registry serves it): records the calls and starts no push service.
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushManager {

	/** "activityStarted <class>", "startWork <loginType> <apiKey>", "activityStoped <class>", in call order. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void activityStarted(Activity activity) {
		calls.add("activityStarted " + activity.getClass().getSimpleName());
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		calls.add("startWork " + loginType + " " + apiKey);
	}

	public static void activityStoped(Activity activity) {
		calls.add("activityStoped " + activity.getClass().getSimpleName());
	}
}
