/*
 * Receives the SDK's vibrate-ring download-URL result for a CrbtManager. It writes the code,
 * message, success, downloadUrl and finished into that manager, then starts a ResultSaveTask to
 * record the outcome.
 */
package com.pelrorel.hmusic.crbt;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.Result;
import com.pelrorel.hmusic.util.Logger;

final class DownloadUrlCallback
        implements CMMusicCallback
{

    final CrbtManager owner;

    DownloadUrlCallback(CrbtManager crbtManager)
    {
        owner = crbtManager;
    }

    public final void operationResult(Result result)
    {
    	final DownloadResult downloadResult = (DownloadResult)result;
        // A null result is treated as a cancel: code "01" with a fixed message, so ResultSaveTask
        // records a failure.
        if (downloadResult == null) {
            owner.finished= true;
            owner.success = false;
            owner.downloadUrl = null;
            owner.returnMsg = "取消！";
            owner.returnCode = "01";
            new ResultSaveTask(owner).execute(new Void[0]);
        } else {
            owner.returnMsg = downloadResult.getResMsg();
            owner.returnCode = downloadResult.getResCode();
            // Only the success code keeps the URL; any other code clears it.
            if (owner.returnCode != null && owner.returnCode.equals(CrbtManager.SUCCESS_CODE)) {
                owner.success = true;
                owner.downloadUrl = downloadResult.getDownUrl();
            } else {
                owner.success = false;
                owner.downloadUrl = null;
            }
            Logger.log(CrbtManager.TAG, "getDownloadUrl return result : " + downloadResult + " mRetsultUrl = "
                    + owner.downloadUrl);
            owner.finished = true;
            // 保存操作结果
            new ResultSaveTask(owner).execute(new Void[0]);
        }
    }

}
