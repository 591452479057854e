/*
 * Reads the Android contacts provider to turn contact names or search keys into input-method
 * candidates. Every public query first needs both the READ_CONTACTS permission and an accepted
 * privacy protocol. searchContactsByName resolves an exact display name to raw contact ids, then
 * reads those contacts' phone rows; searchContactsByKeyword uses the provider's filter search and
 * splits the number column on '|'. Both paths drop numbers that are a suffix of one already kept,
 * wrap each remaining number in a CandidateWord, and return nothing when a nonzero need is smaller
 * than the match count.
 */
package com.huawei.inputmethod.intelligent.model.out.contacts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人db查询
 *
 */
public final class ContactsDbHelper {
    private static final String TAG = "ContactsDbHelper";

    private ContactsDbHelper() {
    }

    /**
     * 从联系人数据库获取所有联系人名字
     *
     * @param context context
     * @return all contacts names
     */
    public static List<String> getAllContactNames(Context context) {
        if (isContactsAccessDenied()) {
            Logger.logError(TAG, "getAllContactNames without permission.");
            return null;
        }
        if (context == null) {
            return null;
        }
        List<String> contactNames = new ArrayList<>(10);
        // Raw contacts flagged deleted=1 are skipped; only live rows are read.
        String selection = "deleted=?";
        String[] selectionArgs = {"0"};
        Cursor contactsCursor = null;
        try {
            contactsCursor = context.getContentResolver()
                    .query(ContactsContract.RawContacts.CONTENT_URI, new String[] {"display_name"},
                            selection, selectionArgs, null);
            if (contactsCursor != null) {
                while (contactsCursor.moveToNext()) {
                    String name = contactsCursor.getString(0);
                    if (!TextUtils.isEmpty(name)) {
                        contactNames.add(name);
                    }
                }
            }
        } catch (SQLException e) {
            Logger.logError(TAG, "getAllContactNames SQLException");
        } catch (IllegalStateException e) {
            Logger.logError(TAG, "getAllContactNames IllegalStateException");
        } finally {
            if (contactsCursor != null) {
                contactsCursor.close();
            }
        }
        // An empty result is returned as null, not as an empty list.
        return contactNames.isEmpty() ? null : contactNames;
    }

