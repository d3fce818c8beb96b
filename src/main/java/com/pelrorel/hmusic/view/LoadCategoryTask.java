/*
 * The task runs on one EveCRBTListView in three steps. onPreExecute toasts and schedules handler
 * message 1 after 500 ms. doInBackground fills in a missing stream URL, and onPostExecute sends
 * message 2, then opens the entry or reports the failure.
 */
package com.pelrorel.hmusic.view;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelrorel.hmusic.activity.EveBaseActivity;
import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.crbt.CrbtManager;
import com.pelrorel.hmusic.widget.ToastUtil;

/**
 * Gets a ring-back tone's prelisten stream from the SDK, then plays it through the list's
 * CategoryLoader. The activity's loading indicator shows only when the query takes longer than a
 * moment.
 */
final class LoadCategoryTask extends AsyncTask<EveCategoryEntry, Void, EveCategoryEntry> {
	final EveCRBTListView listView;
	final EveBaseActivity activity;
	final String loadingText;
	private CrbtManager crbt;

	LoadCategoryTask(EveCRBTListView listView, EveBaseActivity activity, String loadingText) {
		this.listView = listView;
		this.activity = activity;
		this.loadingText = loadingText;
	}

	@Override
	protected void onPreExecute() {
		ToastUtil.makeText(activity, loadingText, Toast.LENGTH_SHORT).show();
		listView.handler.sendEmptyMessageDelayed(1, 500);
	}

	@Override
	protected EveCategoryEntry doInBackground(EveCategoryEntry... entries) {
		EveCategoryEntry entry = entries[0];
		// Only an entry with no stream but a crbtId is queried, so crbt stays null otherwise.
		if (entry.streamUrl == null && entry.crbtId != null) {
			crbt = new CrbtManager(activity);
			entry.streamUrl = crbt.queryPrelisten(entry.crbtId);
		}
		return entry;
	}

	@Override
	protected void onPostExecute(EveCategoryEntry entry) {
		listView.handler.sendEmptyMessage(2);
		// A null crbt here means no query ran, and the entry is dropped silently. Otherwise the
		// SDK's return message explains the failed query.
		if (entry.streamUrl == null) {
			if (crbt != null)
				ToastUtil.makeText(activity, crbt.getReturnMsg(), Toast.LENGTH_SHORT).show();
			return;
		}
		EveCRBTListView.openCategory(listView, entry);
	}
}
