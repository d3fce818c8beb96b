package com.pelrorel.hmusic.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The tags known for each ring id, kept for the process.
 */
public final class RingTagStore {
	private static final RingTagStore instance = new RingTagStore();
	private final HashMap<String, ArrayList<RingTag>> tags = new HashMap<String, ArrayList<RingTag>>();

	public static RingTagStore getInstance() {
		return instance;
	}

	/**
	 * A copy of the ring's tags; empty when it has none.
	 */
	public synchronized ArrayList<RingTag> getTags(String ringId) {
		ArrayList<RingTag> list = tags.get(ringId);
		return list == null ? new ArrayList<RingTag>() : new ArrayList<RingTag>(list);
	}
}
