// Stand-in for the China Mobile music SDK: the prelisten stream of a ring-back tone.
package com.cmsc.cmmusic.common.data;

public class CrbtPrelistenRsp extends Result {
	private final String streamUrl;

	public CrbtPrelistenRsp(String resCode, String resMsg, String streamUrl) {
		super(resCode, resMsg);
		this.streamUrl = streamUrl;
	}

	public String getStreamUrl() {
		return streamUrl;
	}
}
