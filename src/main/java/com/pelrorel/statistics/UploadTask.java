/*
 * Posts the serialized agent state to the report endpoint like HeartbeatTask, but only when events
 * are pending, and stores the heartbeat time only if one was due.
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

final class UploadTask implements Runnable {
	private final Context context;

	UploadTask(Context c) {
		this.context = c;
	}

	@Override
	public final void run() {
		MineAgent.loadIfNeeded();
		// With no pending events, nothing is sent and only the host Service, if any, is stopped.
		if (MineAgent.events.size() == 0) {
			if (this.context instanceof Service) {
				((Service) this.context).stopSelf();
			}
			return;
		}

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Checked before the post, so the heartbeat time is stored only if a heartbeat was due
			// when this upload began.
			boolean includeLogInfo = MineAgent.isHeartbeatDue(this.context);
			// a success clears only the events sent here, not those recorded during the upload
			ArrayList sent;
			synchronized (MineAgent.class) {
				sent = new ArrayList(MineAgent.events);
				// The third argument is false here and true in HeartbeatTask; both tasks otherwise
				// serialize the same way.
				MineAgent.instance.writeTo(baos, true, false);
			}
			String content = Http.post(
					"http://push.api.example:28472/mine-server/report",
					baos.toByteArray());
			baos.close();
			// This path never stops the Service, after success or failure; only the empty case
			// above does.
			if ((TextUtils.isEmpty(content)) || (!content.startsWith("success")))
				return;
			if (includeLogInfo)
				MineAgent.prefs.edit()
						.putLong("last_heartbeat_timestamp",
								System.currentTimeMillis()).commit();
			RandomAccessFile cachaFileWriter;
			// Cache truncation and list removal share one lock, so code holding MineAgent.class
			// never sees one done without the other.
			synchronized (MineAgent.class) {
				cachaFileWriter = new RandomAccessFile(MineAgent.cacheFile, "rw");
				cachaFileWriter.setLength(0);
				cachaFileWriter.close();
				Log.d("AlarmService", "上传数据成功,清除数据");
				MineAgent.eventBuffer.removeAll(sent);
				MineAgent.events.removeAll(sent);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
