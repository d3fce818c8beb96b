package com.pelrorel.push.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

final class DownloadHandler extends Handler
{
  DownloadHandler(PushService service)
  {
    this.service = service;
  }

  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default:
      this.service.notificationHelper.updateProgress(msg.what);
      break;
    case -1:
      this.service.notificationHelper.showDownloadFailed("文件下载失败！");
      this.service.stopSelf();
      break;
    case 100:
      Uri uri = Uri.fromFile(this.service.downloadTask.getFile());
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.setDataAndType(uri, "application/vnd.android.package-archive");
      if (this.service.pushType.equals("downloadMode"))
      {
        this.service.pendingIntent = PendingIntent.getActivity(this.service, 0, intent, 0);
        this.service.notificationHelper.setContentIntent(this.service.pendingIntent);
        this.service.notificationHelper.notification.flags = Notification.FLAG_AUTO_CANCEL;
        this.service.notificationHelper.updateProgress(msg.what);
      }
      else if (this.service.pushType.equals("installMode"))
      {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.service.notificationHelper.cancelNotification();
        this.service.startActivity(intent);
      }
      else
      {
        if (this.service.pushType.equals("alreadyDownload"))
        {
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          this.service.startActivity(intent);
        }
      }
      PushService.cleanCache(this.service.downloadTask.getFile().getName());
      this.service.stopSelf();
    }
  }

  private final PushService service;
}
