/*
 * Collects the phone's SIM identity and device-registration state into static fields shared across
 * the app. initPhoneInfo asks each of two slots for a subscriber ID through several reflective
 * APIs, counts the inserted SIMs and picks defaultSim. getImsi returns the IMSI of defaultSim, and
 * the carrier type is parsed from that IMSI. loadUserInfo restores the saved IMSI, device ID, uuid
 * and registration times from preferences and clears the cache when the IMSI has changed;
 * parseDeviceLogin reads a server login reply, updates uuid and the server/local clock offset, and
 * saves them back. needRegDevice uses uuid and regSysTime to decide whether to register again, so
 * initPhoneInfo (run by loadUserInfo) must come before getImsi or getCarrierType.
 */
package com.pelrorel.hmusic.api;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.http.JsonHelper;
import com.pelrorel.hmusic.util.CacheUtil;
import com.pelrorel.hmusic.util.Logger;
import com.pelrorel.hmusic.util.MediaStoreHelper;
import com.pelrorel.hmusic.util.PreferenceHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class EveUserInfo {
  /**
   * Gates the printStackTrace calls in the reflective fallbacks below.
   */
  private static final boolean debug = RingExpertManager.debug;

  /**
   * When true, initPhoneInfo resets and clears MediaStoreHelper before loading it; nothing in this
   * class sets it.
   */
  public static boolean simReinit = false;

  public static String deviceId = null;
  public static String uuid = null;

  /**
   * Server time reported at the last registration; regSysTime is the device time recorded at that
   * same moment, and timeDiff is their gap in minutes.
   */
  public static Date regNetTime;
  public static Date regSysTime;
  public static int timeDiff = 0;

  public static boolean needReg = true;
  public static int forceUpgrade;
  public static String upgradeUrl;
  public static String upgradeDesc;

  /**
   * -1 means not yet known; 1, 2 and 3 are the values getCarrierName maps to short codes, and
   * getCarrierType fills this lazily.
   */
  private static int carrierType = -1;

  // dual sim user info

  public static boolean colorLoaded = false;
  public static int simCount = 0;
  public static int cmSimCount = 0;
  /**
   * Slot of the first SIM passing isChinaMobile, or -1 when neither does; cmSimCount counts how
   * many pass.
   */
  public static int cmSimIndex = -1;
  public static int defaultSim = 0;

  /**
   * Last slot with a non-empty IMSI, so it is 1 when both slots are filled and -1 when neither is.
   */
  public static int insertedSim = -1;

  public static String imsi0 = null;
  public static String imsi1 = null;

  /**
   * Queried by loadMtkSimColors, which reads its color, icc_id and display_name columns.
   */
  public static final Uri simInfoUri = Uri.parse("content://telephony/siminfo");
  /**
   * Drawable ids read by reflection in the order blue, orange, green, purple; a siminfo color
   * value is used as an index into this list.
   */
  public static ArrayList<Integer> simColors = new ArrayList<>();
  public static String iccId0 = null;
  public static String iccId1 = null;
  public static int simColor0 = 0;
  public static int simColor1 = 0;
  public static String displayName0 = null;
  public static String displayName1 = null;

  /**
   * Unknown (-1) or any other type yields an empty string; the call may parse the carrier type
   * first if it is still unknown.
   */
  public static String getCarrierName() {
    switch (getCarrierType()) {
      case 1:
        return "cm";
      case 2:
        return "cu";
      case 3:
        return "ct";
    }
    return "";
  }

  /**
   * Looks up getSubscriberIdGemini with a primitive int parameter first, then with Integer, and
   * invokes it for the slot. If lookup or invocation fails, slot 0 falls back to the standard
   * getSubscriberId and any other slot returns "".
   */
  private static String getGeminiSubscriberId(int simid) {
    TelephonyManager tmgr = (TelephonyManager) RingExpertManager.getApplication().getSystemService("phone");
    String subscriberId = "";
    try {
      Method method;
      try {
        method = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", new Class[]{Integer.TYPE});
      } catch (NoSuchMethodException e) {
        method = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", new Class[]{Integer.class});
      }
      method.setAccessible(true);
      subscriberId = (String) method.invoke(tmgr, new Object[]{Integer.valueOf(simid)});
    } catch (NoSuchMethodException nse) {
      if (debug) {
        nse.printStackTrace();
      }
      if (simid == 0) {
        subscriberId = tmgr.getSubscriberId();
      }
    } catch (IllegalArgumentException e) {
      if (debug) {
        e.printStackTrace();
      }
      if (simid == 0) {
        subscriberId = tmgr.getSubscriberId();
      }
    } catch (IllegalAccessException e) {
      if (debug) {
        e.printStackTrace();
      }
      if (simid == 0) {
        subscriberId = tmgr.getSubscriberId();
      }
    } catch (InvocationTargetException e) {
      if (debug) {
        e.printStackTrace();
      }
      if (simid == 0) {
        subscriberId = tmgr.getSubscriberId();
      }
    }
    return subscriberId;
  }

  /**
   * initPhoneInfo must run before initCarrierType and getImsi because both read defaultSim and the
   * imsi fields. Missing times default to the same string, so timeDiff comes out 0; on a parse
   * error the old dates and timeDiff are kept.
   */
  public static void loadUserInfo(Context cxt) {
    // read previous stored data
    Logger.i("EveUserInfo", "LoadUserInfo enter");

    EveUserInfo.initPhoneInfo();

    PreferenceHelper pref = new PreferenceHelper(cxt);
    String savedImsi = pref.getString("imsi", null);
    deviceId = pref.getString("deviceid", null);
    uuid = pref.getString("uuid", null);


    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try {
      regNetTime = df.parse(pref.getString("RegNetTime", "2012-01-01 00:00:00"));
      regSysTime = df.parse(pref.getString("RegSysTime", "2012-01-01 00:00:00"));
      computeTimeDiff();
    } catch (ParseException ex) {
      Logger.i("EveUserInfo", "LoadUserInfo failed," + ex.getLocalizedMessage());
    }
    initCarrierType();

    Logger.i("EveUserInfo", "LoadUserInfo leave,imsi=" + savedImsi + ",DeviceId=" + deviceId + ",uuid=" + uuid + " CarrierType=" + carrierType);

    String imsi = getImsi();
    // Clears the cache whenever either IMSI is empty or they differ, so a first run with no saved
    // "imsi" always clears it.
    if (TextUtils.isEmpty(imsi) || TextUtils.isEmpty(savedImsi) || !imsi.equals(savedImsi)) {
      Logger.i("EveUserInfo", "LoadUserInfo clear chche");
      CacheUtil.clearCache(ApiConfig.cacheDir);
    }

  }

  /**
   * Reads "upgrade" (default 0); a positive value with RingExpertManager.upgradeShown false stores
   * url and verdesc and broadcasts the upgrade action. "uuid" and "systemtime" are required: a
   * missing key throws JSONException and returns false without saving, though fields assigned
   * before that key keep their new values.
   */
  public static boolean parseDeviceLogin(Context cxt, JSONObject jobj) {
    try {

      forceUpgrade = JsonHelper.getInt(jobj, "upgrade", 0);
      Logger.i("EveUserInfo", "ParseDeviceLogin,mForceUpgrade=" + forceUpgrade);
      if (forceUpgrade > 0 && !RingExpertManager.upgradeShown) {
        upgradeUrl = JsonHelper.getString(jobj, "url", null);
        upgradeDesc = JsonHelper.getString(jobj, "verdesc", "");
        Intent uintent = new Intent();
        uintent.setAction("com.pelrorel.hmusic.needupgrade");
        cxt.sendBroadcast(uintent);

      }

      uuid = jobj.getString("uuid");
      Logger.i("EveUserInfo", "ParseDeviceLogin,mUUId=" + uuid);
      String netTimeStr = jobj.getString("systemtime");
      // Taken when the reply is parsed, so the offset pairs the server time with the local time of
      // this moment.
      regSysTime = new Date(System.currentTimeMillis());
      Logger.i("EveUserInfo", "ParseDeviceLogin,mRegSysTime=" + regSysTime);
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      regNetTime = df.parse(netTimeStr);
      Logger.i("EveUserInfo", "ParseDeviceLogin,mRegNetTime=" + regNetTime);
      computeTimeDiff();
    } catch (JSONException ex) {
      Logger.e("EveUserInfo", "ParseDeviceLogin failed," + ex.getLocalizedMessage());
      return false;
    } catch (ParseException ex) {
      Logger.e("EveUserInfo", "ParseDeviceLogin failed," + ex.getLocalizedMessage());
      // fall back to the local registration time
      regNetTime = regSysTime;
    }

    // Reached after success and after a ParseException, so both paths save; the stored IMSI is the
    // default-slot one that loadUserInfo compares against next time.
    Logger.i("EveUserInfo", "SaveUserInfo,imsi=" + EveUserInfo.getImsi() + ",DeviceId=" + deviceId);

    // Save data
    PreferenceHelper pref = new PreferenceHelper(cxt);
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // Keys and date pattern must match those read in loadUserInfo, or the next load falls back to
    // defaults or fails to parse.
    pref
      .putString("imsi", EveUserInfo.getImsi())
      .putString("deviceid", deviceId)
      .putString("uuid", EveUserInfo.uuid)
      .putString("RegNetTime", df.format(regNetTime))
      .putString("RegSysTime", df.format(regSysTime))
      .commit();

    return true;
  }

  /**
   * Needs at least 10 characters; characters 0 to 2 must be "460" and characters 3 to 4 must parse
   * to 0, 2 or 7. For example "460071234567890" gives "07", which is 7, so true; "46001..." gives
   * 1, so false; a non-numeric pair gives false.
   */
  public static boolean isChinaMobile(String realImsi) {
    if (realImsi == null) return false;
    if (realImsi.length() < 10) return false;
    String mcc = realImsi.substring(0, 3);
    String mnc = realImsi.substring(3, 5);
    if (!mcc.equals("460")) return false;
    try {
      int nmnc = Integer.parseInt(mnc);
      if (nmnc != 0 && nmnc != 2 && nmnc != 7) return false;
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Clears uuid when realImsi is non-null and orgImsi is empty or different, which forces
   * registration; a null realImsi leaves uuid as it is. The device ID is stored in every case.
   */
  public static boolean needRegDevice(String realImsi,String orgImsi, String dviceId) {
    Logger.i("EveUserInfo", "bNeedRegDevice,imsi=" + realImsi + ",DeviceId=" + dviceId + " orgImsi = " + orgImsi);

    if(realImsi != null  ) {
      if(TextUtils.isEmpty(orgImsi) || realImsi.compareTo(orgImsi) != 0) {
        uuid = null;
      }
    }
    deviceId = dviceId;
    if (uuid == null) {
      Logger.i("EveUserInfo", "bNeedRegDevice,return=true,mUUID=null");
      return true;
    }
    // 幫定信息已經存在，檢查最後一次注冊時間，超過１天則重新注冊

    Calendar cl = Calendar.getInstance();
    cl.setTime(regSysTime);
    // Hours by integer division, truncated toward zero: 24 h 59 min gives 24 and no
    // re-registration, 25 h gives true. A clock set back 30 minutes before regSysTime gives 0, so
    // only a full hour or more back returns true.
    long hMinus = (System.currentTimeMillis() - cl.getTimeInMillis()) / 1000 / 60 / 60;
    if (hMinus > 24 || hMinus < 0) {
      Logger.i("EveUserInfo", "bNeedRegDevice,return=true,hMinus > 24 ,hMinus = " + hMinus);
      return true;
    }

    // 幫定信息已經存在，且注冊時間未過期，則不需要重新注冊
    Logger.i("EveUserInfo", "bNeedRegDevice,return is false");
    return false;
  }

  /**
   * parseCarrierType can return -1 again, so while the type stays unknown every call parses the
   * IMSI anew.
   */
  public static int getCarrierType(){
    if (carrierType == -1) {
      initCarrierType();
    }
    return carrierType;
  }

  /**
   * Uses the same prefix checks as isChinaMobile: 0, 2 or 7 give 1, 1 gives 2, 3 gives 3, and
   * anything else gives -1. It also sets carrierType to -1 as a side effect, and initCarrierType
   * then assigns the returned value.
   */
  private static int parseCarrierType(String imsi) {
    Logger.d("EveUserInfo", "getCarrierType imsi:" + imsi);
    carrierType = -1;
    if (imsi != null && imsi.length() >= 10) {
      String mcc = imsi.substring(0, 3);
      String mnc = imsi.substring(3, 5);
      if (mcc.equals("460")) {
        Logger.d("EveUserInfo", "getCarrierType mcc:" + mcc + " mnc:" + mnc);
        try {
          int lmnc = Integer.parseInt(mnc);
          if (lmnc == 0 || lmnc == 2 || lmnc == 7)
            return 1;
          else if (lmnc == 1)
            return 2;
          else if (lmnc == 3)
            return 3;

        } catch (Exception e) {
        }
      }
    }
    return -1;
  }

  /**
   * Uses the "phone_msim" service by reflection, trying an int parameter and then Integer. If the
   * service is absent or neither method exists, control reaches the standard manager at the end:
   * slot 0 gets getSubscriberId and other slots get "". Invocation failures return the standard ID
   * for slot 0 and fall through to "" for other slots.
   */
  private static String getMsimSubscriberId(int slotid) {
    String imsi = "";
    Object common = RingExpertManager.getApplication().getSystemService("phone_msim");
    if (common != null) {
      try {
        try {
          Method me = common.getClass().getDeclaredMethod("getSubscriberId", new Class[]{Integer.TYPE});
          me.setAccessible(true);
          return (String) me.invoke(common, new Object[]{Integer.valueOf(slotid)});
        } catch (NoSuchMethodException nse) {
          try {
            Method me = common.getClass().getDeclaredMethod("getSubscriberId", new Class[]{Integer.class});
            me.setAccessible(true);
            return (String) me.invoke(common, new Object[]{Integer.valueOf(slotid)});
          } catch (NoSuchMethodException nse2) {
            if (debug) {
              nse2.printStackTrace();
            }
          }
        }
      } catch (IllegalArgumentException e) {
        if (debug) {
          e.printStackTrace();
        }
        TelephonyManager tm = (TelephonyManager) RingExpertManager.getApplication().getSystemService("phone");
        if (slotid == 0) {
          return tm.getSubscriberId();
        }
      } catch (IllegalAccessException e) {
        if (debug) {
          e.printStackTrace();
        }
        TelephonyManager tm = (TelephonyManager) RingExpertManager.getApplication().getSystemService("phone");
        if (slotid == 0) {
          return tm.getSubscriberId();
        }
      } catch (InvocationTargetException e) {
        if (debug) {
          e.printStackTrace();
        }
        TelephonyManager tm = (TelephonyManager) RingExpertManager.getApplication().getSystemService("phone");
        if (slotid == 0) {
          return tm.getSubscriberId();
        }
      }
    }

    TelephonyManager tm = (TelephonyManager) RingExpertManager.getApplication().getSystemService("phone");
    if (slotid == 0) {
      imsi = tm.getSubscriberId();
    }
    return imsi;
  }

  /**
   * Chooses the API family by which classes load: Gemini first, then MSim, then a hidden
   * getSubscriberId(int) on TelephonyManager. A null result or failure from that hidden method
   * ends in the standard call for slot 0 and "" for other slots.
   */
  private static String getSubscriberIdForSlot(int slotid) {
    String subscriberId = "";
    try {
      Class.forName("android.telephony.gemini.GeminiSmsManager");
      subscriberId = getGeminiSubscriberId(slotid);
    } catch (ClassNotFoundException e) {
      Logger.d("EveUserInfo", "getSubscriberId ClassNotFoundException e = " + e.getLocalizedMessage());
      try {
        Class.forName("android.telephony.MSimSmsManager");
        Class.forName("android.telephony.MSimTelephonyManager");
        subscriberId = getMsimSubscriberId(slotid);

      } catch (ClassNotFoundException e1) {
        Logger.d("EveUserInfo", "getSubscriberId ClassNotFoundException e1 = " + e1.getLocalizedMessage());
        TelephonyManager tmgr = (TelephonyManager) RingExpertManager.getApplication().getSystemService("phone");

        // try OEM
        try {
          Method method = TelephonyManager.class.getDeclaredMethod("getSubscriberId", new Class[]{Integer.TYPE});
          method.setAccessible(true);

          subscriberId = (String) method.invoke(tmgr, new Object[]{Integer.valueOf(slotid)});
          if (subscriberId != null) {
            return subscriberId;
          }
        } catch (NoSuchMethodException e11) {
          Logger.d("EveUserInfo", "getSubscriberId NoSuchMethodException e = " + e11.getLocalizedMessage());
        } catch (IllegalArgumentException e11) {
          Logger.d("EveUserInfo", "getSubscriberId IllegalArgumentException e = " + e11.getLocalizedMessage());
        } catch (IllegalAccessException e11) {
          Logger.d("EveUserInfo", "getSubscriberId IllegalAccessException e = " + e11.getLocalizedMessage());
        } catch (InvocationTargetException e11) {
          Logger.d("EveUserInfo", "getSubscriberId InvocationTargetException e = " + e11.getLocalizedMessage());
        }

        if (slotid == 0) {
          subscriberId = tmgr.getSubscriberId();
        } else {
          subscriberId = "";
        }
      }
    }
    return subscriberId;
  }

  /**
   * Forces type 1 until initCarrierType runs again through loadUserInfo.
   */
  public static void setCarrierCm() {
    EveUserInfo.carrierType = 1;
  }

  public static int getSimCount() {
    return simCount;
  }

  /**
   * Same lookup and fallback pattern as getGeminiSubscriberId, but for the SIM serial; the results
   * are matched against icc_id in loadMtkSimColors.
   */
  private static String getGeminiSimSerial(int simid) {
    TelephonyManager tmgr = (TelephonyManager) RingExpertManager.getApplication().getSystemService("phone");
    String subscriberId = "";
    try {
      Method method;
      try {
        method = TelephonyManager.class.getDeclaredMethod("getSimSerialNumberGemini", new Class[]{Integer.TYPE});
      } catch (NoSuchMethodException e) {
        method = TelephonyManager.class.getDeclaredMethod("getSimSerialNumberGemini", new Class[]{Integer.class});
      }
      method.setAccessible(true);
      subscriberId = (String) method.invoke(tmgr, new Object[]{Integer.valueOf(simid)});
    } catch (NoSuchMethodException nse) {
      if (debug) {
        nse.printStackTrace();
      }
      if (simid == 0) {
        subscriberId = tmgr.getSimSerialNumber();
      }
    } catch (IllegalArgumentException e) {
      if (debug) {
        e.printStackTrace();
      }
      if (simid == 0) {
        subscriberId = tmgr.getSimSerialNumber();
      }
    } catch (IllegalAccessException e) {
      if (debug) {
        e.printStackTrace();
      }
      if (simid == 0) {
        subscriberId = tmgr.getSimSerialNumber();
      }
    } catch (InvocationTargetException e) {
      if (debug) {
        e.printStackTrace();
      }
      if (simid == 0) {
        subscriberId = tmgr.getSimSerialNumber();
      }
    }

    return subscriberId;
  }

  /**
   * Recomputes the counters and default slot from scratch on each call.
   */
  public static void initPhoneInfo() {
    // Init phone info.
    imsi0 = getSubscriberIdForSlot(0);
    imsi1 = getSubscriberIdForSlot(1);
    // When both slots report the same IMSI, slot 0 is blanked so the SIM counts once, as slot 1.
    // For example, two equal IDs give simCount 1, insertedSim 1 and, unless it passes
    // isChinaMobile first, defaultSim 1.
    if (imsi1 != null && imsi1.equals(imsi0)) {
      imsi0 = "";
    }
    simCount = 0;
    cmSimCount = 0;
    cmSimIndex = -1;
    insertedSim = -1;
    if (!TextUtils.isEmpty(imsi0)) {
      simCount++;
      if (isChinaMobile(imsi0)) {
        cmSimCount++;
        cmSimIndex = 0;
      }
      insertedSim = 0;

    }
    if (!TextUtils.isEmpty(imsi1)) {
      simCount++;
      if (isChinaMobile(imsi1)) {
        cmSimCount++;
        if (cmSimIndex == -1) {
          cmSimIndex = 1;
        }
      }
      insertedSim = 1;
    }
    // Order of preference: the first SIM passing isChinaMobile, then slot 0 when both are present,
    // then the only inserted slot. If no slot has an IMSI, insertedSim is -1 and getImsi returns "".
    if (cmSimIndex != -1) {
      defaultSim = cmSimIndex;
    } else if (simCount == 2) {
      defaultSim = 0;
    } else {
      defaultSim = insertedSim;
    }
    if (EveUserInfo.simReinit) {
      MediaStoreHelper.reset();
      MediaStoreHelper.clear();
    }
    // Loading and refreshing happen on every call; reset and clear happen only when simReinit is
    // set.
    MediaStoreHelper.load();
    MediaStoreHelper.refresh();
    Logger.d("EveUserInfo", "initPhoneInfo mImsi0=" + imsi0 + " mImsi1=" + imsi1
      + " mInsertSim=" + insertedSim + " mSimCount=" + simCount + " mDefaultSim=" + defaultSim
      + " mDefaultCmSim=" + cmSimIndex + " mCmSimCount=" + cmSimCount);

    // COLOR
    iccId0 = getGeminiSimSerial(0);
    iccId1 = getGeminiSimSerial(1);

    // Colors are attempted only when at least one slot reports a non-empty serial.
    if ((iccId0 != null && iccId0.length() > 0) || (iccId1 != null && iccId1.length() > 0)) {
      try {
        // Reads the drawable ids by reflection; if any step fails, ids already added stay, and
        // loadMtkSimColors runs only when the list is non-empty.
        Class<?> cmp = Class.forName("com.mediatek.internal.R$drawable");
        Object r = cmp.newInstance();
        int cid = (Integer) cmp.getDeclaredField("sim_background_blue").get(r);
        EveUserInfo.simColors.add(Integer.valueOf(cid));
        cid = (Integer) cmp.getDeclaredField("sim_background_orange").get(r);
        EveUserInfo.simColors.add(Integer.valueOf(cid));
        cid = (Integer) cmp.getDeclaredField("sim_background_green").get(r);
        EveUserInfo.simColors.add(Integer.valueOf(cid));
        cid = (Integer) cmp.getDeclaredField("sim_background_purple").get(r);
        EveUserInfo.simColors.add(Integer.valueOf(cid));
      } catch (ClassNotFoundException e) {
        if (EveUserInfo.debug) {
          e.printStackTrace();
        }
      } catch (Exception e) {
        if (EveUserInfo.debug) {
          e.printStackTrace();
        }
      }

      if(simColors.size() > 0){
        loadMtkSimColors();
      }
    }
  }

  /**
   * May return null when a slot lookup returned null, and returns "" when defaultSim is neither 0
   * nor 1, such as -1 with no SIM.
   */
  public static String getImsi() {
    if (defaultSim == 0) {
      return imsi0;
    } else if (defaultSim == 1) {
      return imsi1;
    }
    return "";
  }

  /**
   * Calls getLine1Number directly, whose value depends on what the SIM provides and can be null or
   * empty.
   */
  public static String getPhoneNumber() {
    TelephonyManager tm = (TelephonyManager) RingExpertManager.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getLine1Number();
  }

  /**
   * Gives whole minutes, truncated, of server time minus device time. For example, server 10:03:30
   * and device 10:00:00 give 210000 ms, which is 3 minutes. Both dates must be non-null.
   */
  private static void computeTimeDiff() {
    Calendar c = Calendar.getInstance();
    c.setTime(EveUserInfo.regSysTime);
    long sysTime = c.getTimeInMillis();
    c.setTime(EveUserInfo.regNetTime);
    long netTime = c.getTimeInMillis();
    timeDiff = (int) ((netTime - sysTime) / 1000 / 60);
    Logger.i("EveUserInfo", "timeDiff is " + timeDiff);
  }

  private static void initCarrierType() {
    carrierType = EveUserInfo.parseCarrierType(EveUserInfo.getImsi());
  }

  /**
   * A row whose icc_id equals iccId0 or iccId1 sets that slot's display name and, if its color
   * value indexes into simColors, its color. getColumnIndexOrThrow throws when a column is absent,
   * and the finally block closes the cursor on every path.
   */
  private static void loadMtkSimColors() {

    Cursor sc = RingExpertManager.getApplication().getContentResolver().query(simInfoUri, null, null, null, null);

    Logger.i("EveUserInfo", "getMTKSimColor mICC_ID0 = " + iccId0 + " mICC_ID1 = " + iccId1);

    try {
      if (sc != null) {
        while (sc.moveToNext()) {
          int cl = sc.getInt(sc.getColumnIndexOrThrow("color"));
          String icc = sc.getString(sc.getColumnIndexOrThrow("icc_id"));
          String nm = sc.getString(sc.getColumnIndexOrThrow("display_name"));
          if (icc != null && icc.equals(iccId0)) {
            if (cl >= 0 && cl < simColors.size()) {
              simColor0 = simColors.get(cl);
            }
            displayName0 = nm;
          }
          if (icc != null && icc.equals(iccId1)) {
            if (cl >= 0 && cl < simColors.size()) {
              simColor1 = simColors.get(cl);
            }
            displayName1 = nm;
          }
          // Both colors start at 0, so with only one matching SIM the scan reads every row, and a
          // later row with the same icc_id overwrites the earlier values.
          if (simColor0 != 0 && simColor1 != 0) {
            break;
          }
        }
      }
    } finally {
      if (sc != null) {
        sc.close();
      }
    }
  }
}
