/*
 * Completes the order, delete, member and present calls of a CrbtManager. It records the SDK
 * result in the owner, replaces the message with a fixed order-success or order-failure text,
 * shows it in a long toast and starts a ResultSaveTask. A successful type-1 order also sends the
 * CRBT_ORDER_ACTION broadcast.
 */
package com.pelrorel.hmusic.crbt;

import android.content.Intent;
import android.widget.Toast;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.data.Result;
import com.pelrorel.hmusic.util.Logger;
import com.pelrorel.hmusic.widget.ToastUtil;

final class OrderCallback
        implements CMMusicCallback
{

    final CrbtManager owner;

    OrderCallback(CrbtManager crbtManager)
    {
        owner = crbtManager;
        // Resetting success here means the CrbtManager method that creates this callback returns
        // false unless the result arrived during the SDK call.
        owner.success = false;
    }

    public final void operationResult(Result result)
    {
        Logger.log(CrbtManager.TAG, "operationResult mCrbtType = " + owner.crbtType);
        // finished is set before either branch, so a cancel also counts as finished.
        owner.finished = true;

        if (result == null) {
            owner.success = false;
            owner.returnMsg = "取消";
            owner.returnCode = "01";
            new ResultSaveTask(owner).execute(new Void[0]);
            ToastUtil.makeText(owner.context, owner.returnMsg, Toast.LENGTH_LONG).show();
        } else {
            // Both branches overwrite the SDK's message, so the fixed text is what the toast shows
            // and ResultSaveTask saves, while returnCode keeps the SDK's code.
            owner.returnMsg = result.getResMsg();
            owner.returnCode = result.getResCode();
            if (owner.returnCode != null && owner.returnCode.equals(CrbtManager.SUCCESS_CODE)) {
                owner.success = true;
                if (owner.crbtType == 1)
                {
                    Logger.log(CrbtManager.TAG, "Send the CRBT_TYPE_ORDER");
                    Intent intent = new Intent();
                    intent.setAction(CrbtManager.CRBT_ORDER_ACTION);
                    owner.context.sendBroadcast(intent);
                }
                owner.returnMsg = "订购成功!";
            } else {
                owner.success = false;
                owner.returnMsg = "订购失败，请重试!";
            }
            if (owner.returnMsg.contains("success") || owner.returnMsg.contains("成功"))
            {
                owner.returnMsg = "订购成功!";
            }
            ToastUtil.makeText(owner.context, owner.returnMsg, Toast.LENGTH_LONG).show();
            System.out.println("订购结果：" + owner.returnMsg);
            new ResultSaveTask(owner).execute(new Void[0]);
            Logger.log(CrbtManager.TAG, "CMMusicCallbackImpl return result : " + result + " mReturnResult = "
                    + owner.success);
        }
    }

}
