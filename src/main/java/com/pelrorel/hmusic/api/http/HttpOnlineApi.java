/*
 * Turns each OnlineApi call into one HTTP request under ApiConfig.baseUrl and reads the JSON reply
 * into the caller's objects. Queries build a GET path with URL-encoded parameters and pass it to
 * get. The parsed reply then goes to readList, which fills the result list through addEntries and
 * parseEntry and copies the reply's own entry data. The page field is shared state: each query
 * sets it to the requested page, readList then overwrites it with the page the reply reports, and
 * getPage returns it. Results and device registration go out as JSON bodies through post.
 */
package com.pelrorel.hmusic.api.http;

import android.util.Log;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.ApiConfig;
import com.pelrorel.hmusic.api.CategoryLoader;
import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.api.NotificationEntry;
import com.pelrorel.hmusic.api.OnlineApi;
import com.pelrorel.hmusic.api.EveUserInfo;
import com.pelrorel.hmusic.util.CacheUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The online API over HttpCaller. Requests go to ApiConfig's server address; every reply is a JSON
 * object. Lists come as {"page", "total", "items": [entry...]}, a category's own data as "entry".
 */
public final class HttpOnlineApi implements OnlineApi {

	/**
	 * Entries asked for per page; sent as the size parameter of each list request.
	 */
	public static final int PAGE_SIZE = 10;

	/**
	 * Set to the requested page before each query, then to the reply's "page" value; getPage reads
	 * it.
	 */
	private int page = 1;
	private String keyword;

	/**
	 * URL-encodes a query value as UTF-8, with null sent as an empty value; for example "rock &
	 * roll" becomes "rock+%26+roll".
	 */
	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * GETs path under the API address and parses the reply; null on any failure.
	 */
	private static JSONObject get(String path) {
		// Any exception, whether from the request or from a reply that is not a JSON object, is
		// logged and turned into null, so callers test only for null.
		try {
			String reply = HttpCaller.doGet(ApiConfig.baseUrl + path);
			// A null reply from HttpCaller is passed on as null without parsing.
			return reply == null ? null : new JSONObject(reply);
		} catch (Exception e) {
			Log.e("HttpOnlineApi", "get " + path + " failed, " + e.getMessage());
			return null;
		}
	}

	/**
	 * Works like get, except that the body is sent as JSON text through HttpCaller.doPost.
	 */
	private static JSONObject post(String path, JSONObject body) {
		try {
			String reply = HttpCaller.doPost(ApiConfig.baseUrl + path, body.toString());
			return reply == null ? null : new JSONObject(reply);
		} catch (Exception e) {
			Log.e("HttpOnlineApi", "post " + path + " failed, " + e.getMessage());
			return null;
		}
	}

	/**
	 * Builds an entry from one JSON object. Absent or null keys leave null or 0 through
	 * JsonHelper; the key "image" fills imageUrl and "ringUrl" fills streamUrl.
	 */
	private static EveCategoryEntry parseEntry(JSONObject o) {
		EveCategoryEntry e = new EveCategoryEntry();
		e.setId(JsonHelper.getString(o, "id", null));
		e.setKind(JsonHelper.getInt(o, "kind", 0));
		e.setType(JsonHelper.getString(o, "type", null));
		e.setCode(JsonHelper.getString(o, "code", null));
		e.setKeyword(JsonHelper.getString(o, "keyword", null));
		e.setFlags(JsonHelper.getInt(o, "flags", 0));
		e.setDisabled(o.optBoolean("disabled", false));
		e.title = JsonHelper.getString(o, "title", null);
		e.singer = JsonHelper.getString(o, "singer", null);
		e.desc = JsonHelper.getString(o, "desc", null);
		e.musicId = JsonHelper.getString(o, "musicId", null);
		e.crbtId = JsonHelper.getString(o, "crbtId", null);
		e.imageUrl = JsonHelper.getString(o, "image", null);
		e.streamUrl = JsonHelper.getString(o, "ringUrl", null);
		e.songUrl = JsonHelper.getString(o, "songUrl", null);
		// Only an entry with a ring URL gets a track name and a download key, which is the ring
		// path CacheUtil derives from the category id and title.
		if (e.streamUrl != null) {
			e.trackName = e.title;
			e.downloadKey = CacheUtil.getRingPath(e.categoryId, e.trackName);
		}
		// Nested "rings" and "tabs" arrays are parsed by this same method, so they can nest
		// further.
		addEntries(o.optJSONArray("rings"), e.getRings());
		addEntries(o.optJSONArray("tabs"), e.getTabs());
		return e;
	}

