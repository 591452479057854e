// Stand-in for com.huawei.secure.android.common.intent.SafeIntent: an Intent copy whose extra getters return null/defaults instead of throwing on bad extras.
package com.huawei.secure.android.common.intent;

import android.content.Intent;

public class SafeIntent extends Intent {
    public SafeIntent(Intent intent) {
        super(intent == null ? new Intent() : intent);
    }

    /**
     * Only this getter is guarded in this stub; the other extra getters are inherited from Intent
     * and can still throw on bad extras, unlike the library's SafeIntent, which guards them too.
     */
    @Override
    public String getStringExtra(String name) {
        try {
            return super.getStringExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
