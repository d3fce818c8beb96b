// Stand-in for the China Mobile music SDK: a result that carries a download or prelisten URL.
package com.cmsc.cmmusic.common.data;

public class DownloadResult extends Result {
	private final String downUrl;

	public DownloadResult(String resCode, String resMsg, String downUrl) {
		super(resCode, resMsg);
		this.downUrl = downUrl;
	}

	public String getDownUrl() {
		return downUrl;
	}
}
