/*
 * Shows a download in one ongoing notification built on a RemoteViews layout and re-posts it under
 * the fixed id 2 on each change. startDownload must run first, because updateProgress,
 * showDownloadFailed and setContentIntent use the notification and views it creates. View ids are
 * looked up by name, so the layout must contain appName, title, progressBar and progressText.
 */
package com.pelrorel.push.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.pelrorel.hmusic.RingExpertManager;

/** The progress notification of a pushed download. */
final class NotificationHelper
{
  NotificationHelper(Context context)
  {
    this.context = context;
    this.manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  final void startDownload(String appName, String title, int layoutId)
  {
    this.notification = new Notification();
    this.notification.icon = RingExpertManager.drawableRes(this.context, "push_icon");
    this.notification.tickerText = title;
    // The ongoing flag keeps the user from swiping the notification away while the download runs.
    this.notification.flags = Notification.FLAG_ONGOING_EVENT;
    this.views = new RemoteViews(this.context.getPackageName(), layoutId);
    this.views.setTextViewText(id("appName"), appName);
    this.views.setTextViewText(id("title"), title);
    this.notification.contentView = this.views;
    updateProgress(0);
  }

  final void updateProgress(int progress)
  {
    this.views.setProgressBar(id("progressBar"), 100, progress, false);
    // Below 100 the text is the percentage, such as "42%"; at 100 or more it becomes the
    // push_download_done string.
    String text = progress < 100 ? progress + "%" : this.context.getString(RingExpertManager.stringRes(this.context, "push_download_done"));
    this.views.setTextViewText(id("progressText"), text);
    this.manager.notify(NOTIFICATION_ID, this.notification);
  }

  final void showDownloadFailed(String message)
  {
    // Replaces the ongoing flag, so the failure notice can be dismissed and goes away when tapped.
    this.notification.flags = Notification.FLAG_AUTO_CANCEL;
    this.views.setTextViewText(id("progressText"), message);
    this.manager.notify(NOTIFICATION_ID, this.notification);
  }

  final void setContentIntent(PendingIntent intent)
  {
    // Takes effect only at the next notify, which comes from updateProgress or showDownloadFailed.
    this.notification.contentIntent = intent;
  }

  final void cancelNotification()
  {
    this.manager.cancel(NOTIFICATION_ID);
  }

  private int id(String name)
  {
    return RingExpertManager.idRes(this.context, name);
  }

  private static final int NOTIFICATION_ID = 2;
  private final Context context;
  private final NotificationManager manager;
  Notification notification;
  private RemoteViews views;
}
