// Stand-in for the China Mobile music SDK: the catalogue search, handed on to the stub server.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public final class MusicQueryInterface {

	/**
	 * One page of the catalogue songs whose title or singer holds the (URL-encoded) keyword; null
	 * when the query fails. searchType is not used: the stub server searches titles and singers.
	 */
	public static MusicListRsp getMusicsByKey(Context context, String keyword, String searchType,
			int pageIndex, int pageSize) {
		JSONObject reply = CmmBackend.get(context, "search?keyword=" + keyword + "&page=" + pageIndex
				+ "&size=" + pageSize);
		if (reply == null) {
			return null;
		}
		// The SDK's catalogue holds the songs that have a CRBT id; that id is their music id.
		ArrayList<MusicInfo> musics = new ArrayList<MusicInfo>();
		JSONArray items = reply.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject m = items.optJSONObject(i);
			if (m.has("crbtId")) {
				musics.add(new MusicInfo(m.optString("crbtId"), m.optString("title"), m.optString("singer")));
			}
		}
		return new MusicListRsp(CmmBackend.SUCCESS, "成功", String.valueOf(musics.size()), musics);
	}
}
