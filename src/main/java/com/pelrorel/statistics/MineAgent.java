package com.pelrorel.statistics;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.pelrorel.statistics.util.DeviceUtils;
import android.util.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineAgent
{
  private MineAgent(Context context)
  {
    this.context = context;
    // Record crashes on the main thread before passing them to the previous handler
    Looper mainLooper = Looper.getMainLooper();
    Thread mainThread = mainLooper.getThread();
    this.previousHandler = mainThread.getUncaughtExceptionHandler();
    mainThread.setUncaughtExceptionHandler(new CrashHandler(this));
    String packageName = context.getPackageName();
    String path = context.getFilesDir().getAbsolutePath() + '/' + "mine_" + packageName;
    cacheFile = new File(path);
    try
    {
      cacheFile.createNewFile();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    if (prefsName == null)
      prefsName = "mine_" + packageName;
    prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    sessionContinueMillis = prefs.getLong("session_continue_millis", 30000L);
    String status = prefs.getString("status", null);
    if (status != null)
      try
      {
        synchronized (MineAgent.class)
        {
          statusArray = new JSONArray(status);
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    Thread cacheLoadThread = new Thread(new CacheLoader(this, context));
    cacheLoadThread.start();
  }

  public static void onAppStart(Context context)
  {
    if (!DeviceUtils.isUploadAllowed(context))
    {
      if ((context instanceof Service))
        ((Service)context).stopSelf();
      return;
    }
    ensureInstance(context);
    long startTime = prefs.getLong("app_start_time", -1L);
    long exitTime = prefs.getLong("app_exit_time", -1L);
    if ((startTime != -1L) && (exitTime != -1L))
    {
      Log.d("MineAgent", "upload............");
      long duration = exitTime - startTime;
      recordDurationEvent(context, "app_interval", duration);
      prefs.edit().putLong("app_start_time", -1L).commit();
      prefs.edit().putLong("app_exit_time", -1L).commit();
    }
    Thread uploadTask = new Thread(new UploadTask(context));
    uploadTask.start();
  }

  public static void setChannel(Context context, String channel)
  {
    ensureInstance(context);
    if (!TextUtils.isEmpty(channel))
    {
      try
      {
        if (deviceInfo != null)
          deviceInfo.put("channel", channel);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      prefs.edit().putString("channel", channel).commit();
    }
  }

  private static synchronized void recordDurationEvent(Context context, String eventId, long duration)
  {
    ensureInstance(context);
    ExtraEvent event = new ExtraEvent(eventId, null);
    event.timestamp = System.currentTimeMillis();
    event.duration = duration;
    events.add(event);
    flushEvents(context);
  }

  public static synchronized void recordEvent(Context context, String eventId, HashMap labels)
  {
    ensureInstance(context);
    ExtraEvent event = new ExtraEvent(eventId, labels);
    event.timestamp = System.currentTimeMillis();
    String packageName = context.getPackageName();
    event.packageName = packageName;
    MineAgent.events.add(event);
    flushEvents(context);
  }

  private static void writeJsonObject(JsonWriter out, JSONObject object, String name)
    throws IOException, JSONException
  {
    if (name != null)
      out.name(name);
    out.beginObject();
    Iterator iterator = object.keys();
    while (iterator.hasNext())
    {
      String key = (String)iterator.next();
      Object value = object.get(key);
      out.name(key);
      if ((value instanceof Long))
        out.value((Long)value);
      else
        out.value(value.toString());
    }
    out.endObject();
  }

  void writeTo(OutputStream output, boolean forUpload, boolean forceDeviceInfo)
  {
    try
    {
      JsonWriter jwriter = new JsonWriter(new OutputStreamWriter(output, "UTF-8"));
      jwriter.beginObject();
      if ((forceDeviceInfo) || (forUpload))
        writeJsonObject(jwriter, headInfo, "head");
      synchronized (MineAgent.class)
      {
        if (events.size() > 0)
        {
          jwriter.name("evt");
          jwriter.beginArray();
          Iterator iterator = events.iterator();
          while (iterator.hasNext())
          {
            ExtraEvent event = (ExtraEvent)iterator.next();
            Log.d("MineAgent", "writetostream event id: " + event.id);
            event.write(jwriter, forUpload);
          }
          jwriter.endArray();
          Log.d("MineAgent", "写入完成......");
        }
      }
      if ((forceDeviceInfo) || ((forUpload) && (isHeartbeatDue(this.context))))
      {
        jwriter.name("state");
        jwriter.beginArray();
        writeJsonObject(jwriter, deviceInfo, null);
        if (deviceInfo.getInt("ntype") == 1)
          synchronized (MineAgent.class)
          {
            int length = statusArray.length();
            for (int i = 0; i < length; i++)
              writeJsonObject(jwriter, statusArray.getJSONObject(i), null);
          }
        jwriter.endArray();
      }
      jwriter.endObject();
      Log.d("MineAgent", "写入数据完成...........!");
      jwriter.close();
    }
    catch (UnsupportedEncodingException ex)
    {
      ex.printStackTrace();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  static void loadIfNeeded()
  {
    synchronized (lock)
    {
      while (!loaded)
        try
        {
          lock.wait();
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
    }
  }

  public static void onResume(Activity activity)
  {
    ensureInstance(activity);
    currentActivity = activity.getClass().getName();
    long now = System.currentTimeMillis();
    SharedPreferences.Editor editor = prefs.edit();
    if (!prefs.contains("application_launcher_time"))
    {
      launcherTime = now;
      editor.putLong("application_launcher_time", now);
    }
    if (prefs.getLong("app_start_time", -1L) == -1L)
      editor.putLong("app_start_time", now);
    editor.commit();
  }

  public static void onPause(Activity activity)
  {
    ensureInstance(activity);
    currentActivity = null;
    long now = System.currentTimeMillis();
    prefs.edit().putLong("last_activity_pause_time", now).putLong("app_exit_time", now).commit();
    // The session ends when no activity resumes within sessionContinueMillis
    Context appContext = activity.getApplicationContext();
    Intent i = new Intent(appContext, AlarmService.class);
    i.setAction("com.yyg.mine.APPLICATION_SESSION_EXPIRED");
    PendingIntent pi = PendingIntent.getService(appContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager am = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
    am.set(AlarmManager.RTC_WAKEUP, now + sessionContinueMillis, pi);
  }

  static boolean noActivityRunning()
  {
    System.out.println("sCurrentActivity:" + currentActivity);
    Log.d("AlarmService", "sCurrentActivity:" + currentActivity);
    return currentActivity == null;
  }

  public static void sendHeartbeat(Context context)
  {
    if (!DeviceUtils.isUploadAllowed(context))
    {
      if ((context instanceof Service))
        ((Service)context).stopSelf();
      return;
    }
    ensureInstance(context);
    Thread task = new Thread(new HeartbeatTask(context));
    task.start();
  }

  static void ensureInstance(Context context)
  {
    if (instance == null)
      instance = new MineAgent(context.getApplicationContext());
  }

  static boolean isHeartbeatDue(Context context)
  {
    ensureInstance(context);
    long lastTimestamp = prefs.getLong("last_heartbeat_timestamp", -1L);
    long now = System.currentTimeMillis();
    return (lastTimestamp == -1L) || (now - lastTimestamp >= 86400000L);
  }

  static void onAppExit(Context context)
  {
    ensureInstance(context);
    long now = System.currentTimeMillis();
    if (launcherTime == -1L)
      launcherTime = prefs.getLong("application_launcher_time", now);
    long endTime = prefs.getLong("last_activity_pause_time", now);
    long duration = endTime - launcherTime;
    recordDurationEvent(context, "application", duration);
    launcherTime = -1L;
    prefs.edit().remove("application_launcher_time").commit();
    onAppStart(context);
    AlarmService.scheduleAlarm(context, "com.pelrorel.statistics.ACTION_HEARTBEAT");
  }

  static String buildDeviceInfo(Context context)
  {
    if (deviceInfo == null)
    {
      deviceInfo = new JSONObject();
      try
      { 
        deviceInfo.put("id", "devinfo");
        ContentResolver resolver = context.getContentResolver();
        String androidId = Settings.Secure.getString(resolver, "android_id");
        deviceInfo.put("devid", androidId);
        TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telManager.getDeviceId();
        deviceInfo.put("imei", imei);
        String imsi = DeviceUtils.getImsi(context, 0);
        deviceInfo.put("imsi", imsi); 
        String secondImsi = DeviceUtils.getImsi(context, 1);
        deviceInfo.put("imsi1", secondImsi);
        String packageName = context.getPackageName();
        deviceInfo.put("pkg", packageName);
        String channel = prefs.getString("channel", "");
        deviceInfo.put("channel", channel);
        String manufacturer = Build.MANUFACTURER;
        deviceInfo.put("manufacturer", manufacturer);
        String model = Build.MODEL;
        deviceInfo.put("model", model);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        deviceInfo.put("width", dm.widthPixels);
        deviceInfo.put("height", dm.heightPixels);
        String releaseVersion = Build.VERSION.RELEASE;
        deviceInfo.put("osver", releaseVersion);
        PackageManager pmgr = context.getPackageManager();
        PackageInfo pinfo = pmgr.getPackageInfo(packageName, 0);
        deviceInfo.put("appver", pinfo.versionName);
        deviceInfo.put("appvercode", pinfo.versionCode);
        String phoneNumber = telManager.getLine1Number();
        deviceInfo.put("smscenter", (phoneNumber != null) && (phoneNumber.length() > 4) ? phoneNumber : "");
        deviceInfo.put("ntype", DeviceUtils.getNetworkType(context));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      catch (PackageManager.NameNotFoundException e)
      {
        e.printStackTrace();
      }
    }
    return deviceInfo.toString();
  }

  private static void flushEvents(Context context)
  {
    ensureInstance(context);
    Thread task = new Thread(new SaveTask());
    task.start();
  }

  public static String currentActivity;
  static File cacheFile;
  Context context;
  Thread.UncaughtExceptionHandler previousHandler;
  static JSONObject deviceInfo;
  static JSONObject headInfo = new JSONObject();
  static MineAgent instance;
  static boolean loaded = false;
  static Object lock = new Object();
  static ArrayList eventBuffer = new ArrayList();
  static SharedPreferences prefs;
  private static String prefsName;
  static ArrayList events = new ArrayList();
  private static long sessionContinueMillis;
  private static JSONArray statusArray = new JSONArray();
  private static long launcherTime = -1L;
}
