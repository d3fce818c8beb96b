package com.pelrorel.push.services;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.pelrorel.push.model.StoragePaths;

import java.io.File;
import java.util.HashMap;

final class StartDownloadListener
  implements View.OnClickListener
{
  StartDownloadListener(PushService service, AlertDialog dialog, String title, Context context, String appName, String url)
  {
    this.service = service;
    this.dialog = dialog;
    this.title = title;
    this.context = context;
    this.appName = appName;
    this.url = url;
  }

  public final void onClick(View v)
  {
    this.dialog.cancel();
    HashMap data = new HashMap();
    data.put("type", this.service.pushType);
    data.put("title", this.title);
    data.put("force", this.service.advice);
    com.pelrorel.statistics.MineAgent.recordEvent(this.context, "push_download", data);
    this.service.notificationHelper = new NotificationHelper(this.service.getApplicationContext());
    int layoutId = com.pelrorel.hmusic.RingExpertManager.layoutRes(this.service.getApplicationContext(), "download_notification_layout");
    this.service.notificationHelper.startDownload(this.appName, this.title, layoutId);
    File dir = new File(StoragePaths.downloadDir);
    if (!dir.exists())
      dir.mkdirs();
    this.service.localPath = (StoragePaths.downloadDir + this.url.substring(this.url.lastIndexOf("/")));
    this.service.downloadTask = new DownloadTask(this.service.handler, this.url, this.service.localPath);
    new Thread(this.service.downloadTask).start();
  }

  private final String appName;
  private final Context context;
  private final AlertDialog dialog;
  final PushService service;
  private final String title;
  private final String url;
}
