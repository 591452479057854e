/*
 * Lets the user pick one of two keyboard styles with a pair of radio buttons: code 1 for pure and
 * 2 for classic. onCreateView wires both row views to onClick and checks the button that matches
 * the stored style. onClick switches the buttons by hand so only one stays checked. It then saves
 * the code to Settings and passes the same code to the application object.
 */
package com.huawei.inputmethod.intelligent.ui.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.Logger;

public class KeyboardStylePreference extends Preference implements View.OnClickListener {
    /**
     * Null until onCreateView finds the button, and stays null if the layout has no such view.
     */
    private RadioButton classicButton = null;
    private RadioButton pureButton = null;


    @Override
    public void onClick(View v) {
        if (v == null) {
            Logger.logInfo("KeyboardStylePreference", "onClick v is null.");
            return;
        }
        // The listener sits on the row views, not the radio buttons, so the ids compared here are
        // the row ids.
        switch (v.getId()) {
            case R.id.pure_edition:
                // Clicking the style that is already selected does nothing, so nothing is stored
                // again.
                if (pureButton != null && !pureButton.isChecked()) {
                    pureButton.setChecked(true);
                    if (classicButton != null) {
                        classicButton.setChecked(false);
                    }
                    // store the current selected keyboard style.
                    Settings.getInstance().setKeyboardStyle(1);
                    // The same code goes to the application object, for example 1 after the user
                    // chooses pure.
                    ChocolateApp.getInstance().setSettingValue(1);
                }
                break;
            case R.id.classic_edition:
                if (classicButton != null && !classicButton.isChecked()) {
                    classicButton.setChecked(true);
                    if (pureButton != null) {
                        pureButton.setChecked(false);
                    }
                    // store the current selected keyboard style.
                    Settings.getInstance().setKeyboardStyle(2);
                    ChocolateApp.getInstance().setSettingValue(2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View v = super.onCreateView(parent);
        // Both rows send their clicks to onClick; the layout must contain both ids.
        v.findViewById(R.id.classic_edition).setOnClickListener(this);
        v.findViewById(R.id.pure_edition).setOnClickListener(this);

        classicButton = (RadioButton) v.findViewById(R.id.classic_edition_rb);
        pureButton = (RadioButton) v.findViewById(R.id.pure_edition_rb);

        // A stored value other than 1 or 2 leaves both buttons unchecked.
        int currentStyle = Settings.getInstance().getKeyboardStyle();

        if (classicButton != null) {
            classicButton.setChecked(currentStyle == 2);
        }
        if (pureButton != null) {
            pureButton.setChecked(currentStyle == 1);
        }
        return v;
    }

    public KeyboardStylePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public KeyboardStylePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyboardStylePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardStylePreference(Context context) {
        super(context);
    }
}
