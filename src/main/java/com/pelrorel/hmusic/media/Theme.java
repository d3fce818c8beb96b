package com.pelrorel.hmusic.media;

/**
 * A downloaded sound theme: its three rings (ringtone, notification, alarm) as registered in the
 * media store, so each one's id is its media id. Loaded from its directory by CacheUtil.loadTheme.
 */
public class Theme {
	public String id;
	public String title;
	/** the cover file, or null without one */
	public String image;
	public String desc;
	public RingWrapper song;
	public RingWrapper notify;
	public RingWrapper alarm;
}
