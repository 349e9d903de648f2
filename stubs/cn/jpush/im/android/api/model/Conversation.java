// Stands in for the JMessage chat SDK (no registry serves it): a one-to-one conversation, kept in the process.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.JMessageClient;

public class Conversation {

	private final String targetId;
	private final String targetAppKey;

	private Conversation(String targetId, String targetAppKey) {
		this.targetId = targetId;
		this.targetAppKey = targetAppKey;
	}

	/** The conversation with that user, made if need be; null for an empty id. */
	public static Conversation createSingleConversation(String targetId, String appKey) {
		if (targetId == null || targetId.length() == 0) {
			return null;
		}
		Conversation conv = JMessageClient.getSingleConversation(targetId, appKey);
		if (conv == null) {
			conv = new Conversation(targetId, appKey);
			JMessageClient.conversations.add(conv);
		}
		return conv;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getTargetAppKey() {
		return targetAppKey;
	}
}
