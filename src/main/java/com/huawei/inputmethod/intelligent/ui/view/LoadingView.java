/*
 * Progress spinner that holds back its completion callback until it has been shown for at least
 * one second. showLoading makes it visible and records the start time; stopLoading then calls the
 * listener's onLoadingFinished either at once or after the rest of that second. Hiding the view is
 * a separate step: hideWithAnimation sets it GONE, optionally with a fade animation.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.huawei.inputmethod.intelligent.R;

/**
 * custom progress bar loading view
 *
 */
public class LoadingView extends ProgressBar {

    /**
     * Wall-clock time of the last showLoading; if stopLoading runs first it is 0, the elapsed time
     * is large and the listener is notified at once.
     */
    private long startTime;
    private LoadingListener listener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The style attribute argument is not forwarded; the parent always gets progressBarStyle.
        super(context, attrs, android.R.attr.progressBarStyle, defStyleRes);
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            notifyListener();
        }
    };

    private void postHideDelayed(long delayMills) {
        postDelayed(hideRunnable, delayMills);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onLoadingFinished();
        }
    }

    public boolean isLoadingVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void showLoading() {
        setVisibility(View.VISIBLE);
        startTime = System.currentTimeMillis();
    }

    public void hideWithAnimation(boolean useAnimation) {
        // The fade is attached only while the view is still visible; a view that is already hidden
        // just stays GONE.
        if (useAnimation && isLoadingVisible()) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.candidate_alpha_dismiss);
            setAnimation(animation);
        }
        setVisibility(View.GONE);
    }

    public void stopLoading() {
        long consumedTime = System.currentTimeMillis() - startTime;
        // Example: stopLoading 300 ms after showLoading posts the callback 700 ms later; at 1000
        // ms or more it fires immediately.
        if (consumedTime < 1000) {
            postHideDelayed(1000 - consumedTime);
        } else {
            notifyListener();
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public interface LoadingListener {
        void onLoadingFinished();
    }
}
