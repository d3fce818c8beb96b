/*
 * Wraps the music SDK's ringback, vibrate-ring, full-song, member and search calls for one
 * Context, and keeps the last outcome in package-private fields. Query methods call the SDK
 * synchronously and return their answer directly, storing the result code and message. Order,
 * delete, member, present and download-URL methods pass a callback (OrderCallback,
 * DownloadUrlCallback or FullSongCallback). That callback later writes returnCode, returnMsg,
 * success, downloadUrl and finished back here and starts a ResultSaveTask, which reads musicId and
 * crbtType; callers poll isFinished, isSuccess, getReturnMsg and getDownloadUrl.
 */
package com.pelrorel.hmusic.crbt;

import android.content.Context;

import com.cmsc.cmmusic.common.FullSongManagerInterface;
import com.cmsc.cmmusic.common.MusicQueryInterface;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.UserManagerInterface;
import com.cmsc.cmmusic.common.VibrateRingManagerInterface;
import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.CrbtPrelistenRsp;
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.ToneInfo;
import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class CrbtManager {

    /**
     * This is the result code the SDK returns on success. Every success check here and in the
     * callbacks compares against it, and ResultSaveTask saves 1 only when returnCode equals it.
     */
    public static String SUCCESS_CODE = "000000";
    public static String TAG = "CMMusicApiImpl";
    public static String CRBT_ORDER_ACTION = "com.hmusic.order.crbt";

    boolean success=false;// 操作结果
    Context context=null;// 上下文
    String returnCode=null;// 返回码
    String returnMsg=null;// 返回结果
    String musicId=null;// 缓存本地音乐ID
    /**
     * Operation code saved with the result: 1 for an order, 2 for a vibrate-ring URL, 4 for a
     * full-song URL, 8 for a member or present call, 64 for a delete.
     */
    int crbtType=0;// 缓存操作类型
    
    String downloadUrl=null;// 缓存铃声下载地址

    /**
     * loadMyCrbtList, getRingPrelisten, deleteCrbt, queryDownloadUrl and getFullSongDownload set
     * this false before their work; it is set true once the synchronous call or the callback is
     * done.
     */
    boolean finished=false;// 操作结束

    
    public CrbtManager(Context context){
        this.context=context;
    }

    /**
     * 获取返回信息
     * 
     * @return
     */
    public final String getReturnMsg()
    {
        return returnMsg;
    }

    /**
     * 获取彩铃试听地址
     * 
     * @param musicId
     */
	public final String queryPrelisten(String musicId)
	{
		// Synchronous; leaves success and finished untouched. No answer from the SDK gives null.
		CrbtPrelistenRsp ringPrelisten = RingbackManagerInterface.getCrbtPrelisten(this.context, musicId);
		// musicId is stored even when the SDK gives no answer; returnCode and returnMsg then keep
		// their earlier values.
		this.musicId = musicId;
		Logger.log(TAG, "getCrbtListen result : " + ringPrelisten
				+ " musicId = " + musicId);
		if (ringPrelisten == null)
			return null;
		returnMsg = ringPrelisten.getResMsg();
        returnCode = ringPrelisten.getResCode();
        return ringPrelisten.getStreamUrl();
	}

    /**
     * 获取我的彩铃列表
     * @param songs
     */
    public final void loadMyCrbtList(final ArrayList songs) {
        // 重置结果
        finished = false;
        success = false;
        // 查询彩铃盒列表
        final CrbtListRsp ringBox = RingbackManagerInterface.getCrbtBox(this.context);
        // A null box marks the call finished and failed with a fixed message; returnCode keeps its
        // earlier value.
        if (ringBox == null) {
            // 返回值异常
            finished = true;
            success = false;
            returnMsg = "SDK没有数据返回，请稍后重新！";
        } else {
            returnCode = ringBox.getResCode();
            returnMsg = ringBox.getResMsg();
            Logger.log(TAG, "getMyCrbtList mReturnCode = " + returnCode + " mReturnMsg = " + returnMsg);
            // Any other code still ends finished, with success false and the SDK's message kept.
            if (returnCode != null && returnCode.equals(CrbtManager.SUCCESS_CODE)) {
                // 正常返回数据
                final List tones = ringBox.getToneInfos();
                // Entries are appended, not replaced. Each id is the current time in ms modulo
                // 10^9 plus the index, e.g. 1700000123456 ms gives 123456, 123457; the clock is
                // read again for every entry.
                for (int i = 0; i < tones.size(); i++) {
                    songs.add(new EveCategoryEntry((ToneInfo)tones.get(i), System.currentTimeMillis()
                            % 1000000000L + i));
                }
                success = true;
            }
            // 设置完成标志
            finished = true;
        }
    }

    /**
     * 搜索歌曲列表
     * @param keyword
     * @param pageIndex
     * @param songs
     * @return
     */
	public final boolean searchSongByKey(String keyword, int pageIndex, ArrayList songs)
	{
		// Leaves success and finished untouched; a null list also leaves returnCode and returnMsg
		// as they were.
		boolean ret = false;
		try {
            // Encodes the keyword before the SDK call, so "a b" is sent as "a+b"; UTF-8 is always
            // supported, so the empty catch does not run.
            keyword = URLEncoder.encode(keyword , "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
        }
        final MusicListRsp musicList = MusicQueryInterface.getMusicsByKey(CrbtManager.this.context, keyword, "2", pageIndex,20);
        if(musicList != null){
            returnMsg = musicList.getResMsg();
            returnCode = musicList.getResCode();
            Logger.log(TAG, "searchSongByKey mReturnMsg = " + returnMsg + " mReturnCode = " + returnCode);
            
            if (returnCode!=null&&returnCode.equals(CrbtManager.SUCCESS_CODE)
                    ) {
                // The SDK's total counter is only logged; the loop adds only the musics on this
                // page.
                final String count = musicList.getResCounter();
                int totalCount = musicList.getMusics() != null ? musicList.getMusics().size() : 0;
                Logger.log(TAG, "searchSongByKey count = " + count);
                // 结果处理
                for (int i = 0; i < totalCount; i++) {
                	songs.add(new EveCategoryEntry((MusicInfo) musicList.getMusics().get(i),
                    		System.currentTimeMillis() % 1000000000L + i));
                }
                ret = true;
            }
        }
		return ret;
	}
	
    public final String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     *  订购彩铃
     * @param musicId
     * @return
     */
	public final boolean orderCrbt(String musicId)
	{
		Logger.log(TAG, "orderCrbt musicId = " + musicId);
        this.musicId = musicId;
        crbtType = 1;
        // OrderCallback's constructor sets success to false, so the value returned is false unless
        // the SDK delivered the result before buyRingbackByNet returned; the outcome shows later
        // through isFinished and isSuccess.
        final OrderCallback orderCallback = new OrderCallback(this);
        RingbackManagerInterface.buyRingbackByNet(this.context, musicId, false, orderCallback);
        return success;
	}
	
	public final boolean isSuccess() {
		return success;
	}

	 /**
     * 设置默认彩铃
     * @param musicId
     * @return
     */
    public final boolean setDefaultCrbt(String musicId) {
    	// 设置默认彩铃
	    final Result result = RingbackManagerInterface.setDefaultCrbt(this.context, musicId);
	    Logger.log(TAG, "setDefault Result = " + result + " musicId = " + musicId);
	    this.musicId = musicId;
	    // Synchronous: a null result from the SDK gives false and keeps the previous code and
	    // message; finished and success are not changed.
	    if (result == null)
	        return false;
	    returnMsg = result.getResMsg();
	    returnCode = result.getResCode();
	    return returnCode != null && returnCode.equals(CrbtManager.SUCCESS_CODE);
	}

	public final boolean isFinished()
	{
		return finished;
	}

    /**
     * 删除彩铃
     * @param musicId
     * @return
     */
	public final boolean deleteCrbt(String musicId)
	{
		Logger.log(TAG, "deleteCrbt musicId = " + musicId);

        this.musicId = musicId;
        crbtType = 64;
        finished=false;
        // As in orderCrbt, success is reset by the callback's constructor and read right after the
        // SDK call.
        RingbackManagerInterface.deletePersonRing(this.context,musicId, new OrderCallback(this));
		return success;
	}

    /**
     * 开通会员
     * @return
     */
	public final boolean openMember()
	{
        Logger.log(TAG, "openMember");

        this.musicId = null;
        crbtType = 8;
        // There is no music id, so the saved result carries a null musicId with type 8.
        UserManagerInterface.openMemberByNet(this.context,false, new OrderCallback(CrbtManager.this));
        return success;
	}

	/**
	 *赠送彩铃
	 * @param musicId
     */
	public final boolean presentCrbt(String musicId)
	{
        Logger.log(TAG, "presentCrbt musicId = " + musicId + " phoneNum = " + (String) null);

        this.musicId = musicId;
        crbtType = 8;
        // Uses type 8, as openMember does, so OrderCallback sends no order broadcast for it.
        RingbackManagerInterface.giveRingback(this.context, musicId, new OrderCallback(this));
        return success;
	}

    /**
     * 获取振铃下载地址
     * @param musicId
     * @return
     */
	public final String queryDownloadUrl(String musicId)
	{
        Logger.log(TAG, "getDownloadUrl prioritySendSms : false musicId = " + musicId);
        this.musicId = musicId;
        finished = false;
        // downloadUrl is cleared before the SDK call and stays null until a callback writes it.
        downloadUrl = null;
        crbtType = 2;
        // 请求振铃下载的url
        DownloadUrlCallback downloadUrlCallback = new DownloadUrlCallback(this);
        VibrateRingManagerInterface.queryVibrateRingDownloadUrlByNet(this.context, musicId, false, downloadUrlCallback);
        Logger.log(TAG, "getDownloadUrl mReturnMsg : " + returnMsg + " musicId = " + musicId);
        // Returns what DownloadUrlCallback has stored when the query call returns, null if it has
        // not run yet. isFinished tells whether the callback has run.
        return downloadUrl;
	}

	/**
	 * 获取振铃试听地址
	 * @param musicId
	 */
	public final String getRingPrelisten(final String musicId)
	{
		String ret = null;
        finished=false;
		this.musicId = musicId;
        // Only a success code yields the URL; a null answer or any other code returns null.
        final DownloadResult prelisten = VibrateRingManagerInterface.getRingPrelisten(this.context, musicId);
        Logger.log(musicId, "getRingListen musicId = " + musicId + " downloadResult = " + prelisten);
        finished = true;
        if (prelisten != null) {
            returnMsg = prelisten.getResMsg();
            returnCode = prelisten.getResCode();
            if (returnCode != null && returnCode.equals(CrbtManager.SUCCESS_CODE)) {
                ret = prelisten.getDownUrl();
            }
        }
        return ret;
	}

	/**
	 * 获取全曲下载地址
	 * @param musicId
	 */
	public final String getFullSongDownload(String musicId)
	{
        Logger.log(TAG, "getFullSongDownload prioritySendSms : false musicId = " + musicId);
        this.musicId = musicId;
        finished = false;
        downloadUrl = null;
        // 缓存操作类型
        crbtType = 4;// 4表示操作请求为全曲下载
        FullSongCallback fullSongCallback = new FullSongCallback(this);
        // Like queryDownloadUrl, this returns what FullSongCallback has stored by the time the SDK
        // call returns, null otherwise.
        FullSongManagerInterface.getFullSongDownloadUrlByNet(CrbtManager.this.context, musicId, false, fullSongCallback);
        return downloadUrl;
	}

}
