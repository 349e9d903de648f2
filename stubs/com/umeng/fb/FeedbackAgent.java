// Stands in for the Umeng feedback SDK (no registry serves it): the user's feedback conversation and contact data, kept in the process.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

	private static final Conversation defaultConversation = new Conversation();
	/** The contact data last set, and the one last "uploaded" by updateUserInfo. */
	private static UserInfo userInfo;
	public static UserInfo uploadedUserInfo;

	public FeedbackAgent(Context context) {
	}

	public Conversation getDefaultConversation() {
		return defaultConversation;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo info) {
		userInfo = info;
	}

	public boolean updateUserInfo() {
		// Only stores it and returns true; the SDK uploads it over the network.
		uploadedUserInfo = userInfo;
		return true;
	}
}
