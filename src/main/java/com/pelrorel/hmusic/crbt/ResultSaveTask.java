/*
 * Records a CrbtManager outcome on a background thread through HttpOnlineApi.save: musicId,
 * crbtType, 1 or 0, and returnMsg.
 */
package com.pelrorel.hmusic.crbt;

import android.os.AsyncTask;

import com.pelrorel.hmusic.api.http.HttpOnlineApi;

final class ResultSaveTask
        extends AsyncTask
{

    final CrbtManager owner;

    ResultSaveTask(CrbtManager crbtManager)
    {
        owner = crbtManager;
    }

    public final Object doInBackground(Object... params)
    {
        HttpOnlineApi api = new HttpOnlineApi();
        // The owner's fields are read when the task runs, not when it was created; a null
        // returnCode counts as a failure.
        boolean isSuccess = CrbtManager.SUCCESS_CODE.equals(owner.returnCode);
        api.save(owner.musicId, owner.crbtType, isSuccess ? 1 : 0, owner.returnMsg);
        return Boolean.valueOf(true);
    }
}
