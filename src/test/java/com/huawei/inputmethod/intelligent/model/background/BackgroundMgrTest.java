/*
 * Tests two background jobs through the last-update times they store in MiscPref, where 0 means
 * the job never ran: dict_last_update_time for DictUpdater and contact_last_update_time for
 * ContactsTaskMgr. Every test starts from freshProcess with three contacts, one of them inserted
 * with deleted set to 1. The dictionary job runs only when the device is charging and the screen
 * is off. The contacts job needs the privacy protocol agreed, the contacts dictionary allowed and
 * READ_CONTACTS granted. After either job runs, a second run soon after leaves its time unchanged.
 */
package com.huawei.inputmethod.intelligent.model.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;

import com.android.contacts.standin.ContactsStandInProvider;
import com.huawei.inputmethod.intelligent.TestDevice;
import com.huawei.inputmethod.intelligent.model.storage.prefs.MiscPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The background task (DictUpdater) and the contacts put into the user dictionary (ContactsTaskMgr). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMgrTest {
    @Before
    public void setUp() throws Exception {
        TestDevice.freshProcess();
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
        addContact("Ann Lee", 0);
        addContact("张三丰", 0);
        addContact("Gone Away", 1);
    }

    static void addContact(String name, int deleted) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        // deleted is stored as given, so the provider holds both live and deleted contacts.
        values.put("deleted", deleted);
        TestDevice.app().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
    }

    static long time(String key) {
        // Returns 0 for a key that has never been written, which the tests read as never ran.
        return MiscPref.getInstance().getPrefs().getLong(key, 0);
    }

    @Test
    public void screenOffWhileChargingLoadsContactsAndTrimsTheLearnedDictionaryOnceADay() throws Exception {
        ProtocolPref.getInstance().setPrivacyProtocolAgreed(true);
        Settings.getInstance().setAllowVisitContactsDict(true);
        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestDevice.charging(true);
        TestDevice.screen(false);
        // With charging on and the screen off, the broadcast leads to the task, which
        // backgroundTaskDue then runs.
        TestDevice.broadcast(Intent.ACTION_SCREEN_OFF);
        TestDevice.backgroundTaskDue();
        long dictTime = time("dict_last_update_time");
        assertNotEquals(0, time("contact_last_update_time"));
        assertNotEquals(0, dictTime);

        TestDevice.broadcast(Intent.ACTION_SCREEN_OFF);
        TestDevice.backgroundTaskDue();
        // A second run shortly after the first leaves the dictionary time unchanged.
        assertEquals(dictTime, time("dict_last_update_time"));
    }

    @Test
    public void dictionaryWaitsForChargingAndScreenOff() throws Exception {
        // Not charging with the screen off stores no time, and neither does charging with the
        // screen on, so both conditions are needed.
        TestDevice.charging(false);
        TestDevice.screen(false);
        DictUpdater.updateDictInBackground();
        TestDevice.drainTasks();
        assertEquals(0, time("dict_last_update_time"));
        TestDevice.charging(true);
        TestDevice.screen(true);
        DictUpdater.updateDictInBackground();
        TestDevice.drainTasks();
        assertEquals(0, time("dict_last_update_time"));
    }

    @Test
    public void contactsNeedPrivacySwitchAndPermissionThenCoolDownForADay() throws Exception {
        // Each of the three preconditions is turned off in turn with the others on, and each time
        // the time stays 0.
        ProtocolPref.getInstance().setPrivacyProtocolAgreed(false);
        Settings.getInstance().setAllowVisitContactsDict(true);
        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsTaskMgr.getInstance().loadContacts();
        assertEquals(0, time("contact_last_update_time"));
        ProtocolPref.getInstance().setPrivacyProtocolAgreed(true);
        Settings.getInstance().setAllowVisitContactsDict(false);
        ContactsTaskMgr.getInstance().loadContacts();
        assertEquals(0, time("contact_last_update_time"));
        Settings.getInstance().setAllowVisitContactsDict(true);
        shadowOf(TestDevice.app()).denyPermissions(Manifest.permission.READ_CONTACTS);
        ContactsTaskMgr.getInstance().loadContacts();
        assertEquals(0, time("contact_last_update_time"));

        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsTaskMgr.getInstance().loadContacts();
        long loaded = time("contact_last_update_time");
        assertNotEquals(0, loaded);
        // Waits 5 ms, so a second load that did run would store a different time, and the equality
        // below shows it was skipped.
        Thread.sleep(5);
        ContactsTaskMgr.getInstance().loadContacts();
        assertEquals(loaded, time("contact_last_update_time"));
    }
}
