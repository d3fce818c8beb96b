package com.pelrorel.push.services;

import android.app.AlertDialog;
import android.view.View;

final class ConfirmDownloadListener
  implements View.OnClickListener
{
  ConfirmDownloadListener(PushService service, AlertDialog dialog)
  {
    this.service = service;
    this.dialog = dialog;
  }

  public final void onClick(View v)
  {
    this.dialog.cancel();
    this.service.startDownload(this.service.title, this.service.iconLink, this.service.downloadLink);
  }

  private final AlertDialog dialog;
  final PushService service;
}
