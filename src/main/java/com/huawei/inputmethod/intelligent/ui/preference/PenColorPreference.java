/*
 * Lets the user pick one of six handwriting pen colors from a radio group and stores the choice in
 * Settings as an index from 0 to 5. onCreateView registers the group listener, onBindView checks
 * the button for the stored index, and onCheckedChanged saves each new choice. The initialized
 * flag keeps the first restore from being treated as a user choice.
 */
package com.huawei.inputmethod.intelligent.ui.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.Logger;

public class PenColorPreference extends Preference implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "PenColorPreference";

    /**
     * initialized flag
     */
    private boolean initialized;

    /**
     * color group
     */
    private RadioGroup colorGroup = null;

    /**
     * Checks the button for the stored index; a negative index leaves the group as it is.
     */
    private void restoreSelection() {
        int state = Settings.getInstance().getHandWritePenColorState();

        Logger.logDebug(TAG, "initStatus state:" + state);

        // Buttons sit at every other child of the group, so index 3 selects child 6; the stored
        // index must fall within the buttons present.
        if (state >= 0 && colorGroup != null) {
            // note that instance of child view should be RadioButton
            ((RadioButton)colorGroup.getChildAt(state * 2)).setChecked(true);
        }

        // Set only after the check above, so the change it fires on the first bind reaches
        // onCheckedChanged while the flag is still false and is not saved.
        initialized = true;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        restoreSelection();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (!initialized) {
            return;
        }

        Settings setting = Settings.getInstance();

        // Maps each button id to its index; any other id stores nothing.
        switch (checkedId) {
            case R.id.pen_color_zero_rb:
                setting.setHandWritePenColorState(0);
                break;
            case R.id.pen_color_one_rb:
                setting.setHandWritePenColorState(1);
                break;
            case R.id.pen_color_two_rb:
                setting.setHandWritePenColorState(2);
                break;
            case R.id.pen_color_three_rb:
                setting.setHandWritePenColorState(3);
                break;
            case R.id.pen_color_four_rb:
                setting.setHandWritePenColorState(4);
                break;
            case R.id.pen_color_five_rb:
                setting.setHandWritePenColorState(5);
                break;
            default:
                break;
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        colorGroup = (RadioGroup)view.findViewById(R.id.pen_color_radio_group);
        // The layout must contain the group id; the listener is registered here, before any bind
        // restores the selection.
        colorGroup.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        Logger.logDebug(TAG, "enabled:" + isEnabled());
    }

    public PenColorPreference(Context context) {
        super(context);
    }

    public PenColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PenColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PenColorPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
