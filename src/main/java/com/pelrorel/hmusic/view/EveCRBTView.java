/*
 * Flipper that hosts the CRBT list and an error view and switches children as content loads. The
 * constructor inflates the layout, shows child 3 and registers a receiver for the exit and order
 * actions. unregister removes that receiver and pending handler messages. load starts LoadCrbtTask
 * on first use or when forced.
 */
package com.pelrorel.hmusic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.crbt.CrbtManager;

public class EveCRBTView extends ViewFlipper {
	EveCRBTListView listView;
	private EveOnlineErrorView errorView;
	/**
	 * Cleared after the first load, so later load(false) calls do nothing.
	 */
	private boolean needsLoad = true;
	private final int flags = 0;

	Handler handler = new RefreshHandler(this);

	Context context;

	protected BroadcastReceiver receiver = new ExitReceiver(this);

	public EveCRBTView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		this.context=paramContext;
		View localView = View.inflate(this.context,
				RingExpertManager.layoutRes("eve_crbt_view"), this);
		this.errorView = ((EveOnlineErrorView) localView
				.findViewById(RingExpertManager.idResource("errorView")));

		this.listView = ((EveCRBTListView) localView
				.findViewById(RingExpertManager.idResource("listView")));
		setDisplayedChild(3);
		this.errorView.setOnClickListener(new ErrorRetryListener(this));
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("com.pelrorel.hmusic.ExitApp");
		localIntentFilter.addAction(CrbtManager.CRBT_ORDER_ACTION);
		this.context.registerReceiver(this.receiver, localIntentFilter);
	}

	public EveCRBTView(Context paramContext) {
		this(paramContext, null);
	}

	public final void refresh() {
		this.listView.clear();
	}

	public final void load(boolean paramBoolean) {
		if ((this.needsLoad) || (paramBoolean)) {
			// Child 1 is displayed while LoadCrbtTask runs.
			setDisplayedChild(1);
			new LoadCrbtTask(this,(byte)0).execute(new Void[0]);
			this.needsLoad = false;
		}
	}
	
	public final void unregister() {
		// Exceptions, such as the one Android throws for a receiver not registered, are swallowed,
		// so unregister can run more than once.
		try {
			this.context.unregisterReceiver(this.receiver);
		} catch (Exception localException) {
		}
		this.handler.removeMessages(0);
	}
}
