package com.pelrorel.statistics;

import android.content.Context;

import com.pelrorel.push.core.AppInfoCollector;
import com.pelrorel.push.model.PushInfo;

final class PushInfoFetchThread extends Thread
{
  PushInfoFetchThread(AlarmService service, Context context)
  {
    this.service = service;
    this.context = context;
  }

  public final void run()
  {
    AppInfoCollector appInfoCollector = new AppInfoCollector(this.context);
    String deviceId = appInfoCollector.getDeviceId();
    String packageName = appInfoCollector.getPackageName();
    String channel = appInfoCollector.getChannel();
    String pushUrl = "http://push.example:28472/Server/PushInfoServlet?userId=" + deviceId + "&packageName=" + packageName + "&channel=" + channel;
    String message = com.pelrorel.push.util.PushHttpClient.fetchUrl(pushUrl);
    if ((message != null) && (!message.trim().equals("")))
    {
      PushInfo pushInfo = com.pelrorel.push.util.PushHttpClient.parsePushMessage(message);
      if (pushInfo == null)
        System.out.println("pushInfo............is null!");
      else
        com.pelrorel.push.core.PushNotifier.showNotification(this.context, pushInfo);
    }
  }

  private final Context context;
  final AlarmService service;
}
