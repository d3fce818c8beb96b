package com.pelrorel.hmusic.util;

import android.os.Environment;
import android.os.StatFs;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.ApiConfig;
import com.pelrorel.hmusic.api.http.HttpCaller;
import com.pelrorel.hmusic.download.DownloadJob;
import com.pelrorel.hmusic.media.RingWrapper;
import com.pelrorel.hmusic.media.Theme;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Files under ApiConfig's directories (rings, full songs, themes, cached images), storage and
 * network checks, and small string helpers.
 */
public final class CacheUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * The text of the first child element called name, or def when there is none.
	 */
	public static String getChildValue(Element element, String name, String def) {
		NodeList nodes = element.getElementsByTagName(name);
		if (nodes.getLength() == 0)
			return def;
		return nodes.item(0).getTextContent().trim();
	}

	/**
	 * The text between the first start and the end after it, or null.
	 */
	public static String extractBetween(String s, String start, String end) {
		int i = s.indexOf(start);
		if (i < 0)
			return null;
		i += start.length();
		int j = s.indexOf(end, i);
		return j < 0 ? null : s.substring(i, j);
	}

	/**
	 * The extension of the last path segment with its dot (".mp3"), "" when it has none.
	 */
	public static String getExtension(String url) {
		int q = url.indexOf('?');
		if (q >= 0)
			url = url.substring(0, q);
		int dot = url.lastIndexOf('.');
		if (dot < 0 || dot < url.lastIndexOf('/'))
			return "";
		return url.substring(dot).toLowerCase();
	}

	public static boolean isNetworkAvailable() {
		return NetworkState.isConnected();
	}

	public static boolean isNetworkConnected() {
		return NetworkState.isConnected();
	}

	public static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean hasSdCard() {
		return isStorageMounted();
	}

	public static boolean isSdCardReady() {
		return isStorageMounted();
	}

	/**
	 * Storage is mounted and the app's directory is there or can be made.
	 */
	public static boolean isCacheAvailable() {
		File root = new File(ApiConfig.ROOT_DIR);
		return isStorageMounted() && (root.isDirectory() || root.mkdirs());
	}

	/**
	 * Free space on external storage in megabytes; 0 when it is not mounted.
	 */
	public static long getAvailableSpace() {
		if (!isStorageMounted())
			return 0;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes() / (1024 * 1024);
	}

	public static boolean isStorageFull() {
		return getAvailableSpace() < 10;
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static long getFileLength(String path) {
		return new File(path).length();
	}

	public static boolean isCached(String path) {
		return path != null && new File(path).length() > 0;
	}

	public static void removeCache(String path) {
		new File(path).delete();
	}

	/**
	 * Deletes everything under dir, keeping dir.
	 */
	public static void clearCache(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				clearCache(f.getPath());
			f.delete();
		}
	}

	private static String fileName(String trackName, String id) {
		return (trackName + "_" + id).replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/**
	 * A downloaded ring (fullSong false) or full song (true) of an entry.
	 */
	public static String buildRingFile(String id, String trackName, String ext, boolean fullSong) {
		return ApiConfig.ROOT_DIR + (fullSong ? "/songs/" : "/rings/") + fileName(trackName, id)
				+ ext;
	}

	public static String buildRingPath(String id, String trackName, String ext) {
		return buildRingFile(id, trackName, ext, false);
	}

	/**
	 * Where an entry's ring is saved: single rings are always .mp3.
	 */
	public static String getRingPath(String id, String trackName) {
		return buildRingPath(id, trackName, ".mp3");
	}

	/**
	 * A ring of a theme, in the theme's directory.
	 */
	public static String getThemeRingFile(String themeId, String ringId, String trackName,
			String ext) {
		return ApiConfig.ROOT_DIR + "/" + themeId + "/" + fileName(trackName, ringId) + ext;
	}

	/**
	 * The theme ring's file on disk under whatever extension its download had, else its .mp3
	 * path.
	 */
	public static String getThemeRingPath(String themeId, String ringId, String trackName) {
		return findRingFile(getThemeRingFile(themeId, ringId, trackName, ""));
	}

	private static String findRingFile(String base) {
		File file = new File(base);
		String name = file.getName();
		File[] files = file.getParentFile().listFiles();
		if (files != null) {
			for (File f : files) {
				String n = f.getName();
				if (n.equals(name) || n.startsWith(name + ".") && !n.endsWith(".tmp"))
					return f.getPath();
			}
		}
		return base + ".mp3";
	}

	/**
	 * Writes a theme's list file: its extra line, then its three ring files.
	 */
	public static void saveThemeList(String dir, ArrayList<String> lines) throws IOException {
		new File(dir).mkdirs();
		Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, "list")), "UTF-8");
		try {
			for (String line : lines)
				out.write(line + "\n");
		} finally {
			out.close();
		}
	}

	/**
	 * Downloads the theme's cover image into its directory; a theme without one has none.
	 */
	public static void saveThemeCover(String dir, String url) {
		if (!isEmpty(url))
			HttpCaller.downloadFile(url, dir + "/cover", false, 8 * 1024, null);
	}

	/**
	 * Reads the theme in ROOT_DIR/id: its list, cover and saved job, and its three rings from the
	 * media store. Null when the list is missing or a ring is not registered.
	 */
	public static Theme loadTheme(String id) {
		File dir = new File(ApiConfig.ROOT_DIR, id);
		ArrayList<String> lines = new ArrayList<String>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(
					new File(dir, "list")), "UTF-8"));
			try {
				for (String line; (line = in.readLine()) != null;)
					lines.add(line);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.warn("CacheUtil", "loadTheme " + id + ": " + e.getLocalizedMessage());
			return null;
		}
		if (lines.size() < 4)
			return null;
		RingWrapper[] rings = new RingWrapper[3];
		for (int i = 0; i < 3; i++) {
			String listed = lines.get(i + 1);
			String ext = getExtension(listed);
			rings[i] = MediaStoreHelper.findByPath(RingExpertManager.getApplication(),
					findRingFile(listed.substring(0, listed.length() - ext.length())));
			if (rings[i] == null)
				return null;
		}
		Theme theme = new Theme();
		theme.id = id;
		theme.desc = "empty".equals(lines.get(0)) ? "" : lines.get(0);
		DownloadJob job = RingExpertManager.getInstance().getRepository().loadJob(id, 1);
		theme.title = job != null && job.title != null ? job.title : id;
		File cover = new File(dir, "cover");
		theme.image = cover.exists() ? cover.getPath() : null;
		theme.song = rings[0];
		theme.notify = rings[1];
		theme.alarm = rings[2];
		return theme;
	}

	/**
	 * Fills list with the themes on disk, in the order of their directory names.
	 */
	public static void reloadThemes(ArrayList list) {
		list.clear();
		File[] dirs = new File(ApiConfig.ROOT_DIR).listFiles();
		if (dirs == null)
			return;
		Arrays.sort(dirs);
		for (File dir : dirs) {
			if (new File(dir, "list").isFile()) {
				Theme theme = loadTheme(dir.getName());
				if (theme != null)
					list.add(theme);
			}
		}
	}
}
