/*
 * Gallery of category images on an EveScrollScreen, acting as its item provider. setOnlineList
 * gives each entry that needs an image a cache path, queues the uncached ones and starts
 * downloading the queue head. removeEntry redraws the page of a given entry, drops it from the
 * queue and starts the next head, since each startDownload call starts only one task. getView
 * builds an image page per position, falling back to a default drawable.
 */
package com.pelrorel.hmusic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.ApiConfig;
import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.util.CacheUtil;
import com.pelrorel.hmusic.util.UrlUtil;
import com.pelrorel.hmusic.widget.EveScrollScreen;
import com.pelrorel.hmusic.widget.GalleryItemProvider;
import com.pelrorel.hmusic.widget.ScreenIndicator;

import java.util.ArrayList;

public class EveCategoryGalleryView extends LinearLayout implements
		GalleryItemProvider {
	private Context context;
	String tag="EveCategoryGalleryView";
	/**
	 * Entries whose image file is not cached yet; startDownload downloads the head. Null until
	 * setOnlineList gets a non-empty list.
	 */
	private ArrayList pendingEntries;
	EveScrollScreen scrollScreen;
	private ScreenIndicator indicator;
	private ArrayList entries = null;
	private EveCategoryEntry categoryEntry = null;
	GalleryListener listener;
	
	public EveCategoryGalleryView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet);
		Log.d(tag,"EveCategoryGalleryView");
		this.context = paramContext;
		
		inflate(paramContext,RingExpertManager.layoutRes("eve_online_category_gallery"),this);
		scrollScreen=((EveScrollScreen)findViewById(RingExpertManager.idResource("scroll_screen")));
		
		indicator=(ScreenIndicator)findViewById(RingExpertManager.idResource("screen_indicator"));
		indicator.reset();
		if (indicator != null)
			scrollScreen.setIndicator(indicator);
	}

	public EveCategoryGalleryView(Context paramContext, AttributeSet paramAttributeSet) {
		this(paramContext, paramAttributeSet, 0);
	}

	/**
	 * A null entry, a null path or a file that fails to decode all end with the default drawable.
	 */
	private void loadImage(ImageView paramImageView, int paramInt) {
		EveCategoryEntry entry = (EveCategoryEntry) this.entries.get(paramInt);
		if (entry != null) {
			String imagePath = entry.getImagePath();
			if (imagePath != null) {
				Bitmap imgBitmap = BitmapFactory.decodeFile(entry.getImagePath());
				if (imgBitmap != null) {
					paramImageView.setImageBitmap(imgBitmap);
					return;
				}
				// a file that cannot be decoded is dropped from the cache
				if (CacheUtil.isCached(entry.getImagePath())) {
					CacheUtil.removeCache(entry.getImagePath());
				}
			}
		}
		paramImageView.setImageResource(RingExpertManager.drawableRes("cc_online_defaultimage"));
	}

	/**
	 * Starts a task for the head only; the entry stays queued until removeEntry removes it.
	 */
	private void startDownload() {
		if (this.pendingEntries.size() > 0) {
			Log.i(tag, "StartDownloadImgae");
			
			
			ImageLoadTask task = new ImageLoadTask(this,(byte)0);
			EveCategoryEntry entry =  (EveCategoryEntry) this.pendingEntries.get(0);
					
			task.execute(new EveCategoryEntry[] { entry});
			
		}
	}

	@Override
	public final View getView(int paramInt) {
		ImageView mImageView = new ImageView(this.context);
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(mLayoutParams);
		loadImage(mImageView, paramInt);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView.setClickable(true);
		mImageView.setOnClickListener(new GalleryClickListener(this));
		return mImageView;
	}

	public final EveScrollScreen getScrollScreen() {
		return this.scrollScreen;
	}

	/**
	 * Entries are matched by identity, and the scroll screen child at the same index is reloaded,
	 * so child order must follow entry order. pendingEntries must already exist.
	 */
	public final void removeEntry(EveCategoryEntry paramEveCategoryEntry) {
		for (int i = 0; i < this.entries.size(); i++) {
			if (paramEveCategoryEntry == this.entries.get(i))
				loadImage((ImageView) this.scrollScreen.getChildAt(i), i);
		}
		this.pendingEntries.remove(paramEveCategoryEntry);

		startDownload();
	}

	public final void setListener(GalleryListener galleryListener) {
		this.listener = galleryListener;
	}

	public final void setOnlineList(ArrayList paramArrayList) {
		Log.d(tag, "setOnlineList");
		this.entries = paramArrayList;
		// The name "category" becomes part of every image path and each queued entry's image
		// category.
		this.categoryEntry = new EveCategoryEntry();
		this.categoryEntry.setName("category");
		// A null or empty list returns before the queue and pages are rebuilt, so the previous
		// pages stay.
		if ((this.entries == null) || (this.entries.size() == 0)) {
			return;
		}
		this.pendingEntries = new ArrayList();
		if (this.entries != null) {
			for (int i = 0; i < this.entries.size(); i++) {
				EveCategoryEntry localEveCategoryEntry = (EveCategoryEntry) this.entries
						.get(i);
				if (localEveCategoryEntry.needsImage()) {
					// The path has the form imageDir/category_<encoded id>_480.<extension>.
					String imagePath = String.format("%s/%s_%s_%d.%s",
							new Object[] { ApiConfig.imageDir,
									this.categoryEntry.getName(),
									UrlUtil.encode(localEveCategoryEntry.getId()),
									Integer.valueOf(480), localEveCategoryEntry.getImageExtension() });
					localEveCategoryEntry.setImagePath(imagePath);

					// Cached images get a path but are not queued, so only missing files are
					// downloaded.
					if (CacheUtil.isCached(imagePath) == true) {
						continue;
					}

					Log.d(tag, "setImagName,imageFile=" + imagePath);
					localEveCategoryEntry.setImageSize(480);
					localEveCategoryEntry.setImageCategory(this.categoryEntry
							.getName());
					this.pendingEntries.add(localEveCategoryEntry);
				} else {
					localEveCategoryEntry.setImagePath(null);
				}
			}
		}
		// Downloads start before the pages are set; pages whose image is not cached show the
		// default until removeEntry reloads them.
		startDownload();
		this.scrollScreen.setItems(this.entries.size(), this);
		this.scrollScreen.setCurrentScreen(0);
		this.scrollScreen.refresh();
	}
	


}
