// Stands in for the Umeng feedback SDK (no registry serves it): a feedback conversation; sync "sends" the queued user replies.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation {

	/** Every user reply sync has sent, oldest first (what the feedback service received). */
	public static final List<Reply> received = Collections.synchronizedList(new ArrayList<Reply>());

	private final List<Reply> pending = new ArrayList<Reply>();

	public synchronized void addUserReply(String content) {
		pending.add(new Reply(content, Reply.TYPE_USER_REPLY));
	}

	/** Sends the queued replies, then tells the listener on the main thread (no developer replies come back). */
	public void sync(final SyncListener listener) {
		final List<Reply> sent;
		synchronized (this) {
			sent = new ArrayList<Reply>(pending);
			pending.clear();
		}
		received.addAll(sent);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onReceiveDevReply(new ArrayList<Reply>());
					listener.onSendUserReply(sent);
				}
			}
		});
	}
}
