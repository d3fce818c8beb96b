/*
 * Binds the themes in the grid and forwards each row's detail and delete taps, with the row's
 * theme, to the listener. load decodes every cover on a worker thread and then asks the grid to
 * refresh on the main thread. getView then finds the bitmaps through the same loadBitmap call,
 * falling back to a default image when a cover cannot be had.
 */
package com.pelrorel.hmusic.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.activity.EveBaseActivity;
import com.pelrorel.hmusic.media.Theme;
import com.pelrorel.hmusic.view.EveThemeGridView;

import java.util.ArrayList;

/**
 * The rows of the theme grid: cover, title, and the detail and delete buttons, which go to the
 * ThemeAdapterListener. The list is the shared RingExpertManager.themeList, so a refresh of the
 * grid shows what was added or removed.
 */
public class ThemeAdapter extends BaseAdapter {
	private final EveBaseActivity activity;
	/**
	 * Replaced by the list passed to setThemes and held by reference, not copied, so outside
	 * changes to that list show here.
	 */
	private ArrayList themes = new ArrayList();
	private ThemeAdapterListener listener;
	private EveThemeGridView gridView;

	public ThemeAdapter(EveBaseActivity eveBaseActivity) {
		activity = eveBaseActivity;
	}

	public void setThemes(ArrayList list) {
		themes = list;
	}

	public void setListener(ThemeAdapterListener themeAdapterListener) {
		listener = themeAdapterListener;
	}

	public void setGridView(EveThemeGridView eveThemeGridView) {
		gridView = eveThemeGridView;
	}

	/**
	 * Decodes the covers into the bitmap cache off the main thread, then refreshes the grid.
	 */
	public void load() {
		// Iterates over a snapshot taken on the calling thread, so the worker never reads the list
		// while it is changing.
		final Object[] list = themes.toArray();
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (Object theme : list)
					RingExpertManager.loadBitmap(((Theme) theme).image);
				// gridView must be set before this runs on the main thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gridView.refresh();
					}
				});
			}
		}).start();
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public Object getItem(int position) {
		return themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Recycled views are rebound entirely, including the click listeners, so a tap always
		// refers to the theme currently at that position.
		if (view == null)
			view = activity.getLayoutInflater().inflate(RingExpertManager.layoutRes("eve_theme_item"), parent, false);
		final Theme theme = (Theme) themes.get(position);
		ImageView cover = (ImageView) view.findViewById(RingExpertManager.idResource("themeCover"));
		Bitmap bitmap = RingExpertManager.loadBitmap(theme.image);
		if (bitmap != null)
			cover.setImageBitmap(bitmap);
		else
			cover.setImageResource(RingExpertManager.drawableRes("cc_online_defaultimage"));
		((TextView) view.findViewById(RingExpertManager.idResource("themeTitle"))).setText(theme.title);
		// The listener is read at click time, so a listener set after the row was built still gets
		// the tap.
		view.findViewById(RingExpertManager.idResource("themeDetail")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onDetail(theme);
			}
		});
		view.findViewById(RingExpertManager.idResource("themeDelete")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onDelete(theme);
			}
		});
		return view;
	}
}
