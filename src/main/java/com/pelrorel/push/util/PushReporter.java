package com.pelrorel.push.util;

import android.content.Context;
import android.util.Log;

import com.pelrorel.push.model.ClientInfo;
import com.pelrorel.push.model.DeviceInfo;

import org.json.JSONException;

/** Uploads the login info and the device info to the push server. */
public final class PushReporter {
	private static final String LOGIN_URL = "http://push.example:28472/Server/LoginInfoServlet";
	private static final String USER_URL = "http://push.example:28472/Server/UserInfoServlet";
	private static final String KEY_USER_INFO = "userInfo";

	private final Context context;
	private ClientInfo clientInfo;
	private DeviceInfo deviceInfo;

	public PushReporter(Context context, ClientInfo clientInfo) {
		this.context = context;
		this.clientInfo = clientInfo;
	}

	public PushReporter(Context context, DeviceInfo deviceInfo) {
		this.context = context;
		this.deviceInfo = deviceInfo;
	}

	/** Posts this start's login info; true when the server took it. */
	public final boolean uploadLoginInfo() {
		try {
			return isSuccess(PushHttpClient.post(LOGIN_URL, clientInfo.toJson()
					.toString()));
		} catch (JSONException e) {
			Log.d("PushReporter", "登录信息错误：" + e);
			return false;
		}
	}

	/** Posts the device info unless the server already has this same one. */
	public final boolean uploadUserInfoIfChanged() {
		PreferenceStore store = new PreferenceStore(context);
		String info;
		try {
			info = deviceInfo.toJson().toString();
		} catch (JSONException e) {
			Log.d("PushReporter", "设备信息错误：" + e);
			return false;
		}
		if (info.equals(store.getString(KEY_USER_INFO)))
			return false;
		if (!isSuccess(PushHttpClient.post(USER_URL, info)))
			return false;
		store.putString(KEY_USER_INFO, info);
		return true;
	}

	private static boolean isSuccess(String reply) {
		return reply != null && reply.trim().startsWith("success");
	}
}