	/**
	 * Appends one parsed entry for each JSON object in items; a null array adds nothing and
	 * non-object elements are skipped.
	 */
	private static void addEntries(JSONArray items, ArrayList results) {
		if (items == null)
			return;
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.optJSONObject(i);
			if (o != null)
				results.add(parseEntry(o));
		}
	}

	/**
	 * Adds the reply's items to results and copies the reply's own entry data into entry.
	 */
	private boolean readList(JSONObject reply, ArrayList results, EveCategoryEntry entry) {
		// A reply without "items" counts as a failure even when it parsed, and results is then
		// left untouched.
		if (reply == null || !reply.has("items"))
			return false;
		// Keeps the requested page when the reply has none; for example, a request for page 3
		// whose reply lacks "page" leaves getPage at 3.
		page = JsonHelper.getInt(reply, "page", page);
		addEntries(reply.optJSONArray("items"), results);
		JSONObject own = reply.optJSONObject("entry");
		// Only the flags, a missing title and the tabs are taken from the reply's entry; the
		// caller's other fields stay as they were.
		if (entry != null && own != null) {
			EveCategoryEntry parsed = parseEntry(own);
			entry.setFlags(parsed.getFlags());
			if (entry.title == null)
				entry.title = parsed.title;
			// Tabs are replaced, not appended, so reloading a category does not duplicate them.
			entry.getTabs().clear();
			entry.getTabs().addAll(parsed.getTabs());
		}
		return true;
	}

	@Override
	public final boolean queryCategory(String type, String parentType, String id, int page,
			ArrayList results, EveCategoryEntry entry) {
		// Set before the request so getPage still reports the requested page when the reply fails.
		this.page = page;
		JSONObject reply = get("category?id=" + encode(id) + "&type=" + encode(type)
				+ "&parentType=" + encode(parentType) + "&page=" + page + "&size=" + PAGE_SIZE);
		return readList(reply, results, entry);
	}

	@Override
	public final boolean queryByCode(String code, int page, ArrayList results, EveCategoryEntry entry) {
		this.page = page;
		JSONObject reply = get("code?code=" + encode(code) + "&page=" + page + "&size=" + PAGE_SIZE);
		return readList(reply, results, entry);
	}

	@Override
	public final boolean search(String keyword, int page, ArrayList results) {
		// The keyword is stored even when the request then fails.
		this.keyword = keyword;
		this.page = page;
		JSONObject reply = get("search?keyword=" + encode(keyword) + "&page=" + page + "&size="
				+ PAGE_SIZE);
		// Search replies carry no entry of their own, so null makes readList skip that step.
		return readList(reply, results, null);
	}

	@Override
	public final void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public final int getPage() {
		return page;
	}

	@Override
	public final boolean loadSongInfo(String musicId, CategoryLoader song) {
		JSONObject reply = get("song?musicId=" + encode(musicId));
		// Fails when there is no reply or no "song" object; a song without "ringUrl" also fails
		// and leaves streamUrl null.
		JSONObject info = reply == null ? null : reply.optJSONObject("song");
		if (info == null)
			return false;
		song.streamUrl = JsonHelper.getString(info, "ringUrl", null);
		return song.streamUrl != null;
	}

	@Override
	public final boolean downloadImage(String url, String file) {
		return HttpCaller.downloadFile(url, file);
	}

	@Override
	public final boolean fill(int type, NotificationEntry entry) {
		// The type goes in as a number; for example, 1 gives notification?type=1.
		JSONObject reply = get("notification?type=" + type);
		JSONObject n = reply == null ? null : reply.optJSONObject("notification");
		if (n == null)
			return false;
		readNotification(n, entry);
		return true;
	}

	private static void readNotification(JSONObject n, NotificationEntry entry) {
		// A missing id or delay becomes 0, and a missing title or message becomes null.
		entry.id = n.optLong("id", 0L);
		entry.title = JsonHelper.getString(n, "title", null);
		entry.message = JsonHelper.getString(n, "message", null);
		entry.delayMillis = n.optLong("delay", 0L);
	}

	/**
	 * The scheduled notification list from the server, as NotificationEntry objects, into list.
	 */
	public final boolean loadNotifications(ArrayList list) {
		JSONObject reply = get("notifications");
		JSONArray items = reply == null ? null : reply.optJSONArray("items");
		// A reply without an "items" array fails and adds nothing; otherwise one entry is appended
		// per element.
		if (items == null)
			return false;
		for (int i = 0; i < items.length(); i++) {
			NotificationEntry entry = new NotificationEntry();
			readNotification(items.optJSONObject(i), entry);
			list.add(entry);
		}
		return true;
	}

	/**
	 * Records the result of an SDK operation on the server.
	 */
	public final boolean save(String musicId, int type, int success, String message) {
		try {
			JSONObject body = new JSONObject();
			body.put("musicId", musicId);
			body.put("type", type);
			body.put("success", success);
			body.put("message", message);
			JSONObject reply = post("result", body);
			// Only a reply whose "result" is the string "success" counts, so a missing key fails
			// too; a JSONException from put is caught as a failure.
			return reply != null && "success".equals(reply.optString("result"));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Registers this device; the reply (uuid, systemtime, upgrade, url, verdesc) is for
	 * EveUserInfo.parseDeviceLogin. Null when the request fails.
	 */
	public final JSONObject registerDevice() {
		// Sends the device's identifiers with the app's channel, platform and version; any
		// exception, including one from reading those values, yields null.
		try {
			JSONObject body = new JSONObject();
			body.put("imsi", EveUserInfo.getImsi());
			body.put("deviceid", EveUserInfo.deviceId);
			body.put("channel", RingExpertManager.channel);
			body.put("platform", RingExpertManager.platform);
			body.put("version", RingExpertManager.getVersionName());
			return post("register", body);
		} catch (Exception e) {
			return null;
		}
	}
}
