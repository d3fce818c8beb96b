// Stand-in for the China Mobile music SDK: a ring-back tone in the user's box.
package com.cmsc.cmmusic.common.data;

public class ToneInfo {
	private final String toneID;
	private final String toneName;
	private final String singerName;

	public ToneInfo(String toneID, String toneName, String singerName) {
		this.toneID = toneID;
		this.toneName = toneName;
		this.singerName = singerName;
	}

	public String getToneID() {
		return toneID;
	}

	public String getToneName() {
		return toneName;
	}

	public String getSingerName() {
		return singerName;
	}
}
