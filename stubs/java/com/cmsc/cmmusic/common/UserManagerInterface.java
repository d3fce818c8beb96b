// Stand-in for the China Mobile music SDK: membership. Answers unpaid unless a test has called
// CmmBackend.setPaid(true).
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.Result;

public final class UserManagerInterface {

	public static void openMemberByNet(Context context, boolean prioritySendSms, CMMusicCallback callback) {
		if (CmmBackend.isPaid()) {
			CmmBackend.answer(callback, new Result(CmmBackend.SUCCESS, "开通会员成功"));
		} else {
			CmmBackend.answer(callback, new Result(CmmBackend.UNPAID, CmmBackend.UNPAID_MSG));
		}
	}
}
