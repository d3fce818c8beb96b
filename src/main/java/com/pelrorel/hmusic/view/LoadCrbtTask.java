package com.pelrorel.hmusic.view;

import android.os.AsyncTask;

import com.pelrorel.hmusic.crbt.CrbtManager;

import java.util.ArrayList;

/**
 * Loads the user's ring-back box from the SDK into the CRBT list: child 2 shows the list, child 0
 * a failure or an empty box.
 */
final class LoadCrbtTask extends AsyncTask<Void, Void, Boolean> {
	final EveCRBTView view;
	private final ArrayList list = new ArrayList();

	LoadCrbtTask(EveCRBTView view, byte unused) {
		this.view = view;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		CrbtManager crbt = new CrbtManager(view.context);
		crbt.loadMyCrbtList(list);
		return Boolean.valueOf(crbt.isSuccess());
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success.booleanValue() && list.size() > 0) {
			view.listView.setList(list);
			view.setDisplayedChild(2);
		} else {
			view.setDisplayedChild(0);
		}
	}
}
