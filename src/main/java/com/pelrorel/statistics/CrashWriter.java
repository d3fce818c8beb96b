package com.pelrorel.statistics;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

final class CrashWriter
  implements Runnable
{
  CrashWriter(MineAgent agent)
  {
    this.agent = agent;
  }

  public final void run()
  {
    // Wait until the cached events have been loaded
    synchronized (MineAgent.lock)
    {
      while (!MineAgent.loaded)
        try
        {
          MineAgent.lock.wait();
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
    }
    try
    {
      RandomAccessFile file = new RandomAccessFile(MineAgent.cacheFile, "rw");
      file.setLength(0L);
      file.close();
      Log.d("AlarmService", "程序异常退出,清除数据");
      FileOutputStream output = new FileOutputStream(MineAgent.cacheFile);
      this.agent.writeTo(output, false, false);
      output.close();
    }
    catch (FileNotFoundException ex)
    {
      ex.printStackTrace();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }

  final MineAgent agent;
}
