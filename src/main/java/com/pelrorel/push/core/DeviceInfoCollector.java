package com.pelrorel.push.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.pelrorel.push.model.DeviceInfo;
import com.pelrorel.push.util.NetworkTypes;
import com.pelrorel.push.util.PushReporter;

public final class DeviceInfoCollector {
	private String androidId;
	private String deviceId;
	private String subscriberId;
	private String deviceKey;
	private static String fixedId = "003537261634514600";
	private String manufacturer;
	private String model;
	private int screenWidth;
	private int screenHeight;
	private String osVersion;
	private Context context;
	private String packageName;
	private String channel;
	private int versionCode;
	private String versionName;
	private String reserved;
	private String extraInfo;

	public DeviceInfoCollector(final Context context) {
		this.context = context;
		TelephonyManager manager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		androidId = Settings.Secure.getString(this.context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		subscriberId = manager.getSubscriberId();
		deviceId = manager.getDeviceId();
		deviceKey = androidId + subscriberId;

		packageName = this.context.getPackageName();

		// 获取excode.
		try {
			ApplicationInfo info = this.context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			String excode = info.metaData.getString("excode");
			channel = excode.substring(excode.lastIndexOf(":") + 1);
		} catch (Exception e) {
			System.out.println("获取渠道失败:" + e);
			e.printStackTrace();
		}

		manufacturer = Build.MANUFACTURER;
		model = Build.MODEL;

		DisplayMetrics metrics = this.context.getResources()
				.getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		osVersion = Build.VERSION.RELEASE;

		PackageManager pckManager = this.context.getPackageManager();
		try {
			PackageInfo pckInfo = pckManager.getPackageInfo(packageName, 0);
			versionCode = pckInfo.versionCode;
			versionName = pckInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		extraInfo = NetworkTypes.getNetworkType(this.context);
	}

	public final void send() {
		DeviceInfo deviceInfo = new DeviceInfo(deviceKey, androidId, deviceId,
				subscriberId, packageName, channel, manufacturer, model,
				screenHeight, screenWidth, osVersion, versionCode, versionName,
				reserved, extraInfo);

		new PushReporter(context, deviceInfo).uploadUserInfoIfChanged();
	}

	public final String getChannel() {
		return channel;
	}
}
