package com.pelrorel.hmusic.api;

import android.content.Context;
import android.os.Environment;

import com.pelrorel.hmusic.RingExpertManager;

import java.io.File;

/**
 * Where the app keeps its files on storage, and the address of the catalogue API (the string
 * resource api_base_url). init runs once from RingExpertManager.setup.
 */
public final class ApiConfig {
	/** cacheState of a song played from the network, and of one played from its cache file. */
	public static final int CACHE_ONLINE = 1;
	public static final int CACHE_OFFLINE = 0;

	public static String ROOT_DIR;
	public static String cacheDir;
	public static String imageDir;
	public static String baseUrl;

	public static void init(Context app) {
		ROOT_DIR = new File(Environment.getExternalStorageDirectory(), "hmusic").getPath();
		cacheDir = ROOT_DIR + "/cache";
		imageDir = ROOT_DIR + "/images";
		baseUrl = app.getString(RingExpertManager.stringRes(app, "api_base_url"));
	}
}
