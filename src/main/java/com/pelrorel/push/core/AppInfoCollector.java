package com.pelrorel.push.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelrorel.push.model.ClientInfo;
import com.pelrorel.push.util.PushReporter;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AppInfoCollector {
	private Context context;
	private String packageName;
	private String androidId;
	private String deviceId;
	private String date;
	private String channel;
	private String subscriberId;

	public AppInfoCollector(Context context) {
		this.context = context;

		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		subscriberId = manager.getSubscriberId();
		deviceId = androidId + subscriberId;

		packageName = context.getPackageName();

		// 获取excode.
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			String excode = info.metaData.getString("excode");
			channel = excode.substring(excode.lastIndexOf(":") + 1);
		} catch (Exception e) {
			System.out.println("获取渠道失败:" + e);
			e.printStackTrace();
		}

		Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		date = formatter.format(curDate);
	}

	public final void send() {
		ClientInfo info = new ClientInfo(deviceId, packageName, channel, date);

		new PushReporter(context, info).uploadLoginInfo();
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final String getChannel() {
		return channel;
	}

}
