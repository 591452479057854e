/*
 * Shows a download bar in one of three states (idle, paused, downloading) and keeps that state and
 * the progress in fields. Each onBindView re-applies them to the newly bound view. Callers drive
 * the bar with setIdle, setPaused and setDownloadProgress, which update the fields first and then
 * the widget if it exists. Clicks on the bar go to the listener last set by
 * setDownloadClickListener.
 */
package com.huawei.inputmethod.intelligent.ui.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.support.widget.HwDownLoadWidget;

public class SmartReplyPreference extends Preference {

    /**
     * Last progress given to setDownloadProgress, re-applied on bind while the state is
     * downloading.
     */
    private int progress = 0;

    // 0: idle, 1: paused, 2: downloading
    private int state = 0;

    /**
     * download bar
     */
    private HwDownLoadWidget downloadWidget;

    /**
     * Read at click time, so it can be set before or after the view exists.
     */
    private View.OnClickListener clickListener;

    /**
     * Works from the progress the widget currently shows: a target of 40 with 25 shown passes 15,
     * and a target of zero first sets the progress to 0.
     */
    private void applyProgress(int value) {
        if (downloadWidget == null) {
            return;
        }

        // reset the progress when value is zero
        if (value == 0) {
            downloadWidget.setProgress(0);
            downloadWidget.a(0);
        } else {
            // advance by the difference to the target progress
            downloadWidget.a(value - downloadWidget.getProgress());
        }
    }

    private void applyIdleState() {
        if (downloadWidget == null) {
            return;
        }

        downloadWidget.a();
        // The progress and percentage views are enabled when idle and disabled when paused.
        downloadWidget.getDownLoadProgress().setEnabled(true);
        downloadWidget.getPercentage().setEnabled(true);

        downloadWidget.setIdleText(getContext().getString(R.string.download));
    }

    private void applyPausedState() {
        if (downloadWidget == null) {
            return;
        }

        downloadWidget.a();
        downloadWidget.getDownLoadProgress().setEnabled(false);
        downloadWidget.getPercentage().setEnabled(false);

        downloadWidget.b();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // restore the last state when view was refreshed
        switch (state) {
            case 0:
                applyIdleState();
                break;
            case 1:
                applyPausedState();
                break;
            case 2:
                applyProgress(progress);
                break;
            // Any other state value leaves the view as created.
            default:
                break;
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        downloadWidget = (HwDownLoadWidget)view.findViewById(R.id.download_bar);
        if (downloadWidget != null) {
            downloadWidget.setIdleText(getContext().getString(R.string.download));
            downloadWidget.setPauseText(getContext().getString(R.string.downloaded));

            // The wrapper looks up the listener on each click instead of capturing the one present
            // now.
            downloadWidget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
            });
        }

        return view;
    }

    /**
     * set the current view to idle state
     */
    public void setIdle() {
        // The state is set before the widget check, so a call made before the view exists still
        // takes effect on the next bind.
        state = 0;
        applyIdleState();
    }

    /**
     * set the current view to paused state
     */
    public void setPaused() {
        state = 1;
        applyPausedState();
    }

    /**
     * set download clicked listener to download bar
     * @param listener             clicked listener
     */
    public void setDownloadClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        Logger.logDebug("SmartReplyPreference", "enabled:" + isEnabled());
    }

    /**
     * set download progress, negative values are ignored
     * @param value       download progress
     */
    public void setDownloadProgress(int value) {
        // Negative values leave both the state and the progress as they were.
        if (value < 0) {
            return;
        }

        state = 2;

        this.progress = value;

        // Without a widget only the fields change; onBindView applies them later through
        // applyProgress.
        if (downloadWidget == null) {
            return;
        }

        // reset the progress when value is zero
        if (value == 0) {
            downloadWidget.setProgress(0);
            downloadWidget.a(0);
        } else {
            // advance by the difference to the target progress
            downloadWidget.a(value - downloadWidget.getProgress());
        }
    }

    public SmartReplyPreference(Context context) {
        super(context);
    }

    public SmartReplyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartReplyPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SmartReplyPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
