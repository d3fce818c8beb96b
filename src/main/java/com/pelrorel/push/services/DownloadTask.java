/*
 * Streams url into localPath + ".tmp" and reports progress to the handler as message codes.
 * Percentages 1 to 99 are posted at most once each, in rising order. After a complete download the
 * part file is renamed to localPath and 100 is posted. On any IOException the part file is deleted
 * and -1 is posted.
 */
package com.pelrorel.push.services;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads the pushed file; posts the percentage, then 100 when done or -1 on failure. */
final class DownloadTask
  implements Runnable
{
  DownloadTask(Handler handler, String url, String localPath)
  {
    this.handler = handler;
    this.url = url;
    this.localPath = localPath;
  }

  public final void run()
  {
    File part = new File(this.localPath + ".tmp");
    try
    {
      HttpURLConnection conn = (HttpURLConnection)new URL(this.url).openConnection();
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(20000);
      // A status other than 200 goes to the failure path in the catch below.
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
        throw new IOException("HTTP " + conn.getResponseCode());
      // getContentLength is -1 when the server sends no length. In that case no percentage is
      // posted and the length check after the loop is skipped.
      long total = conn.getContentLength();
      InputStream in = conn.getInputStream();
      FileOutputStream out = new FileOutputStream(part);
      byte[] buffer = new byte[8192];
      long done = 0L;
      int posted = 0;
      int n;
      while ((n = in.read(buffer)) != -1)
      {
        out.write(buffer, 0, n);
        done += n;
        // For example, total 2000 and done 500 give 25. The check below posts only rises and holds
        // back 100 until the file is in place.
        int percent = total > 0L ? (int)(done * 100L / total) : 0;
        if ((percent > posted) && (percent < 100))
        {
          posted = percent;
          this.handler.sendEmptyMessage(percent);
        }
      }
      out.close();
      in.close();
      conn.disconnect();
      // A short read against a known length, or a failed rename, counts as a failure. The handler
      // therefore gets 100 only once the file is at localPath.
      if ((total > 0L && done != total) || !part.renameTo(getFile()))
        throw new IOException("incomplete download of " + this.url);
      this.handler.sendEmptyMessage(100);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      part.delete();
      this.handler.sendEmptyMessage(-1);
    }
  }

  final File getFile()
  {
    return new File(this.localPath);
  }

  private final Handler handler;
  private final String localPath;
  private final String url;
}
