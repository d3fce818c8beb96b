/*
 * Handles the SDK's full-song download-URL result the way DownloadUrlCallback handles the
 * vibrate-ring one. It fills the owner's result fields, marks it finished and starts a
 * ResultSaveTask.
 */
package com.pelrorel.hmusic.crbt;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.Result;
import com.pelrorel.hmusic.util.Logger;

final class FullSongCallback
        implements CMMusicCallback
{

    final CrbtManager owner;

    FullSongCallback(CrbtManager crbtManager)
    {
        owner = crbtManager;
    }

    public final void operationResult(Result result)
    {
        DownloadResult downloadResult = (DownloadResult)result;
        // Null means cancelled: success false, no URL and code "01", which ResultSaveTask saves as
        // a failure.
        if (downloadResult == null) {
            owner.finished = true;
            owner.success = false;
            owner.downloadUrl = null;
            owner.returnMsg = "取消！";
            owner.returnCode = "01";
            new ResultSaveTask(owner).execute(new Void[0]);
        } else {
            owner.returnMsg = downloadResult.getResMsg();
            owner.returnCode = downloadResult.getResCode();
            if (downloadResult.getResCode() != null && downloadResult.getResCode().equals(CrbtManager.SUCCESS_CODE)) {
                owner.success = true;
                owner.downloadUrl = downloadResult.getDownUrl();
            } else {
                owner.success = false;
                owner.downloadUrl = null;
            }
            // getFullSongDownload has usually returned already, so callers read the URL stored
            // here through getDownloadUrl once isFinished is true.
            owner.finished = true;
            Logger.log(CrbtManager.TAG, "getFullSongDownload return result : " + downloadResult);
            // 保存全曲下载结果
            new ResultSaveTask(owner).execute(new Void[0]);
        }
    }

}
