package com.pelrorel.hmusic.api;

import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.ToneInfo;
import com.pelrorel.hmusic.util.CacheUtil;
import com.pelrorel.hmusic.util.MediaStoreHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of the online catalogue: a category (or a tab of one), a song with its ring and full
 * song, a ring-back tone, or a theme of three rings. The id of an entry is its categoryId; for a
 * song it names the ring on disk (downloadKey) together with trackName.
 */
public class EveCategoryEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int KIND_CATEGORY = 1;
    public static final int KIND_SONG = 2;
    public static final int KIND_THEME = 3;
    public static final int KIND_CRBT = 4;
    // a category whose id is a search keyword
    public static final int KIND_KEYWORD = 5;

    public String categoryId;
    public String musicId;
    public String trackName;
    public String title;
    public String singer;
    public String opMusicId;
    public String localId;
    public int musicProvider;   // 1: the music SDK's catalogue
    public String crbtId;
    public String streamUrl;    // the ring
    public String songUrl;      // the full song
    public String imageUrl;
    public String desc;
    public String downloadKey;  // the ring's local path
    public int status;
    public int downloadType;    // 0 ring, 1 full song

    private int kind;
    private String type;
    private String parentType;
    private String name;
    private String code;
    private String keyword;
    private int page = 1;
    private int flags;
    private boolean disabled;
    private boolean loading;
    private String imagePath;
    private String imageCategory;
    private int imageSize;
    private ArrayList tabs = new ArrayList();
    private ArrayList rings = new ArrayList();

    public EveCategoryEntry() {
    }

    /**
     * A tone of the user's ring-back box.
     */
    public EveCategoryEntry(ToneInfo tone, long id) {
        kind = KIND_CRBT;
        type = "crbt";
        setSdkEntry(id, tone.getToneID(), tone.getToneName(), tone.getSingerName());
    }

    /**
     * A song found in the music SDK's catalogue.
     */
    public EveCategoryEntry(MusicInfo music, long id) {
        kind = KIND_SONG;
        type = "song";
        setSdkEntry(id, music.getMusicId(), music.getSongName(), music.getSingerName());
    }

    private void setSdkEntry(long id, String sdkId, String name, String singerName) {
        categoryId = String.valueOf(id);
        crbtId = sdkId;
        musicId = crbtId;
        opMusicId = crbtId;
        localId = crbtId;
        musicProvider = 1;
        title = name;
        singer = singerName;
        trackName = title;
        downloadKey = CacheUtil.getRingPath(categoryId, trackName);
    }

    public final String getId() {
        return categoryId;
    }

    public final void setId(String id) {
        categoryId = id;
    }

    public final String getTitle() {
        return title;
    }

    public final int getKind() {
        return kind;
    }

    public final void setKind(int k) {
        kind = k;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String t) {
        type = t;
    }

    public final String getParentType() {
        return parentType;
    }

    public final void setParentType(String t) {
        parentType = t;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String n) {
        name = n;
    }

    public final String getCode() {
        return code;
    }

    public final void setCode(String c) {
        code = c;
    }

    public final String getKeyword() {
        return keyword;
    }

    public final void setKeyword(String k) {
        keyword = k;
    }

    public final int getPage() {
        return page;
    }

    public final void setPage(int p) {
        page = p;
    }

    public final int getFlags() {
        return flags;
    }

    public final void setFlags(int f) {
        flags = f;
    }

    public final boolean isDisabled() {
        return disabled;
    }

    public final void setDisabled(boolean d) {
        disabled = d;
    }

    public final boolean isLoading() {
        return loading;
    }

    public final void setLoading(boolean l) {
        loading = l;
    }

    /**
     * The tabs of a category, filled when the category is queried.
     */
    public final ArrayList getTabs() {
        return tabs;
    }

    /**
     * The three rings of a theme: ring, notification, alarm.
     */
    public final ArrayList getRings() {
        return rings;
    }

    public final boolean needsImage() {
        return imageUrl != null && imageUrl.length() > 0;
    }

    public final String getImageExtension() {
        int dot = imageUrl == null ? -1 : imageUrl.lastIndexOf('.');
        if (dot < 0 || dot < imageUrl.lastIndexOf('/'))
            return "jpg";
        return imageUrl.substring(dot + 1);
    }

    public final String getImagePath() {
        return imagePath;
    }

    public final void setImagePath(String p) {
        imagePath = p;
    }

    public final void setImageSize(int size) {
        imageSize = size;
    }

    public final void setImageCategory(String c) {
        imageCategory = c;
    }

    /**
     * Where the image is saved: the path set on the entry, else one built like the gallery's,
     * "imageDir/category_id_size.ext".
     */
    public final String getImageFile() {
        if (imagePath == null && imageUrl != null) {
            imagePath = String.format("%s/%s_%s_%d.%s", ApiConfig.imageDir,
                    imageCategory != null ? imageCategory : "list", categoryId,
                    Integer.valueOf(imageSize), getImageExtension());
        }
        return imagePath;
    }

    public final boolean isRingDownloaded() {
        return downloadKey != null && CacheUtil.exists(downloadKey);
    }

    public final boolean isSongDownloaded() {
        return categoryId != null && trackName != null
                && CacheUtil.exists(CacheUtil.buildRingFile(categoryId, trackName, ".mp3", true));
    }

    /**
     * A ring already on disk plays without the network.
     */
    public final boolean isLocal() {
        return isRingDownloaded();
    }

    /**
     * True while the playback service has this entry's ring open.
     */
    public final boolean isPlaying() {
        try {
            return categoryId != null && MediaStoreHelper.getCurrentRingId() == Long.parseLong(categoryId);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "EveCategoryEntry[kind=" + kind + ", type=" + type + ", id=" + categoryId
                + ", title=" + title + ", page=" + page + "]";
    }
}
