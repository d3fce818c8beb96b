/*
 * Shows the purchase dialog for downloading a full song, where the user picks standard, high or
 * Dolby quality and confirms the order. updateNetView reads the business offers from policyObj,
 * groups them into bizInfoMap and DBMap by bizType, and writes a price onto each quality radio
 * button. sureClicked later maps the checked button to a bill type and chooses one offer through
 * selectBizInfo or selectBizInfo2DB. It then requests the download URL over the network or by SMS
 * on a worker thread. initContentView must run before updateNetView, because updateNetView writes
 * into rdGroup and txtMonRemind.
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
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class FullSongView extends OrderView {
	private static final String LOG_TAG = "FullSongView";
	
	/**
	 * Set by offers of bizType 20 or 00; when set, the standard and high-quality buttons show a
	 * zero price instead of the sale price.
	 */
	private boolean isFree;
	/**
	 * Formatted sale price with two trailing spaces; for each resource code, the last matching
	 * offer in the list wins; null hides the radio button.
	 */
	private String sdPrice;
	private String hdPrice;
	private String dbPrice;
	RadioGroup rdGroup;
	BizInfo binfo;
	/**
	 * Maps bizType to the first offer of that type seen in updateNetView; read when the standard
	 * or high-quality button is checked.
	 */
	HashMap bizInfoMap;
	/**
	 * Same keying as bizInfoMap, but holds only offers whose resource is 020022, the code that
	 * feeds dbPrice; read when the Dolby button is checked.
	 */
	HashMap DBMap;
	
	private LinearLayout priceView;
	private Button openMonButton;
	private TextView txtMonRemind;

	public FullSongView(Context context, Bundle bundle) {
		super(context, bundle);
		setSmsPrompt("点击“确认”将通过短信获取该歌曲下载地址。\n\n资费不超过 2.0 元");
	}
	
	/**
	 * Chooses binfo by fixed key priority 00, 20, 11, 30: the first loop overwrites binfo only if
	 * key 00 exists, and each later loop runs only while binfo is still null. For example, a map
	 * holding keys 30 and 20 yields the 20 entry. If no key matches and binfo was null, it stays
	 * null.
	 */
	final void selectBizInfo(HashMap map) {
		Iterator iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			if ("00".equals(key)) {
				binfo = (BizInfo) entry.getValue();
				break;
			}
				
		}
		
		if (binfo == null) {
			iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();
				if ("20".equals(key)) {
					binfo = (BizInfo) entry.getValue();
					break;
				}
					
			}
		}
		
		if (binfo == null) {
			iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();
				if ("11".equals(key)) {
					binfo = (BizInfo) entry.getValue();
					break;
				}
					
			}
		}
		
		if (binfo == null) {
			iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();
				if ("30".equals(key)) {
					binfo = (BizInfo) entry.getValue();
					break;
				}
					
			}
		}
	}
	
	/**
	 * Same priority search as selectBizInfo, applied to the map of Dolby offers.
	 */
	final void selectBizInfo2DB(HashMap DBMap) {
		Iterator iterator = DBMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			if ("00".equals(key)) {
				binfo = (BizInfo) entry.getValue();
				break;
			}
				
		}
		
		if (binfo == null) {
			iterator = DBMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();
				if ("20".equals(key)) {
					binfo = (BizInfo) entry.getValue();
					break;
				}
					
			}
		}
		
		if (binfo == null) {
			iterator = DBMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();
				if ("11".equals(key)) {
					binfo = (BizInfo) entry.getValue();
					break;
				}
					
			}
		}
		
		if (binfo == null) {
			iterator = DBMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();
				if ("30".equals(key)) {
					binfo = (BizInfo) entry.getValue();
					break;
				}
					
			}
		}
	}
	
	/**
	 * Builds a horizontal row holding the monthly-subscription button; the button starts GONE, and
	 * updateNetView also sets it GONE when a bizType 20 offer is found.
	 */
	protected final LinearLayout getPriceView() {
		priceView = new LinearLayout(mCurActivity);
		priceView.setOrientation(LinearLayout.HORIZONTAL);
		priceView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		priceView.setVisibility(View.VISIBLE);
		
		openMonButton = new Button(mCurActivity);
		openMonButton.setHeight(30);
		openMonButton.setText("开通包月");
		openMonButton.setGravity(Gravity.CENTER);
		openMonButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		openMonButton.setVisibility(View.GONE);
		openMonButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// A result code starting with 000000 counts as success; the dialog then refreshes
				// its prices and closes without a download result, and any other code leaves the
				// dialog open.
				EnablerInterface.openMem(mCurActivity, new OrderResultListener() {
					@Override
					public void OnResult(String resultCode, HashMap resultMap) {
						if (resultCode.startsWith("000000")) {
							updateNetView();
							closeActivity(null);
						}
					}
				});
			}
		});
		priceView.addView(openMonButton);
		return priceView;
	}
	
	/**
	 * The radio ids 100, 101 and 102 are how sureClicked and updateNetView find the standard,
	 * high-quality and Dolby buttons. Standard is checked by default, so a bill type is set even
	 * if the user changes nothing.
	 */
	@Override
	protected final void initContentView(LinearLayout contentLayout) {
		rdGroup = new RadioGroup(mCurActivity);
		RadioButton rdSD = new RadioButton(mCurActivity);
		rdSD.setText("标清版（40kbps）");
		rdSD.setId(100);
		rdSD.setChecked(true);

		RadioButton rdHD = new RadioButton(mCurActivity);
		rdHD.setText("高清版（128kbps）");
		rdHD.setId(101);

		RadioButton rdDB = new RadioButton(mCurActivity);
		rdDB.setText("杜比高清版");
		rdDB.setId(102);

		rdGroup.addView(rdSD);
		rdGroup.addView(rdHD);
		rdGroup.addView(rdDB);
		contentLayout.addView(rdGroup);
		// Adds the member-info view between the options and the price row, so the layout order is
		// options, member info, price row, then the reminder text.
		contentLayout.addView(getMemInfoView());
		contentLayout.addView(getPriceView());

		txtMonRemind = new TextView(mCurActivity);
		txtMonRemind.setTextAppearance(mCurActivity,
				android.R.style.TextAppearance_Medium);
		txtMonRemind.setVisibility(View.GONE);
		contentLayout.addView(txtMonRemind);
	}
	
	/**
	 * Network and SMS work runs on a new thread so the UI thread is not blocked. The progress bar
	 * is shown first and hidden in the finally block, on both success and failure.
	 */
	@Override
	protected final void sureClicked() {
		Log.d(LOG_TAG, "sure button clicked");
		mCurActivity.showProgressBar("请稍候...");
		
		new Thread() {

			public void run() {
				try {
					switch (orderType) {
					case net:
						Log.d(LOG_TAG, "Get download url by net");
						String billType = "";
						// Id 100 maps to bill type 0, id 101 to 1 and id 102 to 2. The Dolby
						// choice searches DBMap, and the other two search bizInfoMap.
						switch (rdGroup.getCheckedRadioButtonId()) {
						case 100:
							billType = "0";
							if (bizInfoMap != null) {
								selectBizInfo(bizInfoMap);
							}
							break;
						case 101:
							billType = "1";
							if (bizInfoMap != null) {
								selectBizInfo(bizInfoMap);
							}
							break;
						case 102:
							billType = "2";
							if (DBMap != null) {
								selectBizInfo2DB(DBMap);
							}
							break;
						}
						DownloadResult result = null;
						// Without a chosen offer, no request is made and closeActivity receives a
						// null result.
						if (binfo != null) {
							String bizCode = binfo.getBizCode();
							String bizType = binfo.getBizType();
							Log.d(LOG_TAG, "get url by net . bizCode : "
									+ bizCode + " , bizType : " + bizType);
							result = EnablerInterface
									.getFullSongDownloadUrlByNet(mCurActivity,
											curMusicID, bizCode, bizType,
											billType);
						}
						mCurActivity.closeActivity(result);
						break;
					case sms:
						Log.d(LOG_TAG, "Get download url by sms");
						// The SMS path takes its URL type and channel from the extra bundle rather
						// than from any offer, then closes with a null result.
						String urlType = curExtraInfo.getString("UrlType");
						String channel = curExtraInfo.getString("Channel");
						EnablerInterface
								.getFullSongDownloadUrlBySms(mCurActivity,
										curMusicID, urlType, channel);
						mCurActivity.closeActivity(null);
						break;
					case verifyCode:
						Log.d(LOG_TAG, "Get download url by sign code");
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();// 异常抛出时，停留对话框
				} finally {
					mCurActivity.hideProgressBar();
				}
			}
		}.start();
	}
	
	/**
	 * Rebuilds the maps and price strings from the current policy. Types 21 and 22 are skipped,
	 * and type 30 counts only when its sale price is non-blank. Price fields and isFree are not
	 * reset here, so values from an earlier run persist if no offer overwrites them.
	 */
	@Override
	protected final void updateNetView() {
		setUserTip("点击“确认”直接下载歌曲至手机");

		ArrayList bizInfos = policyObj.getBizInfos();
		if (bizInfos != null) {
			bizInfoMap = new HashMap();
			DBMap = new HashMap();
			Iterator iterator = bizInfos.iterator();
			while (iterator.hasNext()) {
				BizInfo info = (BizInfo) iterator.next();
				if (info != null) {
					String bizType = info.getBizType();
					Logger.i("TAG", "bizType = " + bizType);
					// 包月业务
					if ("20".equalsIgnoreCase(bizType)) {
						// 放入map
						if (!bizInfoMap.containsKey("20"))
							bizInfoMap.put("20", info);
						
						// 判断资源类型是否是标清还是高清
						String resource = info.getResource();
						// Resource code 000009 feeds the standard option, 020007 the high-quality
						// option and 020022 the Dolby option; this same split repeats for every
						// bizType below.
						if ("000009".equals(resource)) {
							sdPrice = EnablerInterface
									.getPriceString(info.getSalePrice())
									+ "  ";
						} else if ("020007".equals(resource)) {
							hdPrice = EnablerInterface
									.getPriceString(info.getSalePrice())
									+ "  ";
						} else if ("020022".equals(resource)) {
							if (!DBMap.containsKey("20"))
								DBMap.put("20", info);
							dbPrice = EnablerInterface.getPriceString(info.getSalePrice()) + "  ";
						}
						
						// The remaining free-download count from the policy is shown in the
						// monthly reminder text.
						String restTimes = policyObj.getRestTimes();
						Logger.i("TAG", "restTimes = " + restTimes);
						txtMonRemind.setText("您已开通全曲包月下载功能，本月还可以免费下载"
								+ restTimes + "首歌曲");
						txtMonRemind.setVisibility(View.VISIBLE);
						openMonButton.setVisibility(View.GONE);
						isFree = true;
					} else if ("21".equalsIgnoreCase(bizType)
							|| "22".equalsIgnoreCase(bizType)) {
						// 21、22 类型不参与价格显示
					} else if ("11".equalsIgnoreCase(bizType)) {
						// 放入map
						if (!bizInfoMap.containsKey("11"))
							bizInfoMap.put("11", info);
						String resource = info.getResource();
						if ("000009".equals(resource)) {
							sdPrice = EnablerInterface
									.getPriceString(info.getSalePrice())
									+ "  ";
						} else if ("020007".equals(resource)) {
							hdPrice = EnablerInterface
									.getPriceString(info.getSalePrice())
									+ "  ";
						} else if ("020022".equals(resource)) {
							if (!DBMap.containsKey("11"))
								DBMap.put("11", info);
							dbPrice = EnablerInterface.getPriceString(info.getSalePrice()) + "  ";
						}
					} else if ("00".equalsIgnoreCase(bizType)) {
						// 放入map
						if (!bizInfoMap.containsKey("00"))
							bizInfoMap.put("00", info);
						String resource = info.getResource();
						if ("000009".equals(resource)) {
							sdPrice = EnablerInterface
									.getPriceString(info.getSalePrice())
									+ "  ";
						} else if ("020007".equals(resource)) {
							hdPrice = EnablerInterface
									.getPriceString(info.getSalePrice())
									+ "  ";
						} else if ("020022".equals(resource)) {
							if (!DBMap.containsKey("00"))
								DBMap.put("00", info);
							dbPrice = EnablerInterface.getPriceString(info.getSalePrice()) + "  ";
						}
						// Offers of type 00 also make the standard and high-quality prices display
						// as zero.
						isFree = true;
					} else if ("30".equalsIgnoreCase(bizType)) {
						// 放入map
						if (!bizInfoMap.containsKey("30"))
							bizInfoMap.put("30", info);

						String salePrice = info.getSalePrice();
						if (salePrice != null
								&& salePrice.trim().length() > 0) {
							String resource = info.getResource();
							if ("000009".equals(resource)) {
								sdPrice = EnablerInterface
										.getPriceString(info.getSalePrice())
										+ "  ";
							} else if ("020007".equals(resource)) {
								hdPrice = EnablerInterface
										.getPriceString(info.getSalePrice())
										+ "  ";
							} else if ("020022".equals(resource)) {
								if (!DBMap.containsKey("30"))
									DBMap.put("30", info);
								dbPrice = EnablerInterface.getPriceString(info.getSalePrice()) + "  ";
							}
						}
					}
				}
			}
		}
		// 从SDK对象中获取登陆用户的会员信息（用户的会员等级信息）
		UserInfo userInfo = policyObj.getUserInfo();
		// A missing userInfo gives a null level, which takes the else branch and shows the
		// special-member recommendation.
		String memLevel = userInfo != null ? userInfo.getMemLevel() : null;
		// Level 3 removes the reminder and special-member views from contentView; both are
		// null-checked because either may never have been created.
		if ("3".equals(memLevel)) {
			// 会员等级为3时隐藏包月提示和会员推荐信息
			if (txtMonRemind != null){
				txtMonRemind.setVisibility(View.GONE);
				contentView.removeView(txtMonRemind);
			}
			if (specMemInfoView != null){
				specMemInfoView.setVisibility(View.GONE);
				contentView.removeView(specMemInfoView);
			}
		} else {
			// 在包月部位放置是否为特级会员的信息提示
			contentView.addView(getSpecMemInfoView());
			updateSpecMemInfoView("推荐：开通咪咕特级会员专享0元无限量下载。");
		}
		
		// A usable, non-free price is shown as is. A non-null price that fails that test is
		// reformatted through getPriceString, first replaced by 0 when isFree is set. A null price
		// means no offer had that resource, so the option is hidden.
		if (sdPrice != null && sdPrice.trim().length() > 0 && !sdPrice.equals("0")
				&& !isFree) {
			RadioButton rdSD = rdGroup.findViewById(100);
			rdSD.setText("标清版（40kbps）/" + sdPrice);
		} else if (sdPrice != null) {
			if (isFree) {
				sdPrice = "0";
			}
			RadioButton rdSD = rdGroup.findViewById(100);
			rdSD.setText("标清版（40kbps）/"
					+ EnablerInterface.getPriceString(sdPrice));
		} else {
			RadioButton rdSD = rdGroup.findViewById(100);
			rdSD.setVisibility(View.GONE);
		}

		if (hdPrice != null && hdPrice.trim().length() > 0 && !hdPrice.equals("0")
				&& !isFree) {
			RadioButton rdHD = rdGroup.findViewById(101);
			rdHD.setText("高清版（128kbps）/" + hdPrice);
		} else if (hdPrice != null) {
			if (isFree)
				hdPrice = "0";
			RadioButton rdHD = rdGroup.findViewById(101);
			rdHD.setText("高清版（128kbps）/"
					+ EnablerInterface.getPriceString(hdPrice));
		} else
			{
			RadioButton rdHD = rdGroup.findViewById(101);
			rdHD.setVisibility(View.GONE);
		}
		
		// The Dolby option checks whether DBMap holds a type 00 offer, rather than checking
		// isFree, before showing a zero price.
		if (dbPrice != null && dbPrice.trim().length() > 0 && !dbPrice.equals("0") && !DBMap.containsKey("00")) {
			RadioButton rdDB = rdGroup.findViewById(102);
			rdDB.setText("杜比高清版 /" + dbPrice);
		} else if (dbPrice != null) {
			if (DBMap.containsKey("00"))
				dbPrice = "0";
			RadioButton rdDB = rdGroup.findViewById(102);
			rdDB.setText("杜比高清版 /"
					+ EnablerInterface.getPriceString(dbPrice));
		} else
			{
			RadioButton rdDB = rdGroup.findViewById(102);
			rdDB.setVisibility(View.GONE);
		}
		
		Log.d(LOG_TAG, "orderType : " + orderType + " , songName : "
				+ curSongName + " , singerName : " + curSingerName);
	}
}
