// Stand-in for the China Mobile music SDK: a song of the SDK's catalogue.
package com.cmsc.cmmusic.common.data;

public class MusicInfo {
	private final String musicId;
	private final String songName;
	private final String singerName;

	public MusicInfo(String musicId, String songName, String singerName) {
		this.musicId = musicId;
		this.songName = songName;
		this.singerName = singerName;
	}

	public String getMusicId() {
		return musicId;
	}

	public String getSongName() {
		return songName;
	}

	public String getSingerName() {
		return singerName;
	}
}
