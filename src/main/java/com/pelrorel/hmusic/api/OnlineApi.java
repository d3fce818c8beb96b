package com.pelrorel.hmusic.api;

import java.util.ArrayList;

/**
 * The online API: catalogue pages, search, song info, images and local notifications. Each call
 * blocks, so it runs off the main thread; false means the request or its reply failed.
 */
public interface OnlineApi {

    /** One page of a category's entries into results; the reply's tabs and flags go into entry. */
    boolean queryCategory(String type, String parentType, String id, int page, ArrayList results,
            EveCategoryEntry entry);

    /** One page of a code list (banners, hot words, recommendations) into results. */
    boolean queryByCode(String code, int page, ArrayList results, EveCategoryEntry entry);

    /** One page of the songs matching keyword into results. */
    boolean search(String keyword, int page, ArrayList results);

    void setKeyword(String keyword);

    /** The page the last reply reported. */
    int getPage();

    /** The song's stream URL into song.streamUrl. */
    boolean loadSongInfo(String musicId, CategoryLoader song);

    boolean downloadImage(String url, String file);

    /** The next notification of the given type (0 override, 1 at once) into entry. */
    boolean fill(int type, NotificationEntry entry);
}
