/*
 * Background worker that fetches a vibrate-ring download address for a VibrateRingOrderView and
 * then closes its activity. It reads the view's orderType, binfo, rdGroup, curMusicID and
 * curExtraInfo off the UI thread, so sureClicked must not start it before updateNetView has filled
 * them.
 */
package com.cmsc.cmmusic.common;

import android.util.Log;

import com.cmsc.cmmusic.common.data.DownloadResult;

class DownloadUrlThread extends Thread{

	private static final String LOG_TAG = "VibrateRingOrderView";

	private final VibrateRingOrderView view;
	
	/**
	 * 构造函数
	 */
	DownloadUrlThread(VibrateRingOrderView view){
		this.view = view;
	}

	@Override
	public void run() {
		DownloadResult data;
		
		try{	
			// Any exception is printed and closes the activity with no result; the outer finally
			// still hides the progress bar started in sureClicked.
			try{
				// The verifyCode branch neither queries nor closes the activity; only the finally
				// block hides the progress bar.
				switch(view.orderType)
				{
					case net:{
						Log.d(LOG_TAG, "Get download url by net");
						
						data = null;
						if(view.binfo != null){
							String toneID = view.binfo.getBizCode();
							String toneType = view.binfo.getBizType();
							String fm = "";
							// Radio id 100 maps to fm "0" and id 101 to "1"; any other id leaves
							// fm empty.
							switch (view.rdGroup.getCheckedRadioButtonId()) {
							case 100:
								fm = "0";
								break;
							case 101:
								fm = "1";
								break;
							}
							Log.d(LOG_TAG, "get url by net . bizCode : "+ toneID + " , bizType : "+toneType);
							data = EnablerInterface.queryVibrateRingDownloadUrlByNet(view.mCurActivity, view.curMusicID, toneID, toneType, fm);
						}
						// When updateNetView chose no business, binfo is null and the activity
						// closes with a null result.
						view.mCurActivity.closeActivity(data);
						
						break;
					}
					
					case sms:{
						Log.d(LOG_TAG, "Get download url by sms");
						
						String toneValue = view.curExtraInfo.getString("UrlType");
						String smsNum = view.curExtraInfo.getString("Channel");

						// The SMS path yields no result here, so once the request call returns the
						// activity closes with null.
						EnablerInterface.queryVibrateRingDownloadUrlBySms(view.mCurActivity, view.curMusicID, toneValue, smsNum);
						view.mCurActivity.closeActivity(null);

						break;
					}
					
					case verifyCode:{
						Log.d(LOG_TAG, "Get download url by sign code");
						
						break;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				view.mCurActivity.closeActivity(null);
			}
		}finally{
			view.mCurActivity.hideProgressBar();
		}
	}
	
}
