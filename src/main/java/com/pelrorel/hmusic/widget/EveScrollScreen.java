/*
 * Screens sit side by side at full width, and paging scrolls this group rather than moving
 * children. setItems followed by refresh builds the children. The touch methods drag with scrollBy
 * and snap on release through setCurrentScreen, which also updates the indicator.
 */
package com.pelrorel.hmusic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A horizontal pager: one full-size screen per item, made by a GalleryItemProvider; a sideways
 * drag moves between them and the ScreenIndicator shows which one is current.
 */
public class EveScrollScreen extends ViewGroup {
    private int count = 0;
    private GalleryItemProvider provider;
    private ScreenIndicator indicator;
    private int currentScreen = 0;
    private float downX;
    private float lastX;
    private boolean dragging = false;
    private final int touchSlop;

    public EveScrollScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public final void setItems(int n, GalleryItemProvider itemProvider) {
        count = n;
        provider = itemProvider;
    }

    public final void setIndicator(ScreenIndicator screenIndicator) {
        indicator = screenIndicator;
    }

    public final void setCurrentScreen(int index) {
        // Clamps to 0..count-1: with count 3, index 5 gives 2. With count 0 the min gives -1 and
        // the max lifts it to 0.
        currentScreen = Math.max(0, Math.min(index, count - 1));
        // Before the first layout the width is 0, so onLayout scrolls again once the width is
        // known.
        scrollTo(currentScreen * getWidth(), 0);
        if (indicator != null)
            indicator.setCurrent(currentScreen);
    }

    /**
     * Rebuilds the screens from the provider.
     */
    public final void refresh() {
        removeAllViews();
        for (int i = 0; i < count; i++)
            addView(provider.getView(i));
        if (indicator != null) {
            indicator.setCount(count);
            indicator.setCurrent(currentScreen);
        }
        requestLayout();
    }

    /**
     * The content under this screen scrolled: the screen moves up with it so that its bottom stays
     * at the content's header bottom, or is hidden when hide is set.
     */
    public final void onContentScroll(boolean hide, int bottom) {
        setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        // Never shifts down: height 200 and bottom 150 give -50, while any bottom of 200 or more
        // gives 0.
        setTranslationY(Math.min(0, bottom - getHeight()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        // Child i spans i*w to (i+1)*w, so with w 480 the third child starts at 960.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
        scrollTo(currentScreen * w, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = event.getX();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(event.getX() - downX) > touchSlop)
                dragging = true;
            break;
        }
        // Takes the gesture from the children only after a sideways move beyond the touch slop, so
        // taps still reach them.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = event.getX();
            return true;
        case MotionEvent.ACTION_MOVE:
            scrollBy((int) (lastX - event.getX()), 0);
            lastX = event.getX();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            if (getWidth() > 0)
                setCurrentScreen((getScrollX() + getWidth() / 2) / getWidth());
            return true;
        }
        return super.onTouchEvent(event);
    }
}
