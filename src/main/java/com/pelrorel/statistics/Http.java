/*
 * POSTs a JSON body for the statistics code, requires status 200 and reads the reply as UTF-8.
 * Each IOException along the way becomes a StatisticsIOException, so callers handle a single
 * exception type.
 */
package com.pelrorel.statistics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class Http
{
  /** POSTs the bytes to url and returns the reply's text; a failed request throws StatisticsIOException. */
  static String post(String url, byte[] data)
    throws StatisticsIOException
  {
    HttpURLConnection conn = null;
    try
    {
      conn = (HttpURLConnection)new URL(url).openConnection();
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
      OutputStream out = conn.getOutputStream();
      out.write(data);
      out.close();
      // Reading the status code sends the request, so it must come after the body stream is
      // closed.
      int code = conn.getResponseCode();
      if (code != HttpURLConnection.HTTP_OK)
        throw new StatisticsIOException("HTTP " + code + " from " + url);
      InputStream in = conn.getInputStream();
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      while ((n = in.read(buffer)) != -1)
        reply.write(buffer, 0, n);
      in.close();
      return reply.toString("UTF-8");
    }
    catch (StatisticsIOException e)
    {
      // Passes the status failure through with its own message.
      throw e;
    }
    catch (IOException e)
    {
      throw new StatisticsIOException(e.toString());
    }
    finally
    {
      // conn stays null when openConnection failed. Otherwise the connection is disconnected on
      // both success and failure.
      if (conn != null)
        conn.disconnect();
    }
  }
}
