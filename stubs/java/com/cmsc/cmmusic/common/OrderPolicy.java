// Stand-in for the China Mobile music SDK: the order policy of one music id (its billing choices,
// the monthly downloads left and the user's member information), as the stub server's data gives it.
package com.cmsc.cmmusic.common;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

final class OrderPolicy implements Serializable {
	private final ArrayList<BizInfo> bizInfos;
	private final String restTimes;
	private final UserInfo userInfo;

	OrderPolicy(ArrayList<BizInfo> bizInfos, String restTimes, UserInfo userInfo) {
		this.bizInfos = bizInfos;
		this.restTimes = restTimes;
		this.userInfo = userInfo;
	}

	ArrayList<BizInfo> getBizInfos() {
		return bizInfos;
	}

	String getRestTimes() {
		return restTimes;
	}

	UserInfo getUserInfo() {
		return userInfo;
	}
}
