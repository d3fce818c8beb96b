package com.pelrorel.push.services;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

final class CancelDownloadListener
  implements View.OnClickListener
{
  CancelDownloadListener(PushService service, AlertDialog dialog)
  {
    this.service = service;
    this.dialog = dialog;
  }

  public final void onClick(View v)
  {
    this.dialog.cancel();
    Toast.makeText(this.service.getApplicationContext(), "取消下载", Toast.LENGTH_SHORT).show();
  }

  private final AlertDialog dialog;
  final PushService service;
}
