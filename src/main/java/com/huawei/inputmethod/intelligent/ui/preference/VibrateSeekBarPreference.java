/*
 * Seek bar that stores a vibration intensity under its key in SettingDaoImpl instead of the
 * framework's own storage. Each bar step is ten intensity units. onBindView shows the stored value
 * divided by ten. Every progress change writes progress times ten and vibrates at that intensity
 * so the user feels the new level.
 */
package com.huawei.inputmethod.intelligent.ui.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.SettingDaoImpl;
import com.huawei.inputmethod.intelligent.util.KeyClickEffectUtil;

public class VibrateSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;

    @Override
    protected int getPersistedInt(int defaultReturnValue) {
        return SettingDaoImpl.getInstance().getInt(getKey(), defaultReturnValue);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        if (seekBar != null) {
            // Integer division drops the remainder, so a stored 57 shows as step 5. The listener
            // is attached after the restore, so on the first bind setProgress neither writes nor
            // vibrates.
            seekBar.setProgress(getPersistedInt(0) / 10);
            seekBar.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        seekBar = (SeekBar)view.findViewById(R.id.seekbar);
        return view;
    }

    /**
     * fromUser is not checked, so every progress change is stored and played.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // each seek bar step is ten units of intensity
        int intensity = progress * 10;
        persistInt(intensity);

        KeyClickEffectUtil.vibrate(intensity);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected boolean persistInt(int value) {
        // Always returns true, which tells the framework the value was stored.
        SettingDaoImpl.getInstance().putInt(getKey(), value);
        return true;
    }

    public VibrateSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VibrateSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VibrateSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VibrateSeekBarPreference(Context context) {
        super(context);
    }
}
