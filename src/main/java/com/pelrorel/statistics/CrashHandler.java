package com.pelrorel.statistics;

import java.util.HashMap;

import org.json.JSONException;

final class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  CrashHandler(MineAgent agent)
  {
    this.agent = agent;
  }

  public final void uncaughtException(Thread thread, Throwable ex)
  {
    HashMap data = new HashMap();
    try
    {
      data.put("packageName", MineAgent.deviceInfo.getString("pkg"));
      data.put("appver", MineAgent.deviceInfo.getString("appver"));
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    data.put("stack", ex.toString());
    MineAgent.recordEvent(this.agent.context, "apperror", data);
    Thread saveTask = new Thread(new CrashWriter(this.agent));
    saveTask.start();
    // the previous handler ends the process: the record is written first
    try
    {
      saveTask.join();
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    this.agent.previousHandler.uncaughtException(thread, ex);
  }

  private final MineAgent agent;
}
