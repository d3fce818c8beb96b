package com.pelrorel.statistics.util;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.pelrorel.hmusic.util.NetworkState;

public final class DeviceUtils
{
  /** The IMSI of the SIM in the slot; "" when there is none or it may not be read. */
  public static String getImsi(Context context, int slot)
  {
    String imsi = null;
    try
    {
      TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      if (slot == 0)
        imsi = tm.getSubscriberId();
      else if (Build.VERSION.SDK_INT >= 24)
      {
        SubscriptionManager sm = (SubscriptionManager)context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        SubscriptionInfo info = sm == null ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(slot);
        if (info != null)
          imsi = tm.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
      }
    }
    catch (SecurityException e)
    {
      e.printStackTrace();
    }
    return imsi == null ? "" : imsi;
  }

  /** The connected network's ConnectivityManager type (1 is Wi-Fi), -1 without a connection. */
  public static int getNetworkType(Context context)
  {
    NetworkInfo info = NetworkState.getActiveNetwork(context);
    return (info != null) && (info.isConnected()) ? info.getType() : -1;
  }

  /** An id for one run's requests: the IMSI and the time it was made. */
  public static String buildRequestId(String imsi)
  {
    return (imsi == null || imsi.length() == 0 ? "0" : imsi) + "-" + System.currentTimeMillis();
  }

  /** Uploads need a connected network. */
  public static boolean isUploadAllowed(Context context)
  {
    return getNetworkType(context) != -1;
  }
}
