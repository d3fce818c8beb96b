/*
 * Builds rows freshly on each call, without reusing convertView, so a change to the selection
 * shows only after the list is redrawn. Play and delete are reported as actions 0 and 1 to one
 * listener, and a row tap is reported as action 0 to a separate item listener. The two listeners
 * are what tell a tap apart from play.
 */
package com.pelrorel.hmusic.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.crbt.CrbtManager;
import com.pelrorel.hmusic.widget.ToastUtil;

import java.util.ArrayList;

/**
 * The rows of the user's ring-back tones. A row tap goes to the item click listener; the selected
 * row shows its buttons: play (action 0 to the listener), set as default (through the SDK here) and
 * delete (action 1).
 */
public class CrbtAdapter extends BaseAdapter {
	private final Activity activity;
	private ArrayList list;
	private AdapterListener listener;
	/**
	 * Separate from the button listener because both report action 0: here 0 means a tap on the
	 * row.
	 */
	private AdapterListener itemClickListener;
	/**
	 * The value -1 means no row shows buttons. Positions outside the list have the same effect.
	 */
	private int selectedPosition = -1;

	public CrbtAdapter(Activity activity, ArrayList list) {
		this.activity = activity;
		this.list = list;
	}

	public void setListener(AdapterListener listener) {
		this.listener = listener;
	}

	public void setItemClickListener(AdapterListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Does not notify the adapter; the caller must refresh the list for the buttons to move.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	/**
	 * Lets go of the list and the listeners; the rows stop answering.
	 */
	public void release() {
		// With an empty list getCount is 0, so the rows disappear, and the null listeners ignore
		// any click on a row already built.
		list = new ArrayList();
		listener = null;
		itemClickListener = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EveCategoryEntry entry = (EveCategoryEntry) list.get(position);
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(activity);
		title.setText(entry.singer != null ? entry.title + " - " + entry.singer : entry.title);
		title.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
		row.addView(title);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null)
					itemClickListener.onAction(position, 0);
			}
		});
		// Only the selected row gets the buttons, so at most one row shows them at a time.
		if (position == selectedPosition) {
			LinearLayout buttons = new LinearLayout(activity);
			buttons.addView(button("试听", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onAction(position, 0);
				}
			}));
			buttons.addView(button("设为默认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setDefault(entry);
				}
			}));
			buttons.addView(button("删除", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onAction(position, 1);
				}
			}));
			row.addView(buttons);
		}
		return row;
	}

	private Button button(String text, View.OnClickListener l) {
		Button b = new Button(activity);
		b.setText(text);
		b.setOnClickListener(l);
		return b;
	}

	/**
	 * The CrbtManager is made on the calling thread. The request runs in the background, and its
	 * return message is shown as a toast on the main thread once it ends.
	 */
	private void setDefault(final EveCategoryEntry entry) {
		final CrbtManager crbt = new CrbtManager(activity);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				crbt.setDefaultCrbt(entry.crbtId);
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				ToastUtil.makeText(activity, crbt.getReturnMsg(), Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}
}
