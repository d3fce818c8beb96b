package com.pelrorel.push.services;

import android.app.AlertDialog;
import android.view.View;

final class AlreadyDownloadListener
  implements View.OnClickListener
{
  AlreadyDownloadListener(PushService service, AlertDialog dialog)
  {
    this.service = service;
    this.dialog = dialog;
  }

  public final void onClick(View v)
  {
    this.dialog.cancel();
    this.service.pushType = "alreadyDownload";
    this.service.downloadTask = new DownloadTask(this.service.handler, this.service.downloadLink, this.service.localPath);
    this.service.handler.sendEmptyMessage(100);
  }

  private final AlertDialog dialog;
  final PushService service;
}
