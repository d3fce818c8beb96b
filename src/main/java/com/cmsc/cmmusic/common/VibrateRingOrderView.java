/*
 * Order screen for downloading a vibrate ring in standard or high definition. initContentView
 * builds the quality radio group, the member and price views, and a hidden monthly reminder.
 * updateNetView then reads policyObj to fill per-quality prices, choose the business in binfo and
 * toggle the member prompt. It uses fields that initContentView creates, so it must run after it.
 * sureClicked shows a progress bar and starts a DownloadUrlThread, which reads binfo and rdGroup
 * from this object.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class VibrateRingOrderView extends OrderView {

	private static final String LOG_TAG = "VibrateRingOrderView";

	// BizInfo
	BizInfo binfo;
	
	// 租赁资费
	private String sdPrice, hdPrice;

	// 是否免费
	private boolean isFree;
	
	/**
	 * Created hidden in getPriceView, and updateNetView keeps it hidden whenever a type 20 entry
	 * appears.
	 */
	private Button openMonButton;
	
	private LinearLayout priceView;
	
	/**
	 * Package-visible so DownloadUrlThread can read which quality id is checked.
	 */
	RadioGroup rdGroup;
	
	private TextView txtMonRemind;

	/**
	 * 构造函数
	 * @param activity
	 */
	public VibrateRingOrderView(Context activity, Bundle extraInfo){
		super(activity, extraInfo);
		
		setSmsPrompt("点击“确认”将通过短信获取该来电铃声下载地址。\n\n资费不超过 2.0 元");
	}
	
	/**
	 * 获取价格显示视图
	 * @return priceView
	 */
	protected final LinearLayout getPriceView(){
		priceView = new LinearLayout(mCurActivity);
		priceView.setOrientation(LinearLayout.HORIZONTAL);
		priceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		priceView.setVisibility(View.VISIBLE);
		
		openMonButton = new Button(mCurActivity);
		openMonButton.setHeight(30);
		openMonButton.setText("开通包月");
		openMonButton.setGravity(Gravity.CENTER);
		openMonButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		openMonButton.setVisibility(View.GONE);
		openMonButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		
		});
		priceView.addView(openMonButton);
	
		return priceView;
	}

	/**
	 * 初始化界面
	 * @param contentView
	 */
	@Override
	protected final void initContentView(LinearLayout contentView){
		rdGroup = new RadioGroup(mCurActivity);
		RadioButton conA = new RadioButton(mCurActivity);
		conA.setText("标清版（40kbps）");
		// Ids 100 and 101 are fixed because updateNetView finds the buttons by them and
		// DownloadUrlThread maps them to fm values 0 and 1.
		conA.setId(100);
		// Standard is checked by default, so a quality is selected even if the user never touches
		// the group.
		conA.setChecked(true);

		RadioButton conB = new RadioButton(mCurActivity);
		conB.setText("高清版（128kbps）");
		conB.setId(101);

		rdGroup.addView(conA);
		rdGroup.addView(conB);
		
		// 界面添加清晰度视图
		contentView.addView(rdGroup);
		// 界面添加用户信息视图
		contentView.addView(getMemInfoView());
		// 界面添加价格视图
		contentView.addView(getPriceView());
		
		// 初始化包月提醒
		txtMonRemind = new TextView(mCurActivity);
		txtMonRemind.setTextAppearance(mCurActivity, android.R.style.TextAppearance_Medium);
		txtMonRemind.setVisibility(View.GONE);
		contentView.addView(txtMonRemind);
	}

	/**
	 * 点击“确定”按钮
	 */
	@Override
	protected final void sureClicked() {
		Log.d(LOG_TAG, "sure button clicked");
		mCurActivity.showProgressBar("请稍候...");
		// The query runs on a separate thread, and that thread hides the progress bar when it
		// finishes.
		new DownloadUrlThread(this).start();
	}

	/**
	 * 更新界面数据
	 */
	@Override
	protected final void updateNetView(){
		// 设置用户提示
		setUserTip("点击“确认”直接下载来电铃声至手机");
		
		ArrayList<BizInfo> bizInfos = policyObj.getBizInfos();
		if (bizInfos != null) {
			// Holds only the first entry seen for each business type. Prices, however, are
			// overwritten by every later matching entry, so the last matching entry sets the
			// displayed price.
			HashMap<String, BizInfo> bizs = new HashMap<String, BizInfo>();
			for (BizInfo biz : bizInfos) {
				if (biz != null) {
					String type = biz.getBizType();
					Logger.i("TAG", "bizType = " + type);
					// Type 20 marks an active monthly package: it shows the remaining free
					// downloads from policyObj and hides the subscribe button.
					if ("20".equalsIgnoreCase(type)) {
						if (!bizs.containsKey("20")) {
							bizs.put("20", biz);
						}
						String fm = biz.getResource();
						// Resource 000018 fills the standard price and 999992 the high-definition
						// one; each is the formatted sale price followed by two spaces, and a null
						// price later hides that radio button.
						if ("000018".equals(fm)) {
							sdPrice = EnablerInterface
									.getPriceString(biz.getSalePrice())
									+ "  ";
						}else if ("999992".equals(fm)) {
							hdPrice = EnablerInterface
									.getPriceString(biz.getSalePrice())
									+ "  ";
						}
						
						// 获取剩余次数
						String restTimes = policyObj.getRestTimes();
						Logger.i("TAG", "restTimes = " + restTimes);
						txtMonRemind.setText("您已开通振铃包月下载功能，" + "本月还可以免费下载" + restTimes + "首歌曲");
						txtMonRemind.setVisibility(View.VISIBLE);
						openMonButton.setVisibility(View.GONE);
							
						// isFree later forces both displayed prices to 0; type 00 entries set it
						// as well.
						isFree = true;
					} else if ("21".equalsIgnoreCase(type) || "22".equalsIgnoreCase(type)) {
						// 这两种业务类型不参与资费显示
					} else if ("11".equalsIgnoreCase(type)) {
						if (!bizs.containsKey("11")) {
							bizs.put("11", biz);
						}
						String fm = biz.getResource();
						if ("000018".equals(fm)) {
							sdPrice = EnablerInterface
									.getPriceString(biz.getSalePrice())
									+ "  ";
						}else if ("999992".equals(fm)) {
							hdPrice = EnablerInterface
									.getPriceString(biz.getSalePrice())
									+ "  ";
						}
					} else if ("00".equalsIgnoreCase(type)) {
						if (!bizs.containsKey("00")) {
							bizs.put("00", biz);
						}
						String fm = biz.getResource();
						if ("000018".equals(fm)) {
							sdPrice = EnablerInterface
									.getPriceString(biz.getSalePrice())
									+ "  ";
						}else if ("999992".equals(fm)) {
							hdPrice = EnablerInterface
									.getPriceString(biz.getSalePrice())
									+ "  ";
						}
						isFree = true;
					} else if ("30".equalsIgnoreCase(type)) {
						if (!bizs.containsKey("30")) {
							bizs.put("30", biz);
						}
						// Type 30 sets prices only when its sale price is non-blank.
						if (biz.getSalePrice() != null
								&& biz.getSalePrice().trim().length() > 0) {
							String fm = biz.getResource();
							if ("000018".equals(fm)) {
								sdPrice = EnablerInterface
										.getPriceString(biz.getSalePrice())
										+ "  ";
							}else if ("999992".equals(fm)) {
								hdPrice = EnablerInterface
										.getPriceString(biz.getSalePrice())
										+ "  ";
							}
						}
					}
				}
			}
			// 按 00、20、11、30 的优先级选择业务
			for (Map.Entry<String, BizInfo> item : bizs.entrySet()) {
				if ("00".equals(item.getKey())) {
					binfo = item.getValue();
					break;
				}
			}
			// binfo feeds DownloadUrlThread its bizCode and bizType. Each later search runs only
			// while binfo is still null, so a policy holding types 11 and 30 ends with the 11
			// entry. With none of these types, binfo stays null.
			if (binfo == null) {
				for (Map.Entry<String, BizInfo> item : bizs.entrySet()) {
					if ("20".equals(item.getKey())) {
						binfo = item.getValue();
						break;
					}
				}
			}
			if (binfo == null) {
				for (Map.Entry<String, BizInfo> item : bizs.entrySet()) {
					if ("11".equals(item.getKey())) {
						binfo = item.getValue();
						break;
					}
				}
			}
			if (binfo == null) {
				for (Map.Entry<String, BizInfo> item : bizs.entrySet()) {
					if ("30".equals(item.getKey())) {
						binfo = item.getValue();
						break;
					}
				}
			}
		}
		
		// 专属会员是否已经开通
		UserInfo ui = policyObj.getUserInfo();
		String level = null;
		if(ui != null){
			level = ui.getMemLevel();
		} 
		
		// 是专属会员,隐藏提示信息
		if("3".equals(level)){
			if(txtMonRemind != null){
				txtMonRemind.setVisibility(View.GONE);
				contentView.removeView(txtMonRemind);
			}
			if(specMemInfoView != null){
				specMemInfoView.setVisibility(View.GONE);
				contentView.removeView(specMemInfoView);
			}			
		}else{
			contentView.addView(getSpecMemInfoView());
			updateSpecMemInfoView("推荐：开通咪咕特级会员专享0元无限量下载。");
		}
		
		// 更新资费提示
		if (sdPrice != null
				&& (sdPrice.trim().length() > 0)
				&& !sdPrice.equals("0") && !isFree) {
			((RadioButton) rdGroup.findViewById(100))
					.setText("标清版（40kbps）/" + sdPrice);
		} else if (sdPrice != null) {
			// Reached when a price exists but is blank, equals "0", or isFree is set. With isFree
			// the price is replaced by "0" before formatting, so a type 00 entry shows both
			// qualities at the formatted zero price. A non-free positive price is shown as already
			// formatted in the branch above.
			if (isFree) {
				sdPrice = "0";
			}
			((RadioButton) rdGroup.findViewById(100))
					.setText("标清版（40kbps）/"	+ EnablerInterface.getPriceString(sdPrice));
		} else {
			((RadioButton) rdGroup.findViewById(100)).setVisibility(View.GONE);
		}
		
		// 更新资费提示
		if (hdPrice != null && (hdPrice.trim().length() > 0)
				&& !hdPrice.equals("0") && !isFree) {
			((RadioButton) rdGroup.findViewById(101))
					.setText("高清版（128kbps）/" + hdPrice);
		} else if (hdPrice != null) {
			if (isFree) {
				hdPrice = "0";
			}
			((RadioButton) rdGroup.findViewById(101))
					.setText("高清版（128kbps）/" + EnablerInterface.getPriceString(hdPrice));
		} else {
			((RadioButton) rdGroup.findViewById(101)).setVisibility(View.GONE);
		}
	}
}
