package com.huawei.inputmethod.intelligent.activity;

import android.os.Bundle;

import com.huawei.inputmethod.intelligent.R;

/**
 * Shows the open source software the app ships and the licence of each
 */
public class OpenSourcePolicyActivity extends BaseActivity {
    private static final String[][] COMPONENTS = {
        {"Gson", "Copyright Google Inc.", "Apache License 2.0"},
        {"OkHttp", "Copyright Square, Inc.", "Apache License 2.0"},
        {"Okio", "Copyright Square, Inc.", "Apache License 2.0"},
        {"JSON Sanitizer", "Copyright Google Inc.", "Apache License 2.0"},
        {"Android Support Library", "Copyright The Android Open Source Project", "Apache License 2.0"}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.open_source_license);
        StringBuilder text = new StringBuilder();
        // Each component becomes three lines followed by a blank line, so the blocks stay
        // separated from each other and from the closing licence line.
        for (String[] component : COMPONENTS) {
            text.append(component[0]).append('\n').append(component[1]).append('\n')
                    .append(component[2]).append("\n\n");
        }
        text.append("Apache License 2.0: http://www.apache.org/licenses/LICENSE-2.0");
        ImePrivacyPolicyActivity.showText(this, text);
    }
}
