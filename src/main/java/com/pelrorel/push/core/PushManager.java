package com.pelrorel.push.core;

import android.content.Context;

import com.pelrorel.statistics.MineAgent;

public final class PushManager {
	private DeviceInfoCollector deviceInfo;
	private AppInfoCollector appInfo;

	public PushManager(final Context context) {
		deviceInfo = new DeviceInfoCollector(context);
		appInfo = new AppInfoCollector(context);

		// 初始化统计数据
		PushNotifier.initStats(context);
		// 初始化channel数据
		MineAgent.setChannel(context, deviceInfo.getChannel());
		// 延迟启动心跳服务
		new Thread(new HeartbeatStarter(this, context)).start();
	}

	public final void report() {
		deviceInfo.send();
		appInfo.send();
	}
}
