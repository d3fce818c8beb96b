/*
 * Stacks views in one content frame, showing only the top child. taps on banners, categories and
 * the two buttons push a view through showView, and Back pops it through onBackPressed. The banner
 * and home lists load once in onCreate off the main thread and are swapped in whole when the load
 * ends. The upgrade receiver is registered in onCreate and unregistered in onDestroy, and the
 * media service binding is paired the same way, so each create is matched by one destroy.
 */
package com.pelrorel.hmusic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.adapter.AdapterListener;
import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.api.EveUserInfo;
import com.pelrorel.hmusic.api.http.HttpOnlineApi;
import com.pelrorel.hmusic.dialog.AlertDialogBuilder;
import com.pelrorel.hmusic.util.MediaStoreHelper;
import com.pelrorel.hmusic.util.ServiceToken;
import com.pelrorel.hmusic.view.EveCRBTView;
import com.pelrorel.hmusic.view.EveCategoryGalleryView;
import com.pelrorel.hmusic.view.EveCategoryListView;
import com.pelrorel.hmusic.view.EveOnlineMusicLibraryView;
import com.pelrorel.hmusic.view.EveThemeManagerView;
import com.pelrorel.hmusic.view.GalleryListener;
import com.pelrorel.push.services.PushService;

import java.util.ArrayList;

/**
 * The launcher: search box, banners and categories (code lists "banner" and "home" of the
 * server), and buttons to the ring-back tones and the themes. What a tap opens is shown over the
 * previous view in the content frame; Back returns to the previous view. An upgrade that the
 * registration announces is offered here.
 */
