/*
 * Handles one pushed APK. onStartCommand reads the push extras, derives localPath from the last
 * path segment of downloadLink and picks a dialog. If the file already exists it shows the
 * already-downloaded dialog. Off Wi-Fi it shows a warning first; on Wi-Fi it goes straight to the
 * download confirm in startDownload. The listener classes attached to the dialog buttons take the
 * flow on, using the package-visible fields below as shared state.
 */
package com.pelrorel.push.services;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.push.model.StoragePaths;
import com.pelrorel.push.util.NetworkTypes;

import java.io.File;

/**
 * Started by the tap on a downloadMode or installMode push: asks the user, downloads the pushed
 * APK with a progress notification and hands it to the installer.
 */
public class PushService extends Service
{
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Without a download link there is nothing to offer, so the service stops. START_NOT_STICKY
    // keeps the system from restarting it with a null intent.
    if ((intent == null) || (intent.getStringExtra("downloadLink") == null))
    {
      stopSelf();
      return START_NOT_STICKY;
    }
    this.pushType = intent.getStringExtra("pushType");
    this.title = intent.getStringExtra("title");
    this.iconLink = intent.getStringExtra("iconLink");
    this.downloadLink = intent.getStringExtra("downloadLink");
    this.advice = intent.getStringExtra("advice");
    // lastIndexOf keeps the slash, so a link ending in /files/app.apk gives downloadDir +
    // "/app.apk".
    this.localPath = (StoragePaths.downloadDir + this.downloadLink.substring(this.downloadLink.lastIndexOf("/")));
    if (new File(this.localPath).exists())
    {
      AlertDialog dialog = showDialog(text("push_already_downloaded"));
      // getButton returns the button only after the dialog is shown, which showDialog has already
      // done.
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new AlreadyDownloadListener(this, dialog));
    }
    else if ("wifi".equals(NetworkTypes.getNetworkType(this)))
      startDownload(this.title, this.iconLink, this.downloadLink);
    else
    {
      AlertDialog dialog = showDialog(text("push_download_no_wifi"));
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ConfirmDownloadListener(this, dialog));
    }
    return START_NOT_STICKY;
  }

  /** Offers the download of link; its confirm starts it (StartDownloadListener). */
  void startDownload(String title, String iconLink, String link)
  {
    // The app's own label, handed to StartDownloadListener together with the link.
    String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
    AlertDialog dialog = showDialog(text("push_download_confirm"));
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new StartDownloadListener(this, dialog, title, this, appName, link));
  }

  /** Deletes what earlier downloads left in the download folder, all but the file name. */
  public static void cleanCache(String name)
  {
    // listFiles returns null when the folder is missing or cannot be read; then there is nothing
    // to delete.
    File[] files = new File(StoragePaths.downloadDir).listFiles();
    if (files == null)
      return;
    for (File file : files)
      if (!file.getName().equals(name))
        file.delete();
  }

  // The buttons get View listeners that close the dialog themselves; cancel shows a toast.
  private AlertDialog showDialog(String message)
  {
    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(this.title).setMessage(message)
      .setPositiveButton(text("push_dialog_ok"), null).setNegativeButton(text("push_dialog_cancel"), null).create();
    // A service has no activity window, so the dialog is shown as a system overlay. From API 26
    // on, that requires TYPE_APPLICATION_OVERLAY instead of TYPE_SYSTEM_ALERT.
    dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    dialog.show();
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new CancelDownloadListener(this, dialog));
    return dialog;
  }

  private String text(String name)
  {
    // Each push string is formatted with the push title as its one argument, so a %1$s in the
    // string becomes the title.
    return getString(RingExpertManager.stringRes(this, name), this.title);
  }

  String pushType;
  String title;
  String iconLink;
  String downloadLink;
  String advice;
  String localPath;
  /**
   * Built once per service instance around this service.
   */
  final Handler handler = new DownloadHandler(this);
  DownloadTask downloadTask;
  NotificationHelper notificationHelper;
  PendingIntent pendingIntent;
}
