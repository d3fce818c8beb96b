package com.pelrorel.hmusic.util;

/**
 * One tag of a ring; DownloadSaver joins the names into the ring's tags column.
 */
public final class RingTag {
	public final String name;

	public RingTag(String name) {
		this.name = name;
	}
}
