package com.pelrorel.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.pelrorel.statistics.util.DeviceUtils;
import android.util.JsonReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class CacheLoader
  implements Runnable
{
  CacheLoader(MineAgent agent, Context context)
  {
    this.agent = agent;
    this.context = context;
  }

  public final void run()
  {
    String deviceInfoStr = MineAgent.prefs.getString("d_i", null);
    if (deviceInfoStr == null)
    {
      deviceInfoStr = MineAgent.buildDeviceInfo(this.context);
      MineAgent.prefs.edit().putString("d_i", deviceInfoStr).commit();
      try
      {
        MineAgent.headInfo.put("pkg", MineAgent.deviceInfo.getString("pkg"));
        String imsi = MineAgent.deviceInfo.getString("imsi");
        MineAgent.headInfo.put("reqid", DeviceUtils.buildRequestId(imsi));
        MineAgent.headInfo.put("imsi", imsi);
        MineAgent.headInfo.put("devid", MineAgent.deviceInfo.getString("devid"));
        MineAgent.headInfo.put("ntype", MineAgent.deviceInfo.getInt("ntype"));
        MineAgent.headInfo.put("ver", 1);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      try
      {
        MineAgent.deviceInfo = new JSONObject(deviceInfoStr);
        try
        {
          MineAgent.deviceInfo.put("imsi", DeviceUtils.getImsi(this.context, 0));
          MineAgent.deviceInfo.put("imsi1", DeviceUtils.getImsi(this.context, 1));
          MineAgent.deviceInfo.put("osver", Build.VERSION.RELEASE);
          PackageInfo info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
          MineAgent.deviceInfo.put("appver", info.versionName);
          MineAgent.deviceInfo.put("appvercode", info.versionCode);
          MineAgent.deviceInfo.put("ntype", DeviceUtils.getNetworkType(this.context));
          MineAgent.deviceInfo.put("channel", MineAgent.prefs.getString("channel", ""));
        }
        catch (PackageManager.NameNotFoundException ex)
        {
          ex.printStackTrace();
        }
        catch (JSONException ex)
        {
          ex.printStackTrace();
        }
        MineAgent.headInfo.put("pkg", MineAgent.deviceInfo.getString("pkg"));
        String imsi = MineAgent.deviceInfo.getString("imsi");
        MineAgent.headInfo.put("reqid", DeviceUtils.buildRequestId(imsi));
        MineAgent.headInfo.put("imsi", imsi);
        MineAgent.headInfo.put("devid", MineAgent.deviceInfo.getString("devid"));
        MineAgent.headInfo.put("ntype", MineAgent.deviceInfo.getInt("ntype"));
        MineAgent.headInfo.put("ver", 1);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    if (MineAgent.cacheFile.exists())
    {
      FileInputStream input = null;
      JsonReader jreader = null;
      try
      {
        input = new FileInputStream(MineAgent.cacheFile);
        jreader = new JsonReader(new InputStreamReader(input, "UTF-8"));
        jreader.beginObject();
        if ("evt".equals(jreader.nextName()))
        {
          jreader.beginArray();
          while (jreader.hasNext())
          {
            ExtraEvent event = new ExtraEvent("", new HashMap());
            event.read(jreader);
            synchronized (MineAgent.class)
            {
              MineAgent.events.add(event);
              MineAgent.eventBuffer.add(event);
            }
          }
          jreader.endArray();
        }
        jreader.endObject();
        jreader.close();
        input.close();
      }
      catch (FileNotFoundException ex)
      {
        ex.printStackTrace();
      }
      catch (UnsupportedEncodingException ex)
      {
        Log.d("MineAgent", "不支持此编码格式:" + ex);
        ex.printStackTrace();
      }
      catch (IOException ex)
      {
        Log.d("MineAgent", "IO异常未关闭流:" + ex);
        ex.printStackTrace();
        if (input != null)
          try
          {
            input.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        if (jreader != null)
          try
          {
            jreader.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
      }
    }
    MineAgent.loaded = true;
    synchronized (MineAgent.lock)
    {
      MineAgent.lock.notifyAll();
    }
  }

  private final Context context;
  final MineAgent agent;
}
