package com.pelrorel.hmusic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.service.MediaPlaybackService;
import com.pelrorel.statistics.MineAgent;

/**
 * The base of the app's activities: the configured theme, strings by name, a loading indicator
 * over the content, and the statistics hooks of the life cycle.
 */
public class EveBaseActivity extends Activity {
    private ProgressBar loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int themeRes = RingExpertManager.getInstance().getThemeRes();
        if (themeRes > 0)
            setTheme(themeRes);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the activity in front shows the alerts of a play
        MediaPlaybackService.context = this;
        MineAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MineAgent.onPause(this);
    }

    public final String getStringByName(String name) {
        return getString(RingExpertManager.stringRes(this, name));
    }

    /**
     * Shows or hides a spinning indicator in the middle of the content.
     */
    public void setLoading(boolean loading) {
        if (loadingView == null) {
            if (!loading)
                return;
            loadingView = new ProgressBar(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(loadingView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