public class EveMainActivity extends EveBaseActivity {
    /**
     * The children are stacked in the order they were shown. Only the last child is visible, and
     * the earlier ones are set to GONE.
     */
    private FrameLayout content;
    private EveCategoryGalleryView galleryView;
    private EveCategoryListView categoryList;
    /**
     * Created on first use and kept for reuse, so showing it again moves the same instance to the
     * top instead of building a new one.
     */
    private EveCRBTView crbtView;
    private EveThemeManagerView themeView;
    private ServiceToken serviceToken;
    /**
     * The registration's upgrade notice: its description, and a button that gets the APK at
     * upgradeUrl through PushService (which asks, downloads and opens the installer).
     */
    private final BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks that the upgrade offer has been shown, before the dialog is even displayed.
            RingExpertManager.upgradeShown = true;
            AlertDialogBuilder dialog = new AlertDialogBuilder(EveMainActivity.this);
            dialog.setTitle("发现新版本");
            dialog.setMessage(EveUserInfo.upgradeDesc);
            dialog.setButton(getString(RingExpertManager.stringRes("dialog_cancel")),
                    (DialogInterface.OnClickListener) null);
            dialog.setButton2("升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    startService(new Intent(EveMainActivity.this, PushService.class)
                            .putExtra("pushType", "downloadMode")
                            .putExtra("title", getString(RingExpertManager.stringRes("app_name")))
                            .putExtra("downloadLink", EveUserInfo.upgradeUrl));
                }
            });
            dialog.show();
        }
    };
    /**
     * Empty until the online load finishes. Before then, a category tap finds no entry, because
     * onAction checks the index against the size.
     */
    ArrayList banners = new ArrayList();
    ArrayList categories = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RingExpertManager.layoutRes(this, "eve_main"));
        content = (FrameLayout) findViewById(RingExpertManager.idRes(this, "mainContent"));
        galleryView = (EveCategoryGalleryView) findViewById(RingExpertManager.idRes(this, "galleryView"));
        categoryList = (EveCategoryListView) findViewById(RingExpertManager.idRes(this, "categoryList"));
        serviceToken = MediaStoreHelper.bindToService(this);
        // Must be unregistered in onDestroy; registering it twice or leaving it registered when
        // the activity goes would break that pairing.
        registerReceiver(upgradeReceiver, new IntentFilter("com.pelrorel.hmusic.needupgrade"));

        galleryView.setListener(new GalleryListener() {
            @Override
            public void onGalleryItemClick(int index) {
                showLibrary((EveCategoryEntry) banners.get(index));
            }
        });
        categoryList.ensureAdapter();
        categoryList.setAdapterListener(new AdapterListener() {
            @Override
            public void onAction(int position, int action) {
                // two-cell rows (actions 7 and 8) hold entries 2i and 2i+1
                int index = action == 7 ? position * 2 : action == 8 ? position * 2 + 1 : position;
                // The guard covers the empty right cell of an odd last row and taps made before
                // the list has loaded.
                if (index < categories.size())
                    showLibrary((EveCategoryEntry) categories.get(index));
            }
        });
        findViewById(RingExpertManager.idRes(this, "crbtButton")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (crbtView == null)
                            crbtView = new EveCRBTView(EveMainActivity.this);
                        showView(crbtView);
                        // Called on every tap, not only when the view is created, so each visit
                        // reloads the list.
                        crbtView.load(false);
                    }
                });
        findViewById(RingExpertManager.idRes(this, "themeButton")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (themeView == null)
                            themeView = new EveThemeManagerView(EveMainActivity.this, null);
                        showView(themeView);
                    }
                });

        // Fills its own lists on the background thread and replaces the fields only in
        // onPostExecute on the main thread. The adapters therefore never see a list that is half
        // filled.
        new AsyncTask<Void, Void, EveCategoryEntry>() {
            private final ArrayList loadedBanners = new ArrayList();
            private final ArrayList loadedCategories = new ArrayList();

            @Override
            protected EveCategoryEntry doInBackground(Void... params) {
                EveCategoryEntry home = new EveCategoryEntry();
                HttpOnlineApi source = new HttpOnlineApi();
                source.queryByCode("banner", 1, loadedBanners, null);
                // The home query also fills the home entry, which the category list gets alongside
                // the rows.
                source.queryByCode("home", 1, loadedCategories, home);
                return home;
            }

            @Override
            protected void onPostExecute(EveCategoryEntry home) {
                banners = loadedBanners;
                categories = loadedCategories;
                galleryView.setOnlineList(banners);
                categoryList.setOnlineList(categories, home);
            }
        }.execute();
    }

    /**
     * Shows the songs of a category, or of a search when the entry is a keyword (kind 5), over
     * the present view.
     */
    public final void showLibrary(EveCategoryEntry entry) {
        String id = entry.getId();
        if (entry.getKind() == EveCategoryEntry.KIND_KEYWORD) {
            // A keyword entry without a keyword searches for its id. The keyword then becomes the
            // id the library view queries, and the type becomes search.
            if (entry.getKeyword() == null)
                entry.setKeyword(id);
            id = entry.getKeyword();
            entry.setType("search");
        }
        // Resets paging, so an entry opened a second time starts again from its first page.
        entry.setPage(1);
        EveOnlineMusicLibraryView libraryView = new EveOnlineMusicLibraryView(this, id, entry.getType());
        libraryView.setCategoryEntry(entry);
        showView(libraryView);
        // The first page is loaded only after the view is in the frame.
        libraryView.loadMore();
    }

    private void showView(View view) {
        // Removing a view that is already attached lets a reused view move to the top without
        // being added twice.
        if (view.getParent() != null)
            content.removeView(view);
        // Assumes the frame already holds at least one child. The view below is hidden before the
        // new one is added on top.
        content.getChildAt(content.getChildCount() - 1).setVisibility(View.GONE);
        content.addView(view);
    }

    @Override
    public void onBackPressed() {
        // The bottom child is never popped; once only it is left, Back behaves as the activity's
        // default.
        if (content.getChildCount() > 1) {
            View top = content.getChildAt(content.getChildCount() - 1);
            content.removeView(top);
            // Only library views release their list. The ring-back and theme views stay in their
            // fields for reuse.
            if (top instanceof EveOnlineMusicLibraryView)
                ((EveOnlineMusicLibraryView) top).releaseList();
            content.getChildAt(content.getChildCount() - 1).setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Library views still on the stack when the activity ends release their lists here,
        // because Back never popped them.
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof EveOnlineMusicLibraryView)
                ((EveOnlineMusicLibraryView) content.getChildAt(i)).releaseList();
        if (crbtView != null)
            crbtView.unregister();
        if (themeView != null)
            themeView.unregister();
        unregisterReceiver(upgradeReceiver);
        MediaStoreHelper.unbindFromService(serviceToken);
        super.onDestroy();
    }
}
