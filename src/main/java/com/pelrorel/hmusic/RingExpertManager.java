/*
 * Keeps app-wide ring and theme state in static fields plus one instance made by setup, which has
 * to run first because most helpers read application or instance. setup merges channel.xml, the
 * excode metadata and customer.xml into static settings, loads rings from RingDatabase, sizes the
 * bitmap cache, registers the media receiver and starts StartupTask; exit tears these down.
 * initCmm, PrivacyServiceConnection and reportEvent share the cmm flags and privacyService, and
 * scanLocalRings rewrites the stored ring list from the media store.
 */
package com.pelrorel.hmusic;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.cmsc.cmmusic.init.InitCmmInterface;
import com.pelrorel.hmusic.api.ApiConfig;
import com.pelrorel.hmusic.api.EveUserInfo;
import com.pelrorel.hmusic.data.RingDatabase;
import com.pelrorel.hmusic.data.RingStore;
import com.pelrorel.hmusic.media.RingWrapper;
import com.pelrorel.hmusic.media.Theme;
import com.pelrorel.hmusic.ringbox.RingboxManager;
import com.pelrorel.hmusic.service.EveDownloadService;
import com.pelrorel.hmusic.service.MediaPlaybackService;
import com.pelrorel.hmusic.song.SongManager;
import com.pelrorel.hmusic.util.BitmapCache;
import com.pelrorel.hmusic.util.CacheUtil;
import com.pelrorel.hmusic.util.Logger;
import com.pelrorel.hmusic.util.MediaStoreHelper;
import com.pelrorel.hmusic.util.PreferenceHelper;
import com.pelrorel.hmusic.util.ServiceToken;
import com.pelrorel.hmusic.util.download.Downloader;
import com.pelrorel.privacyservice.IPrivacyService;

