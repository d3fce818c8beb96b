/*
 * Opens the tab entry at the selected index in the owning list view and skips disabled entries. If
 * the entry has no parent type, it is given the parent type "category" first, but only when the
 * list's current entry has a type.
 */
package com.pelrorel.hmusic.view;

import com.pelrorel.hmusic.api.EveCategoryEntry;

final class EveOnlineEntryClickListener implements OnEntrySelectListener {
    final EveOnlineListView listView;

    EveOnlineEntryClickListener(EveOnlineListView eveonlinelistview) {
        listView = eveonlinelistview;
    }

    @Override
    public final void onEntrySelect(int i) {
        EveCategoryEntry eveonlinecategoryentry = (EveCategoryEntry) listView.tabEntries
                .get(i);
        if (!eveonlinecategoryentry.isDisabled()) {
            if (eveonlinecategoryentry.getParentType() == null
                    && listView.currentEntry.getType() != null)
                eveonlinecategoryentry.setParentType("category");
            listView.openCategory(eveonlinecategoryentry);
        }
    }
}
