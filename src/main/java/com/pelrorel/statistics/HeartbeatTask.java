/*
 * Posts the serialized agent state to the report endpoint even when no events are pending. On a
 * reply starting with success it records the heartbeat time, truncates the cache file and drops
 * the events it sent.
 */
package com.pelrorel.statistics;

import android.app.Service;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

final class HeartbeatTask implements Runnable {
	private final Context context;

	HeartbeatTask(Context c) {
		this.context = c;
	}

	@Override
	public final void run() {
		// Makes sure MineAgent's shared state is loaded before the lists below are read.
		MineAgent.loadIfNeeded();

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// a success clears only the events sent here, not those recorded during the upload
			ArrayList sent;
			// The copy and the serialization happen inside the same MineAgent.class lock as other
			// code using that lock; the network call runs outside it.
			synchronized (MineAgent.class) {
				sent = new ArrayList(MineAgent.events);
				MineAgent.instance.writeTo(baos, true, true);
			}
			String content = Http.post(
					"http://push.api.example:28472/mine-server/report",
					baos.toByteArray());
			baos.close();
			// A null, empty or other reply leaves the cache file and event lists untouched for a
			// later attempt.
			if ((!TextUtils.isEmpty(content)) && (content.startsWith("success"))) {
				MineAgent.prefs.edit().putLong("last_heartbeat_timestamp",
						System.currentTimeMillis()).commit();
				synchronized (MineAgent.class) {
					RandomAccessFile cachaFileWriter = new RandomAccessFile(MineAgent.cacheFile, "rw");
					cachaFileWriter.setLength(0);
					cachaFileWriter.close();
					Log.d("AlarmService", "心跳提交数据,清除数据");
					MineAgent.eventBuffer.removeAll(sent);
					MineAgent.events.removeAll(sent);
				}
			}
			// Runs after success or failure alike, but an IOException skips it.
			if ((this.context instanceof Service))
				((Service) this.context).stopSelf();
		} catch (IOException ex) {
			System.out.println("erro:" + ex.toString());
			ex.printStackTrace();
		}
	}
}