import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public final class RingExpertManager {
	public static boolean bSupportCMM() {
		return cmmSupported;
	}

	/**
	 * Before cutoffDate passes, this returns the current time and stores nothing. After that, the
	 * first call stores its own time T under pref_first_init_time, a key
	 * KaolaMusicApplication.onCreate may already have filled, and every later call returns T.
	 */
	public static long getFirstInitTime() {
		long l = System.currentTimeMillis();
		if (l > cutoffDate.getTimeInMillis()) {
			PreferenceHelper preferencehelper = new PreferenceHelper(
					application);
			long l1 = preferencehelper.getLong("pref_first_init_time", 0L);
			if (l1 == 0L)
				preferencehelper.putLong("pref_first_init_time", l).commit();
			else
				l = l1;
		}
		return l;
	}

	/**
	 * A null app sets only fullMode and application and creates no instance. The full flag decides
	 * whether the media store is bound and the ring load is started at the end.
	 */
	public static void setup(Application app, boolean full) {
		boolean debugOn = false;
		Logger.info(TAG, "init");
		fullMode = full;
		application = app;

		if (app == null) {
			return;
		}
		instance = new RingExpertManager();
		instance.repository = new RingDatabase(application);
		instance.ringList = instance.repository.loadRings();
		channel = null;
		AssetManager assetmanager = application.getAssets();
		// channel.xml is optional: a missing asset or a parse error is only logged, and channel
		// stays null for the later sources.
		try {
			InputStream channelStream = assetmanager.open("channel.xml");
			Element element = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(channelStream)
					.getDocumentElement();
			channelStream.close();
			channel = CacheUtil.getChildValue(element, "channel", null);
		} catch (Exception e) {
			Logger.info(TAG, (new StringBuilder()).append("parse channel.xml failed,").append(e.getLocalizedMessage()).toString());
		}
		// PackageManager.GET_META_DATA is needed, as without it metaData is not filled. The excode
		// value, minus its first 7 characters, replaces the channel from channel.xml. A missing
		// key, or a value shorter than 7 characters, throws here and keeps the earlier channel.
		try {
				channel = application.getPackageManager()
						.getApplicationInfo(application.getPackageName(),
								PackageManager.GET_META_DATA).metaData.getString("excode").substring(7);
		} catch (Exception e) {
			Logger.info(TAG, (new StringBuilder()).append("parse channel.xml failed,").append(e.getLocalizedMessage()).toString());
		}
		
		// customer.xml fields are read in order. If one step throws, for example parseInt on a
		// non-numeric showinlauncher, every field after it keeps its earlier value, so noPush,
		// showCrbtInLauncher and freeMode stay as they were.
		try {
			InputStream customerStream = assetmanager.open("customer.xml");
			Element customer = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(customerStream)
					.getDocumentElement();
			customerStream.close();
			// customer.xml supplies the channel only when neither channel.xml nor the excode
			// metadata produced one.
			if (channel == null)
				channel = CacheUtil.getChildValue(customer, "channel", "ACMESOFT");
			platform = CacheUtil.getChildValue(customer, "platform", "android");
			theme = CacheUtil.getChildValue(customer, "theme", "light");
			showRecommend = Boolean.parseBoolean(CacheUtil.getChildValue(customer,
					"showrecommand", "true"));
			String debugValue = CacheUtil.getChildValue(customer, "debug", "true");
			// debugOn is set when the customer debug value is "true", the static debug is still
			// true and this is not full mode, or else when full mode runs with allowDebugOverride.
			// With the field defaults, setup(app, false) copies the customer value and setup(app,
			// true) always ends with debug true.
			if (debugValue != null && debugValue.equalsIgnoreCase("true") && debug
					&& !fullMode)
				debugOn = true;
			else
				debugOn = false;
			if (fullMode && allowDebugOverride)
				debugOn = true;
			debug = debugOn;
			// On success this replaces the field default of 14; if customer.xml never gets this
			// far, 14 stays.
			showInLauncher = Integer.parseInt(CacheUtil.getChildValue(customer,
					"showinlauncher", "0"));
			noPush = Boolean.parseBoolean(CacheUtil.getChildValue(customer, "nopush",
					"false"));
			showCrbtInLauncher = Boolean.parseBoolean(CacheUtil.getChildValue(customer,
					"showcrbtinlauncher", "true"));
			freeMode = Boolean.parseBoolean(CacheUtil.getChildValue(customer, "freemode",
					"false"));
			if (debug)
				Logger.info(TAG, (new StringBuilder()).append("showinlauncher:").append(showInLauncher).append(" nopush:").append(noPush).append(" showcrbtinlauncher:").append(showCrbtInLauncher).toString());
		} catch (Exception e) {
			Logger.info(
					TAG,
					(new StringBuilder())
							.append("parse customer.xml failed,")
							.append(e.getLocalizedMessage())
							.toString());
		}
		// These fallbacks also cover a failed or partial customer.xml read, so platform, channel
		// and theme are non-null from here on.
		if (platform == null)
			platform = "android";

		if (channel == null)
			channel = "ACMESOFT";
		if (theme == null)
			theme = "light";
		Logger.info(TAG, (new StringBuilder()).append("channel=").append(channel)
				.toString());
		ApiConfig.init(application);
		EveUserInfo.loadUserInfo(application);
		ActivityManager activitymanager = (ActivityManager) application
				.getSystemService("activity");
		// getMemoryClass is in megabytes, so i is the per-app heap limit in bytes and the cache
		// gets an eighth of it. A memory class of 64 gives 67108864 bytes and a cache size of
		// 8388608.
		int i = 0x100000 * activitymanager.getMemoryClass();
		instance.bitmapCache = new BitmapCache(i / 8);
		WindowManager windowmanager = (WindowManager) application.getSystemService("window");
		if (windowmanager != null) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			windowmanager.getDefaultDisplay().getMetrics(displaymetrics);
			screenHeight = displaymetrics.heightPixels;
			screenWidth = displaymetrics.widthPixels;
		}
		extraFlagY = false;
		isMx2 = Build.DEVICE.equalsIgnoreCase("mx2");
		// Free mode clears the cmm flags and showCailingButton here, and initCmm clears them again
		// in the same mode.
		if (freeMode) {
			cmmSupported = false;
			cmmDeferred = false;
			showCailingButton = false;
		}
		// Media broadcasts carry file: URIs, so this filter declares the file scheme. A filter
		// with a data scheme does not match intents that have no data, which is why the
		// connectivity and theme download actions get a second filter.
		android.content.IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.intent.action.MEDIA_MOUNTED");
		intentfilter.addAction("android.intent.action.MEDIA_REMOVED");
		intentfilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		intentfilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
		intentfilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
		intentfilter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
		intentfilter.addAction("android.intent.action.MEDIA_EJECT");
		intentfilter.addDataScheme("file");

		application.registerReceiver(instance.mediaReceiver, intentfilter);
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		actionFilter.addAction("download_theme_finished");
		application.registerReceiver(instance.mediaReceiver, actionFilter);
		(new StartupTask(instance, (byte) 0)).execute(new Void[0]);
		// Only full mode binds the media store and starts the ring load, which matches exit
		// stopping and unbinding it only in full mode.
		if (fullMode) {
			mediaStore = MediaStoreHelper.bindToService(application);
			instance.startMediaLoad();
		}
	}

	/**
	 * A cachedThemeRes of -1 means unresolved. "dark" and "light" map straight to their styles,
	 * and "system" checks the settings app's theme. Any other theme value returns -1 and repeats
	 * the lookup on each call.
	 */
	public int getThemeRes() {
		if (cachedThemeRes == -1)
			if ("dark".equalsIgnoreCase(theme))
				cachedThemeRes = styleRes("BlackTheme.NoTitleBar");
			else if ("light".equalsIgnoreCase(theme))
				cachedThemeRes = styleRes("LightTheme.NoTitleBar");
			else if ("system".equalsIgnoreCase(theme)) {
				PackageManager packagemanager = application
						.getPackageManager();
				try {
					ApplicationInfo applicationinfo = packagemanager
							.getApplicationInfo("com.android.settings", 0);
					Logger.debug("theme", (new StringBuilder()).append("theme:")
							.append(applicationinfo.theme).toString());
					// Only these three framework light themes count as light. Any other theme, or
					// a NameNotFoundException for the settings package, reaches the finally block
					// with -1 and gets the dark style.
					if (applicationinfo.theme == android.R.style.Theme_Light
							|| applicationinfo.theme == android.R.style.Theme_Holo_Light
							|| applicationinfo.theme == android.R.style.Theme_DeviceDefault_Light) {
						cachedThemeRes = styleRes("LightTheme.NoTitleBar");
					}
				} catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
					namenotfoundexception.printStackTrace();
				} finally {
					// fall back to the dark theme when the system theme is not a light one
					if (cachedThemeRes == -1)
						cachedThemeRes = styleRes("BlackTheme.NoTitleBar");
				}
			}
		return cachedThemeRes;
	}

	public void endRefresh() {
		refreshing = false;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Local notifications are held back while customer.xml sets nopush.
	 */
	public boolean isDisabled() {
		return noPush;
	}

	public void beginRefresh() {
		refreshing = true;
	}

	public static RingExpertManager getInstance() {
		return instance;
	}

	public ArrayList getRingList() {
		return ringList;
	}

	/**
	 * Multiplies by the screen density, so 16 dp at density 2.0 gives 32 px. px2dp divides by the
	 * same factor, turning 32 px back into 16 dp.
	 */
	public static float dp2px(float dp) {
		float density = application.getResources().getDisplayMetrics().density;
		return dp * density;
	}

	public static float px2dp(float px) {
		DisplayMetrics displaymetrics = application.getResources()
				.getDisplayMetrics();
		return px / displaymetrics.density;
	}

	/**
	 * Each name-to-id helper calls getIdentifier with the app's own package and a resource type,
	 * and gets 0 when no resource of that type and name exists.
	 */
	public static int attrRes(String s) {
		return application.getResources().getIdentifier(s, "attr",
				application.getPackageName());
	}

	public static int colorRes(String s) {
		return application.getResources().getIdentifier(s, "color",
				application.getPackageName());
	}

	public static int dimenRes(String s) {
		return application.getResources().getIdentifier(s, "dimen",
				application.getPackageName());
	}

	/**
	 * The Context overloads resolve against that context's package. The single-argument forms pass
	 * application, so setup must have run before they are called.
	 */
	public static int drawableRes(Context context, String s) {
		return context.getResources().getIdentifier(s, "drawable",
				context.getPackageName());
	}

	public static int drawableRes(String s) {
		return drawableRes(application, s);
	}

	/**
	 * Uses instance and application directly, so setup with a non-null Application must have run
	 * first.
	 */
	public static void exit() {
		if (songManager != null)
			songManager.release();
		if (ringboxManager != null)
			ringboxManager.release();
		if (fullMode)
			try {
				if (MediaStoreHelper.service != null)
					MediaStoreHelper.service.stop();
				MediaStoreHelper.unbindFromService(mediaStore);
			} catch (Exception e) {
				if (debug)
					e.printStackTrace();
			}
		application.unregisterReceiver(instance.mediaReceiver);
		instance.bitmapCache.clear();
		application.stopService(new Intent(application,
				MediaPlaybackService.class));
		application.stopService(new Intent(application,
				EveDownloadService.class));
		// privacyService is null before any connection and after a disconnect, and then no unbind
		// is attempted.
		if (privacyConnection != null && privacyService != null)
			application.unbindService(privacyConnection);
		Intent intent = new Intent();
		intent.setAction("com.pelrorel.hmusic.ExitApp");
		application.sendBroadcast(intent);
	}

	public RingDatabase getRepository() {
		return repository;
	}

	/**
	 * Created on first use and kept on the instance, so every later call returns the same
	 * Downloader.
	 */
	public Downloader getDownloader() {
		if (downloadManager == null)
			downloadManager = new DefaultDownloader(this);
		return downloadManager;
	}

	public RingboxManager getRingManager() {
		if (ringboxManager == null)
			ringboxManager = new RingboxManager(this);
		return ringboxManager;
	}

	/**
	 * Loads the app's generated R$styleable class by name through reflection and reads the named
	 * static int field. A missing class or field, or any other failure, prints the trace and
	 * returns 0.
	 */
	public static int getStyleableInt(String s) {
		int value;
		try {
			Class styleable = Class.forName((new StringBuilder())
					.append(application.getPackageName()).append(".R$styleable")
					.toString());
			value = ((Integer) styleable.getField(s).get(styleable)).intValue();
		} catch (Exception e) {
			e.printStackTrace();
			value = 0;
		}
		return value;
	}

	public static Application getApplication() {
		return application;
	}

	public static String getPendingValue() {
		return pendingValue;
	}

	public static Uri getPendingUri() {
		return pendingUri;
	}

	public static Collator getCollator() {
		return collator;
	}

	public static int idRes(Context context, String s) {
		return context.getResources().getIdentifier(s, "id",
				context.getPackageName());
	}

	public static int idResource(String s) {
		return idRes(application, s);
	}

	public static void init(Application app) {
		setup(app, true);
	}

	/**
	 * themeBusy is true only while CacheUtil.reloadThemes runs on themeList, and the list update
	 * broadcast goes out after it is cleared.
	 */
	public void refreshThemes() {
		themeBusy = true;
		CacheUtil.reloadThemes(themeList);
		themeBusy = false;
		Intent intent = new Intent();
		intent.setAction("com.pelrorel.hmusic.theme.listupdate");
		application.sendBroadcast(intent);
	}

	public static int interpolatorRes(String s) {
		return application.getResources().getIdentifier(s, "interpolator",
				application.getPackageName());
	}

	public static int[] getStyleableArray(String s) {
		int array[];
		try {
			Class styleable = Class.forName((new StringBuilder())
					.append(application.getPackageName()).append(".R$styleable")
					.toString());
			array = (int[]) styleable.getField(s).get(styleable);
		} catch (Exception e) {
			e.printStackTrace();
			array = null;
		}
		return array;
	}

	/**
	 * An empty id returns null without touching themeBusy. Otherwise themeBusy is cleared on both
	 * the failure and the success path, and success appends the theme to themeList and broadcasts
	 * the list update.
	 */
	public Theme applyTheme(String themeId) {
		Theme loaded;
		if (CacheUtil.isEmpty(themeId))
			return null;
		themeBusy = true;
		loaded = CacheUtil.loadTheme(themeId);
		if (loaded == null) {
			Logger.debug(TAG, "UpdateThemeQueueTask error");
			themeBusy = false;
			return null;
		}
		Logger.debug(TAG, (new StringBuilder())
				.append("UpdateThemeQueueTask newTheme = ").append(themeId)
				.append(" song = ").append(loaded.song.title).append(" notify = ")
				.append(loaded.notify.title).append(" alarm = ").append(loaded.alarm.title)
				.toString());
		themeList.add(loaded);
		Intent intent = new Intent();
		intent.setAction("com.pelrorel.hmusic.theme.listupdate");
		application.sendBroadcast(intent);
		themeBusy = false;
		return loaded;
	}

	/**
	 * Linear search that returns the first theme whose non-null id equals id; a null id or no
	 * match gives null.
	 */
	public Theme findTheme(String id) {
		if (themeList != null) {
			for (Iterator iterator = themeList.iterator(); iterator.hasNext();) {
				Theme candidate = (Theme) iterator.next();
				if (candidate.id != null && candidate.id.equals(id))
					return candidate;
			}
		}
		return null;
	}

	/**
	 * Starts LoadRingsTask only while scanDone is false; scanLocalRings sets scanDone once a scan
	 * finds at least one ring.
	 */
	public void startMediaLoad() {
		if (!scanDone)
			(new LoadRingsTask(this, (byte) 0)).execute(new Void[0]);
	}

	public static BitmapCache getBitmapCache() {
		return instance.bitmapCache;
	}

	/**
	 * Uses the path as the cache key. A miss decodes the file and caches the bitmap, but a failed
	 * decode is not cached, so the next call reads the file again.
	 */
	public static Bitmap loadBitmap(String s) {
		Bitmap bitmap;
		if (s == null) {
			bitmap = null;
		} else {
			BitmapCache cache = instance.bitmapCache;
			bitmap = (Bitmap) cache.get(s);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile(s);
				if (bitmap != null)
					cache.put(s, bitmap);
			}
		}
		return bitmap;
	}

	public static int layoutRes(String s) {
		return layoutRes(application, s);
	}

	public static int layoutRes(Context context, String s) {
		return context.getResources().getIdentifier(s, "layout",
				context.getPackageName());
	}

	public static int menuRes(String s) {
		return application.getResources().getIdentifier(s, "menu",
				application.getPackageName());
	}

	/**
	 * Picks the holo background that matches the current theme style. When the theme id matches
	 * neither style, for example -1, the view's background is left unchanged.
	 */
	public static void setBackgroundColor(Context context, View view) {
		int i = instance.getThemeRes();
		if (i == styleRes(application, "BlackTheme.NoTitleBar"))
			view.setBackgroundResource(drawableRes(application,
					"background_holo_dark"));
		else if (i == styleRes(application, "LightTheme.NoTitleBar"))
			view.setBackgroundResource(drawableRes(application,
					"background_holo_light"));
	}

	public static int animRes(String s) {
		return application.getResources().getIdentifier(s, "anim",
				application.getPackageName());
	}

	public static String getVersionName() {
		String version = "0.0.0";
		PackageManager pm = application.getPackageManager();
		
		try {
			PackageInfo info = pm.getPackageInfo(application.getPackageName(), 0);
			version = info.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
			namenotfoundexception.printStackTrace();
		}
		return version;
	}

	public static int stringRes(Context context, String s) {
		return context.getResources().getIdentifier(s, "string",
				context.getPackageName());
	}

	public static int stringRes(String s) {
		return stringRes(application, s);
	}

	public static int styleRes(Context context, String s) {
		return context.getResources().getIdentifier(s, "style",
				context.getPackageName());
	}

	public static int styleRes(String s) {
		return styleRes(application, s);
	}

	public static boolean initialized = false;
	private static RingExpertManager instance;
	
	public static String TAG = "InitRingExpert";
	/**
	 * Starts true and may be rewritten by setup. When it is on, setup logs the launcher settings
	 * and exit prints media stop errors.
	 */
	public static boolean debug = true;

	public static Uri pendingUri;
	public static String pendingValue;
	private static ServiceToken mediaStore;
	public static SongManager songManager = null;
	public static RingboxManager ringboxManager = null;
	public static boolean fullMode = false;
	public static boolean allowDebugOverride = true;
	public static boolean sdkReady = false;
	public static int screenHeight = 0;
	public static int screenWidth = 0;
	public static boolean extraFlagY = false;
	public static boolean isMx2 = false;
	public static int slotCount = 16;
	public static String platform = null;
	public static String channel = null;
	
	private static String theme = null;
	public static boolean showRecommend = true;
	public static boolean noPush = false;
	public static boolean upgradeShown = false;
	public static int retryCount = 3;
	public static int showInLauncher = 14;
	private static boolean showCrbtInLauncher = false;
	public static boolean scanDone = false;
	public static boolean dirty = true;
	private static Application application;
	/**
	 * Compared with the current time by getFirstInitTime; until it passes, no first init time is
	 * stored.
	 */
	public static GregorianCalendar cutoffDate = new GregorianCalendar(113, 3, 1);
	private HashMap cacheMap;
	private int cachedThemeRes;
	private boolean refreshing;
	public ArrayList themeList;
	/**
	 * Starts true, and refreshThemes and applyTheme with a non-empty id clear it when they finish.
	 */
	public static boolean themeBusy = true;
	ArrayList ringList;
	private RingDatabase repository;
	private BitmapCache bitmapCache;
	private Downloader downloadManager;
	public static boolean initEnabled = true;
	/**
	 * cmmSupported becomes true only when initCmm accepts a cached result or gets code "0".
	 * PrivacyServiceConnection starts InitCmmRunnable only while it is false.
	 */
	public static boolean cmmSupported = false;
	public static boolean cmmInitPending = false;
	public static boolean cmmDeferred = false;
	public static boolean freeMode = false;
	public static boolean extraFlagO = false;
	public static boolean extraFlagQ = false;
	public static boolean extraFlagR = false;
	public static boolean extraFlagS = false;
	public static boolean extraFlagT = false;
	public static boolean extraFlagX = false;
	public static boolean showCailingButton = false;
	private static final Collator collator = Collator.getInstance();
	
	/**
	 * Records one of four outcomes in the cmm flags: free mode disables cmm, no SIM defers it, a
	 * recent matching init is reused, or InitCmmInterface.initCmmEnv runs and its code decides.
	 * Exceptions clear the flags, and a supported result ends with EveUserInfo.setCarrierCm. The
	 * whole method does nothing while initEnabled is false or cmmInitPending is true.
	 */
	public static void initCmm() {
		boolean cached = true;
		if (initEnabled) {
			// Phone info is read again when no SIM is counted yet, so the branches below see the
			// current count.
			if (EveUserInfo.simCount == 0)
				EveUserInfo.initPhoneInfo();
			if (!cmmInitPending) {
				try {
					if (freeMode) {
						cmmInitPending = false;
						cmmSupported = false;
						cmmDeferred = false;
						Logger.warn(TAG, "\u521D\u59CB\u5316CMM\u63A5\u53E3\u6210\u529F");
					} else if(EveUserInfo.simCount == 0){	
						cmmInitPending = false;
						cmmSupported = false;
						cmmDeferred = true;
						showCailingButton = false;
						Logger.warn(TAG,"initCmmInterface there is no sim ,init the interface later");
					}else{						
						PreferenceHelper preferencehelper = new PreferenceHelper(application);
						String storedImsi0 = preferencehelper.getString("pref_cm_imsi_0", "");
						String storedImsi1 = preferencehelper.getString("pref_cm_imsi_1", "");

						long lastInitTime = preferencehelper.getLong("init_time_out", 0L);
						// a recent successful init is reused when the current sim cards match the stored ones
						if(System.currentTimeMillis() - lastInitTime <= 60000L){	
							// cached survives only when the last init is at most 60000 ms old and
							// the cards match the stored IMSIs: imsi0 matching with no imsi1,
							// imsi1 matching with no imsi0, or both matching. An init 30 s ago
							// with imsi0 stored and imsi1 null stays cached, while a different
							// imsi1 clears it.
							boolean imsi0Matches = EveUserInfo.imsi0 != null && (EveUserInfo.imsi0.equals(storedImsi0) || EveUserInfo.imsi0.equals(storedImsi1));
							if(!imsi0Matches || EveUserInfo.imsi1 != null && EveUserInfo.imsi1.length() != 0){
								boolean imsi1Matches = EveUserInfo.imsi1 != null && (EveUserInfo.imsi1.equals(storedImsi0) || EveUserInfo.imsi1.equals(storedImsi1));
								if((!imsi1Matches || EveUserInfo.imsi0 != null && EveUserInfo.imsi0.length() != 0) && (!imsi0Matches || !imsi1Matches))
									cached = false;
							}
						}else {
							cached = false;
						}
						if(cached){
							cmmInitPending = false;
							cmmSupported = true;
							cmmDeferred = false;
							showCailingButton = true;
							Logger.debug(TAG,"initCmmInterface initResult success from PreferenceHelper! ");
						}else{
							String initResult;
							// A null table defers cmm but still sets showCailingButton, unlike the
							// non-zero code branch, which clears every flag.
							Hashtable initTable = InitCmmInterface.initCmmEnv(application);
							if(initTable == null){
								cmmInitPending = false;
								cmmSupported = false;
								cmmDeferred = true;
								showCailingButton = true;
								Logger.debug(TAG,"initCmmInterface initResult failed result is null");
							}else{	
								initResult = (String) initTable.get("code");
								// Code "0" means success. The time and each IMSI that
								// EveUserInfo.isChinaMobile accepts are stored, which lets a call
								// within the next 60000 ms take the cached path.
								if(initResult.equals("0")){							
									cmmInitPending = false;
									cmmSupported = true;
									cmmDeferred = false;
									showCailingButton = true;
									preferencehelper = new PreferenceHelper(application);
									preferencehelper.putLong("init_time_out", System.currentTimeMillis()).commit();
									if(EveUserInfo.isChinaMobile(EveUserInfo.imsi0)){
										preferencehelper.putString("pref_cm_imsi_0", EveUserInfo.imsi0).commit();
									}
									if(EveUserInfo.isChinaMobile(EveUserInfo.imsi1)){
										preferencehelper.putString("pref_cm_imsi_1", EveUserInfo.imsi1).commit();
									}
								}else{
									cmmInitPending = false;
									cmmSupported = false;
									cmmDeferred = false;
									showCailingButton = false;
								}
								Logger.debug(TAG,"initCmmInterface initResult code: " + initResult);
							}
						}
					}
					if (EveUserInfo.simCount == 0)
						cmmSupported = false;
					Logger.warn(TAG, (new StringBuilder()).append("show cailing button:").append(showCailingButton).toString());
				} catch (Exception exception) {
					cmmSupported = false;
					cmmDeferred = false;
					showCailingButton = false;
					Logger.warn(TAG, (new StringBuilder())
							.append("\u521D\u59CB\u5316CMM\u63A5\u53E3\u5931\u8D25,\u5931\u8D25\u539F\u56E0:").append(exception.getLocalizedMessage()).toString());
				}
				if (cmmSupported)
					EveUserInfo.setCarrierCm();
			}
		}
	}

	/**
	 * Forwards to the bound privacy service. When it is not connected, privacyService is null, and
	 * the resulting exception, like any remote failure, is caught and printed.
	 */
	public static void reportEvent(String eventCode, String imsi, int i, int j) {
		try {
			privacyService.report(eventCode, imsi, i, j);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs only while storage is mounted, the repository is not open and scanDone is false. It
	 * replaces the stored rings with the media store rows other than audio/amr and audio/mid, each
	 * filled by fillRingInfo. An empty result still clears the store but leaves scanDone false, so
	 * a later call scans again.
	 */
	public static void scanLocalRings() {
			RingStore repository = instance.getRepository();
			if (CacheUtil.isStorageMounted() && !repository.isOpen() && !scanDone) {
				repository.open();
				ArrayList rawList = MediaStoreHelper.queryRings(application,"mime_type <> \"audio/amr\" AND mime_type <> \"audio/mid\"");
				ArrayList ringList = new ArrayList();
				for(Iterator iterator = rawList.iterator();iterator.hasNext();) {
					RingWrapper libraryRing = (RingWrapper) iterator.next();
					MediaStoreHelper.fillRingInfo(libraryRing);
					ringList.add(libraryRing);
				}
				if (ringList.size()>0) {
					dirty = true;
					scanDone = true;
				}
				repository.clear();
				repository.insert(ringList);
				repository.close();
			}
	}

	public static void setPendingUri(Uri uri) {
		pendingUri = uri;
	}

	public static void setPendingValue(String value) {
		pendingValue = value;
	}

	public static void bindPrivacyService() {
		// Binds to an explicit component in another package; PrivacyServiceConnection fills
		// privacyService when the binding connects.
		Intent intent = new Intent()
				.setComponent(new ComponentName("com.yyg.privacyservice",
						"com.yyg.privacyservice.PrivacyService"));
		// Context.BIND_AUTO_CREATE makes binding start the service when it is not
		// running.
		application.bindService(intent, privacyConnection, Context.BIND_AUTO_CREATE);
	}

	public RingExpertManager() {
		cacheMap = new HashMap();
		cachedThemeRes = -1;
		refreshing = false;
		themeList = new ArrayList();
		mediaReceiver = new MediaStateReceiver(this);
	}
	
	/**
	 * Set by PrivacyServiceConnection on connect and cleared on disconnect; reportEvent and exit
	 * read it.
	 */
	static IPrivacyService privacyService;
	private static ServiceConnection privacyConnection = new PrivacyServiceConnection();
	private final BroadcastReceiver mediaReceiver;

}
