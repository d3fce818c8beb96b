package com.pelrorel.hmusic.view;

import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.adapter.AdapterListener;

/**
 * A tap on a row of the CRBT list selects it and plays or stops its tone.
 */
final class ListItemClickListener implements AdapterListener {
	final EveCRBTListView listView;

	ListItemClickListener(EveCRBTListView listView) {
		this.listView = listView;
	}

	@Override
	public void onAction(int position, int action) {
		EveCRBTListView.playRing(listView, (EveCategoryEntry) listView.list.get(position), position);
	}
}
