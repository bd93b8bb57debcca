package com.weibo.net;

/**
 * The signed-in microblog user's screen name and avatar address, shared by the whole app.
 */
public class UserInfo {
	private static UserInfo instance;
	private String userName;
	private String userIcon;

	public static synchronized UserInfo getInstance() {
		if (instance == null) {
			instance = new UserInfo();
		}
		return instance;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
}
