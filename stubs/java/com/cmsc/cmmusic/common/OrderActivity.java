// Stand-in for the China Mobile music SDK: the order activity that hosts an OrderView
// (FullSongView for a full song, VibrateRingOrderView for a ring) and hands the order's result to
// the caller's callback when it closes; leaving it any other way answers null (cancelled).
package com.cmsc.cmmusic.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;

import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.Result;

import org.json.JSONObject;

public final class OrderActivity extends Activity {
	static final int FULL_SONG = 1;
	static final int VIBRATE_RING = 2;

	// An Intent can't carry the callback: the activity takes it over when it is created.
	private static volatile CMMusicCallback pendingCallback;

	private CMMusicCallback callback;
	private ProgressDialog progressBar;
	private boolean closed;

	/**
	 * Looks the music id up off the main thread and opens the order for it; an unknown id or an
	 * unreachable service answers the callback with a failure instead.
	 */
	static void order(final Context context, final int viewType, final String musicId,
			final CMMusicCallback callback) {
		new Thread() {
			@Override
			public void run() {
				JSONObject music = CmmBackend.music(context, musicId);
				if (music == null) {
					CmmBackend.answer(callback, new DownloadResult(CmmBackend.FAILED, "查询歌曲信息失败", null));
					return;
				}
				Bundle extraInfo = new Bundle();
				extraInfo.putString("MusicId", musicId);
				extraInfo.putString("SongName", music.optString("title"));
				extraInfo.putString("SingerName", music.optString("singer"));
				extraInfo.putSerializable("Policy", CmmBackend.policy(music));
				open(context, viewType, extraInfo, callback);
			}
		}.start();
	}

	private static void open(Context context, int viewType, Bundle extraInfo, CMMusicCallback callback) {
		pendingCallback = callback;
		Intent intent = new Intent(context, OrderActivity.class);
		intent.putExtra("ViewType", viewType);
		intent.putExtra("ExtraInfo", extraInfo);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callback = pendingCallback;
		pendingCallback = null;
		Bundle extraInfo = getIntent().getBundleExtra("ExtraInfo");
		OrderView view;
		if (getIntent().getIntExtra("ViewType", VIBRATE_RING) == FULL_SONG) {
			view = new FullSongView(this, extraInfo);
		} else {
			view = new VibrateRingOrderView(this, extraInfo);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(view);
		setContentView(scroll);
	}

	/** May be called from any thread. */
	void closeActivity(final Result result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (closed) {
					return;
				}
				closed = true;
				dismissProgressBar();
				finish();
				if (callback != null) {
					callback.operationResult(result);
				}
			}
		});
	}

	void showProgressBar(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressBar();
				progressBar = ProgressDialog.show(OrderActivity.this, null, text, true, false);
			}
		});
	}

	void hideProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressBar();
			}
		});
	}

	private void dismissProgressBar() {
		if (progressBar != null) {
			progressBar.dismiss();
			progressBar = null;
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgressBar();
		closeActivity(null);
		super.onDestroy();
	}
}
