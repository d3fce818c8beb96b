/*
 * List view of CRBT category entries backed by a CrbtAdapter. It plays previews through the
 * MediaStoreHelper service, opens categories through a reusable CategoryLoader and confirms
 * deletes in a dialog. setList must run before clear, playRing or confirmDelete flows that touch
 * the adapter. The static helpers take the view explicitly, and one background HandlerThread
 * shared by every instance backs mediatorHandler.
 */
package com.pelrorel.hmusic.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrorel.hmusic.AlertDialogs;
import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.activity.EveBaseActivity;
import com.pelrorel.hmusic.api.CategoryLoader;
import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.adapter.CrbtAdapter;
import com.pelrorel.hmusic.crbt.CrbtManager;
import com.pelrorel.hmusic.dialog.AlertDialogBuilder;
import com.pelrorel.hmusic.util.CacheUtil;
import com.pelrorel.hmusic.util.MediaStoreHelper;
import com.pelrorel.hmusic.media.RingWrapper;
import com.pelrorel.hmusic.widget.EveListView;
import com.pelrorel.hmusic.widget.EveScrollScreen;

import java.util.ArrayList;

public class EveCRBTListView extends EveListView {
	String tag = "EveCRBTListView";
	CrbtAdapter adapter;
	private EveScrollScreen scrollScreen;
	/**
	 * Created and started once when the class loads; its looper backs mediatorHandler for all
	 * instances.
	 */
	private static final HandlerThread mediatorThread;
	static final Handler mediatorHandler;
	ArrayList list = null;
	EveBaseActivity activity = null;
	RingWrapper currentRing = null;
	CategoryLoader playHelper = null;
	Object lock = new Object();

	/**
	 * clear() removes its pending messages 1 and 2.
	 */
	Handler handler = new CrbtListHandler(this);

	static {
		mediatorThread = new HandlerThread("listMediator-database");
		mediatorThread.start();
		mediatorHandler = new Handler(mediatorThread.getLooper());
	}

	public EveCRBTListView(Context paramContext,
			AttributeSet paramAttributeSet, int paramint) {
		super(paramContext, paramAttributeSet, paramint);
		// The context must be an EveBaseActivity, or this cast throws ClassCastException.
		activity = (EveBaseActivity) paramContext;
	}

	public EveCRBTListView(Context paramContext, AttributeSet paramAttributeSet) {
		this(paramContext, paramAttributeSet, 0);
	}

	/**
	 * Ids are compared ignoring case; start is called on every open, whether the loader is new or
	 * reused.
	 */
	static void openCategory(EveCRBTListView view, EveCategoryEntry entry) {
		// the loader is reused only while it belongs to the same entry
		if (view.playHelper != null
				&& !entry.getId().equalsIgnoreCase(view.playHelper.categoryId)) {
			view.playHelper = null;
		}
		if (view.playHelper == null) {
			view.playHelper = new CategoryLoader(entry);
		}
		view.playHelper.start(view.activity);
	}

