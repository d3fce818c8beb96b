/*
 * List of category entries backed by a CategoryAdapter, with divider and padding styling chosen
 * from the flags of a parent category entry. ensureAdapter must run before setAdapterListener or
 * setOnlineList, since both use the adapter. Touches over a visible scroll screen are left to the
 * children.
 */
package com.pelrorel.hmusic.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.adapter.AdapterListener;
import com.pelrorel.hmusic.adapter.CategoryAdapter;
import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.widget.EveListView;
import com.pelrorel.hmusic.widget.EveScrollScreen;

import java.util.ArrayList;

public class EveCategoryListView extends EveListView {
	private String tag = "EveCategoryView";

	private EveScrollScreen scrollScreen;
	private ArrayList list = null;
	Activity activity = null;
	CategoryAdapter adapter;

	public EveCategoryListView(Context paramContext,
			AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		this.activity = ((Activity) paramContext);
	}

	public EveCategoryListView(Context paramContext,
			AttributeSet paramAttributeSet) {
		this(paramContext, paramAttributeSet, 0);
	}

	/**
	 * Creates the adapter once, over whatever list is set at that moment; later lists arrive
	 * through setOnlineList.
	 */
	public final void ensureAdapter() {
		if (this.adapter == null) {
			this.adapter = new CategoryAdapter(this.activity, this.list);
			this.adapter.setListener(this);
			setAdapter(this.adapter);
		}
	}

	public final void setAdapterListener(AdapterListener paramAdapterListener) {
		this.adapter.setListener(paramAdapterListener);
	}

	public final void setScrollScreen(EveScrollScreen paramEveScrollScreen) {
		this.scrollScreen = paramEveScrollScreen;
	}

	public final void setOnlineList(ArrayList paramArrayList,
			EveCategoryEntry paramEveCategoryEntry) {
		Log.d(tag, "setOnlineList");
		this.list = paramArrayList;
		if (paramEveCategoryEntry != null) {
			this.adapter.setFlags(paramEveCategoryEntry.getFlags());
			float f = getResources().getDisplayMetrics().density;
			// 0x8 is checked before 0x80, so with both set only the first style applies. Sizes are
			// 5 scaled by density, e.g. density 2.0 gives 10 px dividers and side padding.
			if ((0x8 & paramEveCategoryEntry.getFlags()) != 0) {
				setDivider(getResources().getDrawable(
						RingExpertManager.drawableRes("transparent")));
				setDividerHeight((int) (5.0F * f));
				setPadding((int) (5.0F * f), 0, (int) (5.0F * f), 0);
			} else if ((0x80 & paramEveCategoryEntry.getFlags()) != 0) {
				this.adapter.reset();
				setDivider(getResources().getDrawable(
						RingExpertManager.drawableRes("transparent")));
				setDividerHeight((int) (5.0F * f));
			}
		}
		// The list reaches the adapter whether or not a category entry was given.
		this.adapter.setList(this.list);
		Log.d(tag, "leave setOnlineList");
	}

	public final CategoryAdapter getCategoryAdapter() {
		return this.adapter;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
		// Same bound as in EveCRBTListView: touches above the scroll screen's bottom, shifted into
		// list coordinates, are not intercepted.
		if (this.scrollScreen != null)
			if (this.scrollScreen.isShown()) {
				int[] scrollScreenLocation = new int[2];
				int[] listLocation = new int[2];
				this.scrollScreen.getLocationInWindow(scrollScreenLocation);
				getLocationOnScreen(listLocation);
				float f = paramMotionEvent.getY();
				int i = this.scrollScreen.getBottom();
				if (f < i + scrollScreenLocation[1] - listLocation[1])
					return false;
			}
		return super.onInterceptTouchEvent(paramMotionEvent);
	}
}
