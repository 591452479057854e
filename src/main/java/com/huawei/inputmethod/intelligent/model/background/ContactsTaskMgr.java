/*
 * Builds the contacts dictionary in engine slot 2 from the device's contact names, and removes it
 * again. loadContacts runs under a static lock and must pass four gates: a 24-hour cooldown kept
 * in MiscPref, the privacy protocol, the contacts switch in Settings, and a non-empty name list.
 * Names are then split and filtered by cleanNames. The old dictionary is wiped through
 * unloadContacts, the words are added, and the new timestamp is saved. The Async variants wrap
 * either path in a ContactRunnable on the shared TaskExecutor, while DictUpdater calls
 * loadContacts directly from its own task.
 */
package com.huawei.inputmethod.intelligent.model.background;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.Engine;
import com.huawei.inputmethod.intelligent.model.bean.BaseUserWord;
import com.huawei.inputmethod.intelligent.model.out.contacts.ContactsDbHelper;
import com.huawei.inputmethod.intelligent.model.storage.prefs.MiscPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.FileUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContactsTaskMgr {
    /**
     * Static, so loads from every caller, including DictUpdater's task, run one at a time.
     */
    private static final Object lock = new Object();

    private static ContactsTaskMgr instance = new ContactsTaskMgr();

    /**
     * Inner, non-static class: depending on the flag it calls the enclosing manager's loadContacts
     * or unloadContacts.
     */
    private class ContactRunnable implements Runnable {
        private boolean load;

        ContactRunnable(boolean load) {
            this.load = load;
        }

        @Override
        public void run() {
            if (load) {
                loadContacts();
            } else {
                unloadContacts();
            }
        }
    }

    /**
     * Removing the stored time lifts the cooldown, so the next loadContacts is not skipped. The
     * engine slot is freed before its backing file is deleted.
     */
    private void unloadContacts() {
        Logger.logInfo("ContactsTaskMgr", "unloadContacts");

        // clear Contact DICT LastUpdateTime
        SharedPreferences.Editor editor = MiscPref.getInstance().getPrefs().edit();
        editor.remove("contact_last_update_time");
        editor.apply();

        // free dict
        Engine.getInstance().freeTypeDict(2);

        // delete contacts file
        File contactsFile = new File(ChocolateApp.getInstance().getFilesDir() + File.separator + "contacts_dict.dat");
        FileUtil.deleteFile(contactsFile, true);
    }

    public void loadContacts() {
        synchronized (lock) {
            // cooling down
            long now = System.currentTimeMillis();
            long lastLoadTime = MiscPref.getInstance().getPrefs().getLong("contact_last_update_time", 0);
            // 86400000 ms is 24 hours (24 × 3600 × 1000). Because of Math.abs, a saved time in the
            // future also counts: with the clock set back an hour the gap reads 1 h and the load
            // is skipped.
            if (Math.abs(now - lastLoadTime) < 86400000L) {
                Logger.logInfo("ContactsTaskMgr", "loadContacts cooling down, ignore.");
                return;
            }

            // Check the privacy protocol
            if (!ProtocolPref.getInstance().isPrivacyProtocolAgreed()) {
                Logger.logInfo("ContactsTaskMgr", "loadContacts privacy protocol is not agree.");
                return;
            }

            // Check synchronous contact switch
            if (!Settings.getInstance().isAllowVisitContactsDict()) {
                Logger.logInfo("ContactsTaskMgr", "loadContacts contact sync switch is off.");
                return;
            }

            long startTime = System.currentTimeMillis();
            Logger.logInfo("ContactsTaskMgr", "loadContacts load startTime : " + startTime);
            // get contact name list
            List<String> names = ContactsDbHelper.getAllContactNames(ChocolateApp.getInstance());
            // This return and the earlier gate returns write no timestamp, so a refused load is
            // retried on the next call rather than waiting out the cooldown.
            if (Tools.isEmptyList(names)) {
                Logger.logInfo("ContactsTaskMgr", "loadContacts contact names is empty.");
                return;
            }

            // clean contact names
            cleanNames(names);
            // cleanNames rewrote the list in place, so it must be mutable. An empty result ends
            // the load without touching the existing dictionary.
            if (Tools.isEmptyList(names)) {
                Logger.logInfo("ContactsTaskMgr", "loadContacts contact names is empty after clean.");
                return;
            }

            // The unloadContacts call below runs while the lock is held and deletes the saved
            // time. The put after addTypesWord writes it back only once the words are added, and
            // it stores now from before the work, so the 24-hour window starts at the load's
            // beginning.
            Logger.logDebug("ContactsTaskMgr", "loadContacts name size : " + names.size());

            // clear the old contacts dict
            unloadContacts();

            // load contact names
            List<BaseUserWord> words = new ArrayList<>(30);
            // One BaseUserWord per cleaned name; 30 is only the list's initial capacity. The
            // dictionary is then loaded with the same file name and slot that
            // BackgroundMgr.loadDictionaries uses.
            for (String name : names) {
                words.add(new BaseUserWord(name));
            }
            // load dict
            Engine.getInstance().loadTypeDictWithEcePolicy("contacts_dict.dat", 2, true);
            // add word
            Engine.getInstance().addTypesWord(words, 2);

            // save update time
            MiscPref.getInstance().putLong("contact_last_update_time", now);

            Logger.logInfo("ContactsTaskMgr", "loadContacts load cost : " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * load contacts asynchronously
     */
    public void loadContactsAsync() {
        TaskExecutor.getInstance().submitTask(new ContactRunnable(true));
    }

    /**
     * unload contacts asynchronously
     */
    public void unloadContactsAsync() {
        TaskExecutor.getInstance().submitTask(new ContactRunnable(false));
    }

    public static ContactsTaskMgr getInstance() {
        return instance;
    }

    /**
     * Turns raw names into unique fragments of at least two characters, keeping first-seen order.
     * A name with spaces contributes each space-separated piece that passes
     * Tools.matchesMultiLetterPattern, then its space-free form if that has two or more
     * characters. That form, or the trimmed name when there are no spaces, then goes through
     * Tools.findAllMultiLetters. For " a b ", the pieces "a" and "b" are checked, and then "ab" is
     * searched.
     */
    private void cleanNames(List<String> names) {
        Logger.logDebug("ContactsTaskMgr", "cleanNames start.");

        List<String> list = new ArrayList<>(30);

        for (String name : names) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            String cleanName = name.trim();
            if (cleanName.contains(" ")) {
                String[] arr = cleanName.split(" ");
                for (String s : arr) {
                    if (Tools.matchesMultiLetterPattern(s)) {
                        addValidName(list, s);
                    }
                }

                // Built from the untrimmed name. Since every ' ' is removed, the result equals the
                // trimmed text without spaces, while tabs and other whitespace remain.
                cleanName = name.replaceAll(" ", "");
                if (cleanName.length() < 2) {
                    continue;
                }
            }

            List<String> subList = Tools.findAllMultiLetters(cleanName);
            for (String s : subList) {
                addValidName(list, s);
            }
        }

        names.clear();
        names.addAll(list);

        Logger.logDebug("ContactsTaskMgr", "cleanNames end.");
    }

    /**
     * Rejects empty strings, single characters and strings already present. contains is a linear
     * scan, so this check grows with the list.
     */
    private void addValidName(List<String> names, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (name.length() < 2) {
            return;
        }

        if (names.contains(name)) {
            return;
        }

        names.add(name);
    }
}
