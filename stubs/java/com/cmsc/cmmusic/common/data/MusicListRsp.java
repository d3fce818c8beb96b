// Stand-in for the China Mobile music SDK: one page of a music search.
package com.cmsc.cmmusic.common.data;

import java.util.List;

public class MusicListRsp extends Result {
	private final String resCounter;
	private final List<MusicInfo> musics;

	public MusicListRsp(String resCode, String resMsg, String resCounter, List<MusicInfo> musics) {
		super(resCode, resMsg);
		this.resCounter = resCounter;
		this.musics = musics;
	}

	/** The number of matches over all pages. */
	public String getResCounter() {
		return resCounter;
	}

	public List<MusicInfo> getMusics() {
		return musics;
	}
}
