package com.pelrorel.statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class AlarmService extends Service
{
  public static void scheduleAlarm(Context context, String action)
  {
    long triggerAtMillis = System.currentTimeMillis() + 7200000L;
    Context appContext = context.getApplicationContext();
    Intent i = new Intent(appContext, AlarmService.class);
    if (action != null)
      i.setAction(action);
    PendingIntent pi = PendingIntent.getService(appContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
    AlarmManager am = (AlarmManager)appContext.getSystemService(ALARM_SERVICE);
    am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
  }

  public IBinder onBind(Intent intent)
  {
    return this.binder;
  }

  public void onCreate()
  {
    super.onCreate();
    com.pelrorel.statistics.MineAgent.ensureInstance(this);
    scheduleAlarm(this, "com.pelrorel.statistics.ACTION_HEARTBEAT");
  }

  public void onDestroy()
  {
    super.onDestroy();
  }

  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.pelrorel.statistics.ACTION_HEARTBEAT".equals(action))
      {
        if (com.pelrorel.statistics.MineAgent.isHeartbeatDue(this))
          com.pelrorel.statistics.MineAgent.sendHeartbeat(this);
        else
          com.pelrorel.statistics.MineAgent.onAppStart(this);
        scheduleAlarm(this, "com.pelrorel.statistics.ACTION_HEARTBEAT");
      }
      else if ("com.yyg.mine.APPLICATION_SESSION_EXPIRED".equals(action))
      {
        if (com.pelrorel.statistics.MineAgent.noActivityRunning())
          com.pelrorel.statistics.MineAgent.onAppExit(this);
      }
      else if ("com.pelrorel.push.services.AlarmService".equals(action))
      {
        if ("none".equals(com.pelrorel.push.util.NetworkTypes.getNetworkType(this)))
        {
          com.pelrorel.push.core.PushNotifier.cancelAlarm(this);
          com.pelrorel.push.core.PushNotifier.scheduleAlarm(this, retryHours);
        }
        else
        {
          PushInfoFetchThread thread = new PushInfoFetchThread(this, this);
          thread.start();
        }
      }
    }
    return START_NOT_STICKY;
  }

  private static float retryHours = 0.5F;
  private final IBinder binder = new AlarmBinder(this);
}