	/**
	 * Only KIND_CRBT entries are handled. The row is highlighted first. If this ring is already
	 * current, playback stops. Otherwise the network, SD card and storage checks run in that
	 * order, and the first failure shows an alert instead of playing. The entry id must parse as
	 * an int, or parseInt throws.
	 */
	static void playRing(EveCRBTListView view, EveCategoryEntry entry, int position) {
		if (entry.getKind() == EveCategoryEntry.KIND_CRBT) {
			view.adapter.setSelectedPosition(position);
			view.adapter.notifyDataSetChanged();
			if (view.playHelper != null
					&& !entry.getId().equalsIgnoreCase(view.playHelper.categoryId)) {
				view.playHelper = null;
			}
			if (view.playHelper == null) {
				view.playHelper = new CategoryLoader(entry);
			}
			if (MediaStoreHelper.getCurrentRingId() == Integer.parseInt(entry.getId())) {
				try {
					MediaStoreHelper.service.stop();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if ((!entry.isLocal())
					&& (!CacheUtil.isNetworkAvailable())) {
				AlertDialogs.show(view.activity, "\u7f51\u7edc\u672a\u8fde\u63a5",
						"\u8bf7\u5148\u8fde\u63a5\u7f51\u7edc\u540e\u518d\u91cd\u65b0\u70b9\u51fb\u8bd5\u542c!",
						"\u786e\u5b9a");
			} else if (!CacheUtil.hasSdCard()) {
				AlertDialogs.show(view.activity, "SD\u5361\u4e0d\u5b58\u5728",
						"\u8bf7\u68c0\u67e5SD\u5361\u662f\u5426\u5df2\u63d2\u5165!", "\u786e\u5b9a");
			} else if ((!entry.isLocal()) && CacheUtil.isStorageFull()) {
				AlertDialogs.show(view.activity, "\u5b58\u50a8\u5361\u7a7a\u95f4\u5df2\u6ee1",
						"\u624b\u673a\u7684\u5b58\u50a8\u5361\u7a7a\u95f4\u5df2\u6ee1\uff0c\u8bf7\u6e05\u7406\u7a7a\u95f4\u540e\u518d\u91cd\u65b0\u70b9\u51fb\u8bd5\u542c!",
						"\u786e\u5b9a");
			} else {
				// If service is still null after bindToService, nothing is played on this tap.
				if (MediaStoreHelper.service == null) {
					MediaStoreHelper.bindToService(view.activity);
				}
				if (MediaStoreHelper.service != null) {
					view.currentRing = new RingWrapper(entry);
					try {
						// The previous ring is stopped before the new one is opened and played.
						MediaStoreHelper.service.stop();
						MediaStoreHelper.service.open(view.currentRing);
						MediaStoreHelper.service.play();
						view.adapter.notifyDataSetChanged();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public final void clear() {
		if (this.adapter != null) {
			this.adapter.release();
		}
		this.handler.removeMessages(1);
		this.handler.removeMessages(2);
	}

	/**
	 * Remote entries need a network; when the check passes, LoadCategoryTask loads the entry with
	 * the activity's loading text.
	 */
	protected final void playEntry(EveCategoryEntry paramEveCategoryEntry) {
		if ((!paramEveCategoryEntry.isLocal())
				&& (!CacheUtil.isNetworkAvailable())) {
			AlertDialogs.show(
					this.activity,
					"\u7f51\u7edc\u672a\u8fde\u63a5",
					"\u8bf7\u5148\u8fde\u63a5\u7f51\u7edc\u540e\u518d\u91cd\u65b0\u70b9\u51fb\u8bd5\u542c!",
					"\u786e\u5b9a");
			return;
		}
		LoadCategoryTask task = new LoadCategoryTask(
				this,
				this.activity,
				this.activity.getStringByName("setting_loading"));
		EveCategoryEntry[] entry = new EveCategoryEntry[1];
		entry[0] = paramEveCategoryEntry;
		task.execute(entry);
	}

	/**
	 * Each call builds a new adapter over the given list, so state held by the old adapter is
	 * dropped.
	 */
	public final void setList(ArrayList paramArrayList) {
		this.list = paramArrayList;
		setFooterDividersEnabled(false);
		this.adapter = new CrbtAdapter(this.activity, this.list);
		this.adapter.setListener(this);
		setAdapter(this.adapter);
		this.adapter.setItemClickListener(new ListItemClickListener(this));
	}

	/**
	 * The message is formatted with the entry title. The cancel button gets a null listener; only
	 * the OK button runs DeleteDialogListener with the CrbtManager and the entry.
	 */
	protected final void confirmDelete(EveCategoryEntry entry) {
		LayoutInflater inflater = activity.getLayoutInflater();
		int layoutid = RingExpertManager.layoutRes("confirm_delete_file");
		View v = inflater.inflate(layoutid, null);

		TextView mTextView = (TextView) v.findViewById(RingExpertManager
				.idResource("confirm_message"));
		String message = activity.getString(
				RingExpertManager.stringRes("message_delete_crbt_confirm"),
				new Object[] { entry.getTitle() });

		String deleteTitle = activity.getString(RingExpertManager
				.stringRes("title_delete_crbt"));

		mTextView.setText(message);

		CrbtManager crbt = new CrbtManager(activity);

		DeleteDialogListener listener = new DeleteDialogListener(this, crbt,
				entry);

		Resources r = getResources();
		AlertDialogBuilder b = new AlertDialogBuilder(activity);

		b.setTitle(deleteTitle);
		b.setMessage(null);
		if (v != null) {
			b.setView(v);
		}
		b.setButton(r.getString(RingExpertManager.stringRes("dialog_cancel")), (DialogInterface.OnClickListener) null);
		b.setButton2(r.getString(RingExpertManager.stringRes("dialog_ok")), listener);

		b.show();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {

		// Touches above the bottom of a visible scroll screen are not intercepted, leaving them to
		// the children. The bound is bottom plus window y of the scroll screen minus screen y of
		// the list; e.g. 200 + 100 - 50 gives 250, so a touch at y 240 is not intercepted.
		if (this.scrollScreen != null) {
			if (this.scrollScreen.isShown()) {
				int[] scrollScreenLocation = new int[2];
				int[] listLocation = new int[2];
				this.scrollScreen.getLocationInWindow(scrollScreenLocation);
				getLocationOnScreen(listLocation);
				float f = paramMotionEvent.getY();
				int i = this.scrollScreen.getBottom();
				if (f < i + scrollScreenLocation[1] - listLocation[1]) {
					return false;
				}
			}
		}
		return super.onInterceptTouchEvent(paramMotionEvent);
	}
}
