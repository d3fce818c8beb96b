package com.pelrorel.statistics;

import java.io.IOException;

public final class StatisticsIOException extends IOException
{
  public StatisticsIOException(String msg)
  {
    super(msg);
  }
}