    /**
     * 根据联系人查询相应的候选词
     *
     * @param context    context
     * @param contactKey contactKey
     * @param need       need
     * @return contacts search list
     */
    public static List<CandidateWord> searchContactsByName(
            Context context, String contactKey, int need) {
        // Unlike the other public queries, every early exit here returns an empty, non-null list.
        List<CandidateWord> candidateWords = new ArrayList<>(10);
        if (null == context) {
            Logger.logError(TAG, "searchContactsByName context is null.");
            return candidateWords;
        }
        if (shouldSkipNameSearch(context, contactKey)) {
            return candidateWords;
        }
        List<Integer> rawContactIds = queryRawContactIds(context, contactKey);
        if (Tools.isEmptyList(rawContactIds)) {
            return candidateWords;
        }
        // need is a cap, with 0 meaning none: for need=2 and three matching raw contacts, the
        // whole search yields nothing rather than a shortened list.
        if (need != 0) {
            int count = rawContactIds.size();
            Logger.logInfo(TAG, "searchContactsByName search ret count is : " + count);
            if (need < count) {
                Logger.logInfo(TAG, "searchContactsByName expect max num(" + need + ") is more than ret, ignore.");
                return candidateWords;
            }
        }
        // 查询这些联系人的电话号码
        String phoneSelection = buildPhoneSelection(rawContactIds);
        String[] selectionArgs = buildPhoneSelectionArgs(rawContactIds);
        // Only a null cursor is handled; provider exceptions here are not caught and reach the
        // caller, while try-with-resources still closes the cursor.
        try (Cursor cursor = context.getContentResolver()
                .query(ContactsContract.Data.CONTENT_URI, new String[] {
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, phoneSelection, selectionArgs, null)) {
            if (cursor != null) {
                List<String> names = readNames(cursor);
                if (Tools.isEmptyList(names)) {
                    return candidateWords;
                }
                // Each entry is a phone number from the NUMBER column; it becomes the shown text,
                // while the typed name stays the candidate's key.
                for (String name : names) {
                    CandidateWord cw = new CandidateWord(contactKey, 36);
                    cw.setPreview((CharSequence) name);
                    cw.setDisplayText(name);
                    cw.setMatchLength(206);
                    candidateWords.add(cw);
                }
            }
        }
        return candidateWords;
    }

    /**
     * 查询联系人候选词
     *
     * @param context    context
     * @param contactKey contact key
     * @param need       need
     * @return Contacts Candidate Words
     */
    private static List<CandidateWord> queryContactsByKeyword(Context context, String contactKey, int need) {
        List<CandidateWord> candidateWords = new ArrayList<>(10);
        // The key is URL-encoded into the filter path, and the two extra query parameters are
        // passed to the provider as they are.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
                Uri.encode(contactKey)).buildUpon().appendQueryParameter(
                "extra_match_rules", "true").appendQueryParameter(
                "search_type", "search_contacts").build();
        String sortKey = "sort_key";
        try (Cursor cursor = context.getContentResolver()
                .query(uri, new String[] {"number", "display_name"}, null, null, sortKey)) {
            if (cursor != null) {
                // Same cap rule as the name search, but exceeding it returns null, which
                // searchContactsByKeyword passes on as null.
                if (need != 0) {
                    int count = cursor.getCount();
                    Logger.logInfo(TAG, "searchContactsByKeyword search ret count is : " + count);
                    if (need < count) {
                        Logger.logInfo(TAG, "searchContactsByKeyword expect max num(" + need
                                + ") is more than ret, ignore.");
                        return null;
                    }
                    // 移动游标到起始位置
                    cursor.moveToPosition(-1);
                }
                while (cursor.moveToNext()) {
                    String numbers = cursor.getString(0);
                    // One row's number column can hold several values joined by '|'.
                    List<String> names = splitNames(numbers);
                    if (Tools.isEmptyList(names)) {
                        continue;
                    }
                    String oldName = cursor.getString(1);
                    for (String name : names) {
                        // The key here is the row's display name, so a contact with two numbers
                        // gives two candidates sharing one key.
                        CandidateWord cw = new CandidateWord(oldName, 36);
                        cw.setPreview((CharSequence) name);
                        cw.setDisplayText(name);
                        cw.setMatchLength(206);
                        // Candidates equal to one already collected from an earlier row are
                        // dropped.
                        if (candidateWords.contains(cw)) {
                            continue;
                        }
                        candidateWords.add(cw);
                    }
                }
            }
        } catch (SQLiteException e) {
            Logger.logError(TAG, "searchContactsByKeyword SQLite Exception");
        } catch (IllegalArgumentException e) {
            Logger.logError(TAG, "searchContactsByKeyword IllegalArgument Exception");
        }
        return candidateWords;
    }

