/*
 * Builds the privacy statement from string resources and the stored agreement state, then shows it
 * in a selectable, scrollable text view. The open source page reuses showText, so both pages
 * render text the same way.
 */
package com.huawei.inputmethod.intelligent.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.bean.Record;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;

/**
 * Shows the statement about smart input and privacy, with the state of the user's agreement
 */
public class ImePrivacyPolicyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about_ime_privacy);
        Record record = ProtocolPref.getInstance().getPrivacyRecord();
        StringBuilder text = new StringBuilder(getString(R.string.user_protocol_paragraph32,
                getString(R.string.english_ime_name)));
        text.append("\n\n").append(getString(R.string.user_protocol_statement,
                getString(R.string.user_protocol_paragraph34), getString(R.string.permission_name_microphone),
                getString(R.string.user_protocol_paragraph30)));
        boolean agreed = ProtocolPref.getInstance().isPrivacyProtocolAgreed();
        text.append("\n\n").append(getString(agreed ? R.string.privacy_agreed : R.string.privacy_not_agreed));
        // The agreement time is appended only when the user has agreed and a record with a time
        // exists. Otherwise the text ends with the agreed or not-agreed line.
        if (agreed && record != null && record.getTime() != null) {
            text.append(": ").append(record.getTime());
        }
        showText(this, text);
    }

    static void showText(BaseActivity activity, CharSequence text) {
        TextView textView = new TextView(activity);
        // Converts 16 dp to pixels and rounds the result. For example, a density of 1.5 gives 24
        // px and a density of 2.0 gives 32 px on every side.
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextIsSelectable(true);
        textView.setText(text);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(textView);
        // The scroll view becomes the whole content of the activity, replacing any earlier content
        // view.
        activity.setContentView(scrollView);
    }
}
