// Stand-in for the China Mobile music SDK: the base of its order views (FullSongView,
// VibrateRingOrderView). It shows the song, a tip, the subclass's content and the confirm and cancel
// buttons; confirm runs the subclass's sureClicked, cancel closes the order with no result.
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.UserInfo;

abstract class OrderView extends LinearLayout {
	OrderActivity mCurActivity;
	// The stand-in identifies the user over the network, so every order goes by net.
	OrderType orderType = OrderType.net;
	OrderPolicy policyObj;
	String curMusicID;
	Bundle curExtraInfo;
	String curSongName;
	String curSingerName;
	LinearLayout contentView;
	TextView specMemInfoView;
	private final TextView userTip;

	OrderView(Context context, Bundle extraInfo) {
		super(context);
		setOrientation(VERTICAL);
		mCurActivity = (OrderActivity) context;
		curExtraInfo = extraInfo;
		curMusicID = extraInfo.getString("MusicId");
		curSongName = extraInfo.getString("SongName");
		curSingerName = extraInfo.getString("SingerName");
		policyObj = (OrderPolicy) extraInfo.getSerializable("Policy");

		TextView title = new TextView(context);
		title.setText(curSongName + " - " + curSingerName);
		addView(title);
		userTip = new TextView(context);
		addView(userTip);
		contentView = new LinearLayout(context);
		contentView.setOrientation(VERTICAL);
		addView(contentView);
		initContentView(contentView);
		if (orderType == OrderType.net) {
			updateNetView();
		}

		LinearLayout buttons = new LinearLayout(context);
		Button sure = new Button(context);
		sure.setText("确认");
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sureClicked();
			}
		});
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity(null);
			}
		});
		buttons.addView(sure);
		buttons.addView(cancel);
		addView(buttons);
	}

	protected abstract void initContentView(LinearLayout contentView);

	protected abstract void updateNetView();

	protected abstract void sureClicked();

	final void closeActivity(Result result) {
		mCurActivity.closeActivity(result);
	}

	final void setUserTip(String tip) {
		userTip.setText(tip);
	}

	/** The tip of the SMS path, shown when the order goes by SMS. */
	final void setSmsPrompt(String prompt) {
		if (orderType == OrderType.sms) {
			setUserTip(prompt);
		}
	}

	final View getMemInfoView() {
		TextView memInfo = new TextView(mCurActivity);
		UserInfo user = policyObj.getUserInfo();
		String level = user != null ? user.getMemLevel() : null;
		memInfo.setText(level != null ? "会员等级：" + level : "您还不是会员");
		return memInfo;
	}

	/** A new view on each call, since a caller may add it more than once. */
	final View getSpecMemInfoView() {
		specMemInfoView = new TextView(mCurActivity);
		return specMemInfoView;
	}

	final void updateSpecMemInfoView(String text) {
		specMemInfoView.setText(text);
	}
}
