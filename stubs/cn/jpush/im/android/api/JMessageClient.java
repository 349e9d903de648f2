// Stands in for the JMessage chat SDK (no registry serves it): the chat session and conversations, kept in the process; nothing is sent.
package cn.jpush.im.android.api;

import cn.jpush.im.android.api.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JMessageClient {

	/** Conversations made so far, oldest first. */
	public static final List<Conversation> conversations = Collections.synchronizedList(new ArrayList<Conversation>());

	private static String myUserName;

	/** The conversation with that user, or null if none was made. */
	public static Conversation getSingleConversation(String targetId, String appKey) {
		synchronized (conversations) {
			for (Conversation c : conversations) {
				if (c.getTargetId().equals(targetId)) {
					return c;
				}
			}
		}
		return null;
	}

	/** Signs in to chat; an empty name or password is refused. Returns whether signed in. */
	public static synchronized boolean login(String userName, String password) {
		// Sign-in succeeds at once for any non-empty pair here, whereas JMessage's login checks
		// with its server and reports through a callback.
		if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
			return false;
		}
		myUserName = userName;
		return true;
	}

	/** Signs out of chat; the conversations go with the user. */
	public static synchronized void logout() {
		myUserName = null;
		conversations.clear();
	}

	/** The chat user signed in, or null. */
	public static synchronized String getMyUserName() {
		return myUserName;
	}
}
