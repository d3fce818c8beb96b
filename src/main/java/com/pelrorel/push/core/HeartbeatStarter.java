package com.pelrorel.push.core;

import android.content.Context;
import android.content.Intent;

import com.pelrorel.statistics.AlarmService;

final class HeartbeatStarter implements Runnable {
	private final Context context;

	HeartbeatStarter(final PushManager pushManager, final Context context) {
		this.context = context;
	}

	public final void run() {
		try {
			// 应用启动3秒后发送心跳包
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Intent serviceIntent = new Intent(context, AlarmService.class);
		serviceIntent.setAction("com.pelrorel.statistics.ACTION_HEARTBEAT");
		context.startService(serviceIntent);
	}
}
