// Stand-in for the China Mobile music SDK: the member information of the user.
package com.cmsc.cmmusic.common.data;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private final String memLevel;

	public UserInfo(String memLevel) {
		this.memLevel = memLevel;
	}

	public String getMemLevel() {
		return memLevel;
	}
}
