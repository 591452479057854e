// Stand-in for the EMUI widget com.huawei.support.widget.HwDownLoadWidget: a download button with a horizontal
// progress bar and a label showing the idle text, the percentage while downloading, or the pause text.
package com.huawei.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class HwDownLoadWidget extends FrameLayout {
    private static final int IDLE = 0;
    private static final int DOWNLOADING = 1;
    private static final int PAUSED = 2;
    private final ProgressBar progressBar;
    private final TextView percentage;
    private String idleText = "";
    private String pauseText = "";
    private int state = IDLE;

    public HwDownLoadWidget(Context context) {
        this(context, null);
    }

    public HwDownLoadWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        percentage = new TextView(context);
        percentage.setGravity(Gravity.CENTER);
        addView(percentage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
        a();
    }

    /** Back to the idle look: no progress shown, the idle text as label. */
    public void a() {
        state = IDLE;
        progressBar.setVisibility(View.INVISIBLE);
        percentage.setText(idleText);
    }

    /** Advances the progress by delta and shows the percentage. */
    public void a(int delta) {
        state = DOWNLOADING;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.incrementProgressBy(delta);
        percentage.setText(progressBar.getProgress() + "%");
    }

    /** Paused look: the progress stays, the pause text as label. */
    public void b() {
        state = PAUSED;
        progressBar.setVisibility(View.VISIBLE);
        percentage.setText(pauseText);
    }

    public View getDownLoadProgress() {
        return progressBar;
    }

    public View getPercentage() {
        return percentage;
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        if (state == DOWNLOADING) {
            percentage.setText(progressBar.getProgress() + "%");
        }
    }

    public void setIdleText(String text) {
        idleText = text == null ? "" : text;
        if (state == IDLE) {
            percentage.setText(idleText);
        }
    }

    public void setPauseText(String text) {
        pauseText = text == null ? "" : text;
        if (state == PAUSED) {
            percentage.setText(pauseText);
        }
    }
}
