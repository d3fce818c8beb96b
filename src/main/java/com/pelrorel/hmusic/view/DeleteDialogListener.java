package com.pelrorel.hmusic.view;

import android.content.DialogInterface;

import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.crbt.CrbtManager;

/**
 * The OK button of the delete confirmation: deletes the tone from the box through the SDK and,
 * once it is gone, from the list.
 */
final class DeleteDialogListener implements DialogInterface.OnClickListener {
	final EveCRBTListView listView;
	final CrbtManager crbt;
	final EveCategoryEntry entry;

	DeleteDialogListener(EveCRBTListView listView, CrbtManager crbt, EveCategoryEntry entry) {
		this.listView = listView;
		this.crbt = crbt;
		this.entry = entry;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (crbt.deleteCrbt(entry.crbtId)) {
			listView.list.remove(entry);
			listView.adapter.notifyDataSetChanged();
		}
	}
}
