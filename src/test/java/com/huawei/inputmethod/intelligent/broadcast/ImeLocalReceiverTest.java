/*
 * Checks that the authorize action loads contacts only when it is sent through
 * LocalBroadcastManager. The same intent sent as an ordinary broadcast leaves the contacts update
 * time at 0, and the local one sets it. Setup inserts one contact into the provider and meets the
 * contacts load's preconditions: privacy agreed, contacts dictionary allowed and READ_CONTACTS
 * granted. The first assert needs the stored time to still be at its default of 0.
 */
package com.huawei.inputmethod.intelligent.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;

import com.android.contacts.standin.ContactsStandInProvider;
import com.huawei.inputmethod.intelligent.TestDevice;
import com.huawei.inputmethod.intelligent.model.storage.prefs.MiscPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The authorize broadcast, sent inside the app, loads the contacts dictionary. */
@RunWith(RobolectricTestRunner.class)
public class ImeLocalReceiverTest {
    @Test
    public void authorizeBroadcastLoadsTheContacts() throws Exception {
        TestDevice.freshProcess();
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put("display_name", "张三丰");
        TestDevice.app().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        ProtocolPref.getInstance().setPrivacyProtocolAgreed(true);
        Settings.getInstance().setAllowVisitContactsDict(true);
        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.READ_CONTACTS);

        // Sent through the application as an ordinary broadcast. After the looper and the tasks
        // have run, the time is still 0.
        TestDevice.app().sendBroadcast(new Intent("com.huawei.inputmethod.intelligent.AUTHORIZE_ACTION"));
        ShadowLooper.idleMainLooper();
        // Runs the background work the broadcast may have queued, so the assert does not read the
        // time before a load could have finished.
        TestDevice.drainTasks();
        assertEquals(0, MiscPref.getInstance().getPrefs().getLong("contact_last_update_time", 0));

        LocalBroadcastManager.getInstance(TestDevice.app())
                .sendBroadcast(new Intent("com.huawei.inputmethod.intelligent.AUTHORIZE_ACTION"));
        ShadowLooper.idleMainLooper();
        TestDevice.drainTasks();
        assertNotEquals(0, MiscPref.getInstance().getPrefs().getLong("contact_last_update_time", 0));
    }
}