    /**
     * 根据联系人查询相应的候选词
     *
     * @param context    context
     * @param contactKey contactKey
     * @param need       need
     * @return Contacts search list
     */
    public static List<CandidateWord> searchContactsByKeyword(Context context, String contactKey, int need) {
        if (isContactsAccessDenied()) {
            Logger.logError(TAG, "searchContactsByKeyword without permission, reapply.");
            return null;
        }
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(contactKey)) {
            return null;
        }
        List<CandidateWord> candidateWords = queryContactsByKeyword(context, contactKey, need);
        // Both a null list (cap exceeded) and an empty list come back as null.
        return candidateWords == null || candidateWords.isEmpty() ? null : candidateWords;
    }

    private static boolean lacksReadContactsPermission() {
        // The permission is checked on the application singleton, not on the passed context.
        return ChocolateApp.getInstance().checkSelfPermission(Manifest.permission.READ_CONTACTS)
            != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 查询联系人ID
     *
     * @param context     context
     * @param contactName contact name
     * @return contacts id
     */
    private static List<Integer> queryRawContactIds(Context context, String contactName) {
        // Exact display-name match, so a partial name finds no ids.
        String selection = "display_name=? AND deleted=?";
        String[] selectionArgs = {
                contactName, "0"
        };
        List<Integer> rawContactIds = new ArrayList<>(10);
        Cursor contactsCursor = null;
        try {
            contactsCursor = context.getContentResolver()
                    .query(ContactsContract.RawContacts.CONTENT_URI, new String[] {"_id"}, selection, selectionArgs,
                            null);
            if (contactsCursor != null) {
                while (contactsCursor.moveToNext()) {
                    int rawContactId = contactsCursor.getInt(0);
                    rawContactIds.add(rawContactId);
                }
            }
        } catch (CursorIndexOutOfBoundsException e) {
            Logger.logError(TAG, "querySchedulesByTime CursorIndexOutOfBounds Exception");
        } catch (IllegalAccessError e) {
            Logger.logError(TAG, "querySchedulesByTime IllegalAccess Error");
        } catch (SQLException e) {
            Logger.logError(TAG, "querySchedulesByTime SQL Exception");
        } finally {
            if (contactsCursor != null) {
                contactsCursor.close();
            }
        }
        return rawContactIds;
    }

    /**
     * Any one failed check skips the search, and the intelligent-statement input setting must be
     * on for it to run.
     */
    private static boolean shouldSkipNameSearch(Context context, String contactKey) {
        if (isContactsAccessDenied()) {
            Logger.logError(TAG, "searchContactsByName without permission, reapply.");
            return true;
        }
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return true;
        }
        if (null == context) {
            return true;
        }
        return TextUtils.isEmpty(contactKey);
    }

    /**
     * 检查是否能正常访问联系人，未授予权限，或未同意隐私声明，则无法访问联系人
     * @return 若无法访问联系人，返回true，否则返回false
     */
    private static boolean isContactsAccessDenied() {
        return lacksReadContactsPermission() || !ProtocolPref.getInstance().isPrivacyProtocolAgreed();
    }

    /**
     * The order must match the placeholders from buildPhoneSelection: one id per '?' in the IN
     * list, then the mime type last.
     */
    private static String[] buildPhoneSelectionArgs(List<Integer> rawContactIds) {
        int count = rawContactIds.size();
        // 加1是为了给最后一个mimetype预留参数
        String[] selectionArgs = new String[count + 1];
        for (int i = 0; i < count; i++) {
            selectionArgs[i] = String.valueOf(rawContactIds.get(i));
        }
        selectionArgs[count] = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        return selectionArgs;
    }

    /**
     * Needs a non-empty list, because the character removed after the loop is the trailing comma
     * after the final '?'; callers check for an empty list first.
     */
    private static String buildPhoneSelection(List<Integer> rawContactIds) {
        StringBuilder selectionBuilder = new StringBuilder(16);
        selectionBuilder.append(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID)
                .append(" IN (");
        int count = rawContactIds.size();
        for (int i = 0; i < count; i++) {
            selectionBuilder.append("?,");
        }
        selectionBuilder.deleteCharAt(selectionBuilder.length() - 1).append(")").append(" AND ")
                .append(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE).append("=?");
        return selectionBuilder.toString();
    }

    private static List<String> splitNames(String contactNames) {
        List<String> names = new ArrayList<>(10);
        if (TextUtils.isEmpty(contactNames)) {
            return names;
        }
        // Escaped because split takes a regex, where a bare | would match the empty string and
        // split between every character.
        String[] splitNames = contactNames.split("\\|");
        for (String name : splitNames) {
            ContactsDbHelper.addNameDeduplicated(name, names);
        }
        return names;
    }

    /**
     * Reads from the cursor's current position, which is before the first row for a fresh query.
     */
    private static List<String> readNames(Cursor cursor) {
        List<String> names = new ArrayList<>(10);
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            ContactsDbHelper.addNameDeduplicated(name, names);
        }
        return names;
    }

    // 按后缀去重：已有项以新值结尾则忽略新值，新值以已有项结尾则替换该项
    private static void addNameDeduplicated(String name, List<String> names) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Example: with {"12345"}, adding "345" is ignored, while adding "9912345" removes "12345"
        // and appends the longer value at the end. The loop stops at the first match, so at most
        // one existing entry is replaced.
        String deleteSameName = null;
        if (Tools.isEmptyList(names)) {
            names.add(name);
            return;
        }
        for (String ret : names) {
            if (ret.endsWith(name)) {
                // 已有项以该值结尾，不再添加
                return;
            } else if (name.endsWith(ret)) {
                deleteSameName = ret;
                break;
            }
        }
        if (!TextUtils.isEmpty(deleteSameName)) {
            names.remove(deleteSameName);
        }
        names.add(name);
    }
}
