// Stands in for the Umeng feedback SDK (no registry serves it): contact data sent along with feedback.
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {

	private Map<String, String> contact;

	public UserInfo() {
	}

	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}
}
