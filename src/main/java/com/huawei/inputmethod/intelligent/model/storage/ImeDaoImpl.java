/*
 * Stores and queries an input method's typing history, default candidate word lists and recent
 * emoticons in SQLite tables, through a lazily created singleton that gets its open helper from
 * the application instance. Each public operation first checks the helper with ensureDbHelper, and
 * most catch and log SQLiteException and IllegalArgumentException, returning null or nothing
 * instead. History writes go through recordInputHistory, which runs clearExpiredHistory at most
 * once per 24 hours and then either inserts a row or raises the frequency of the row picked by the
 * matching buildSelection and buildSelectionArgs. Reads turn rows into CandidateWord objects per
 * table in toCandidateWord, and search history rows expand their JSON associative text into nested
 * child candidates. Table names are plain strings matched in switch statements, so a name outside
 * those cases yields null selections, empty arguments or no candidate.
 */
package com.huawei.inputmethod.intelligent.model.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.InputText;
import com.huawei.inputmethod.intelligent.model.bean.SymbolCandidate;
import com.huawei.inputmethod.intelligent.model.bean.emoji.BaseEmoticon;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store impl
 */
public class ImeDaoImpl implements IImeDao {
    private static final String TAG = "ImeDaoImpl";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile ImeDaoImpl instance = null;
    private static final Object instanceLock = new Object();
    /**
     * Set in the constructor and fetched again by ensureDbHelper if it is null; every database
     * access in this class goes through it.
     */
    private ImeSqLiteOpenHelper dbHelper;
    /**
     * Row limits per history table, read by clearExpiredHistory. Only the four history tables
     * appear here, so the candidate and emoticon tables are never aged out or trimmed.
     */
    private Map<String, Integer> tableLimits;
    /**
     * Tables wiped by clearOnRestoreToDefault: the four history tables and the four
     * default-candidate tables. The recentEmojis table is not listed, so recent emoticons survive
     * a restore.
     */
    private List<String> tableNames;

    /**
     * Time of the last cleanup in milliseconds. Starting at zero makes the first
     * recordInputHistory call after construction run the cleanup. It is held only in memory, so
     * each new process cleans again on its first history write.
     */
    private long lastCleanTime = 0;

    private ImeDaoImpl() {
        dbHelper = ImeSqLiteOpenHelper.getInstance(ChocolateApp.getInstance());

        tableLimits = new HashMap<>(16);
        tableLimits.put("prefixMatchInputHistory", 100);
        tableLimits.put("defaultInputHistory", 10000);
        tableLimits.put("replyInputHistory", 10000);
        tableLimits.put("searchInputHistory", 10000);

        tableNames = new ArrayList<>(10);
        tableNames.add("prefixMatchInputHistory");
        tableNames.add("defaultInputHistory");
        tableNames.add("replyInputHistory");
        tableNames.add("searchInputHistory");
        tableNames.add("englishDefaultCandidate");
        tableNames.add("simplifiedChineseDefaultCandidate");
        tableNames.add("traditionalChineseDefaultCandidate");
        tableNames.add("emailSuffixDefaultCandidate");
    }

    /**
     * get instance
     * @return instance
     */
    public static ImeDaoImpl getInstance() {
        // The unsynchronized check skips the lock once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new ImeDaoImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Returns whether a helper is available, retrying the lookup once when the field is null.
     * Every caller returns early, with null or nothing, when this is false.
     */
    private boolean ensureDbHelper() {
        if (dbHelper == null) {
            Logger.logError(TAG, "wtf imeSQLiteOpenHelper is null.");
            dbHelper = ImeSqLiteOpenHelper.getInstance(ChocolateApp.getInstance());
            if (dbHelper == null) {
                Logger.logError(TAG, "wtf imeSQLiteOpenHelper is still null!");
            }
        }
        return dbHelper != null;
    }

    @Override
    public void recordInputHistory(String table, InputText inputText) {
        if (!ensureDbHelper()) {
            return;
        }
        try {
            // Cleanup runs before the frequency lookup, so a row just removed as stale is counted
            // as new and inserted again rather than updated.
            clearExpiredHistory();
            // Zero means no row matched the table's selection; for defaultInputHistory, for
            // example, the match is on packageName and text together.
            int frequency = queryFrequency(table, inputText);
            if (frequency == 0) {
                // buildInputHistoryValues returns null for tables it does not know, and then
                // nothing is written.
                ContentValues values = buildInputHistoryValues(table, inputText);
                if (values == null) {
                    return;
                }
                long ret = dbHelper.getWritableDatabase().insert(table, null, values);
                Logger.logDebug(TAG, "insertInputHistory int 2 table( " + table + " ) ret : " + ret);
            } else {
                // Existing row: frequency goes up by one and modifyTime is refreshed, e.g. 3
                // becomes 4. The same selection used for the lookup picks the rows to update.
                ContentValues updateValues = new ContentValues();
                updateValues.put("frequency", frequency + 1);
                updateValues.put("modifyTime", System.currentTimeMillis());
                long ret = dbHelper.getWritableDatabase()
                        .update(table, updateValues, buildSelection(table), buildSelectionArgs(table, inputText));
                Logger.logDebug(TAG, "insertInputHistory update 2 table( " + table + " ) ret : " + ret);
            }
        } catch (SQLiteException e) {
            Logger.logError(TAG, "insertInputHistory SQLiteException");
        } catch (IllegalArgumentException e) {
            Logger.logError(TAG, "insertInputHistory IllegalArgumentException");
        }
    }

    /**
     * Merges the incoming associative JSON into the stored value of the row picked by
     * buildSelection, or stores it unchanged when the row has none. If no row matches, the update
     * changes nothing, so recordInputHistory must have created the row first.
     */
    @Override
    public void updateAssociativeText(String table, InputText inputText) {
        if (!ensureDbHelper()) {
            return;
        }
        if (inputText == null || TextUtils.isEmpty(inputText.getAssociativeText())) {
            return;
        }

        try {
            String currentAssociativeText = queryAssociativeText(table, inputText);
            ContentValues values = new ContentValues();
            if (TextUtils.isEmpty(currentAssociativeText)) {
                values.put("associativeText", inputText.getAssociativeText());
            } else {
                // The stored text is passed as dest and the new text as src, so mergeJson keeps
                // the new value on a conflicting key and adds keys found only in the stored
                // object.
                JSONObject currentJsonObject = new JSONObject(currentAssociativeText);
                JSONObject newJsonObject = new JSONObject(inputText.getAssociativeText());
                newJsonObject = mergeJson(currentJsonObject, newJsonObject);
                values.put("associativeText", newJsonObject.toString());
            }

            long ret = dbHelper.getWritableDatabase()
                    .update(table, values, buildSelection(table), buildSelectionArgs(table, inputText));
            Logger.logDebug(TAG, "updateInputHistoryAssociativeText update 2 table( " + table + " ) ret : " + ret);
        } catch (SQLiteException e) {
            Logger.logError(TAG, "updateInputHistoryAssociativeText SQLiteException");
        } catch (IllegalArgumentException e) {
            Logger.logError(TAG, "updateInputHistoryAssociativeText IllegalArgumentException");
        } catch (JSONException e) {
            Logger.logError(TAG, "updateInputHistoryAssociativeText JSONException");
        }
    }

    /**
     * Returns the history rows for one exact package, view type and field, newest first. Any empty
     * key returns null rather than an empty list.
     */
    @Override
    public List<CandidateWord> queryCandidatesByPackageViewField(String table, String packageName, String viewType,
            String fieldId) {
        if (!ensureDbHelper()) {
            return null;
        }
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(viewType) || TextUtils.isEmpty(fieldId)) {
            return null;
        }
        String selection = "packageName=? and viewType=? and fieldId=?";
        String[] selectionArgs = {packageName, viewType, fieldId};
        return queryCandidatesWithOrder(table, selection, selectionArgs, "modifyTime DESC");
    }

    @Override
    public List<CandidateWord> queryCandidatesByPrefix(String table, String keyPrefix) {
        if (!ensureDbHelper()) {
            return null;
        }
        if (TextUtils.isEmpty(keyPrefix)) {
            return null;
        }
        // Matches texts that start with the prefix but not the prefix itself, e.g. prefix "he"
        // yields "hello" but not "he". SQLite's LIKE ignores ASCII case by default, so "He" also
        // matches "hello".
        String selection = "text like ? and text!=?";
        String[] selectionArgs = {keyPrefix + "%", keyPrefix};
        List<CandidateWord> list =
                queryCandidatesWithOrder(table, selection, selectionArgs, "frequency desc");
        if (!Tools.isEmptyList(list)) {
            for (CandidateWord word : list) {
                // Each result remembers the prefix that produced it as its source tag.
                word.setSourceTag(keyPrefix);
            }
        }
        return list;
    }

    @Override
    public List<CandidateWord> queryCandidatesByFrequency(String table, String packageName, String userId,
            int threshold) {
        if (!ensureDbHelper()) {
            return null;
        }
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // The userId condition is appended last so its placeholder lines up with the third
        // argument. Without a userId the query covers every user of the package; e.g. threshold 3
        // keeps rows with frequency 3 or more.
        StringBuilder selection = new StringBuilder(16);
        selection.append("packageName").append("=?")
                .append(" and ").append("frequency")
                .append(">=?");
        String[] selectionArgs;
        if (TextUtils.isEmpty(userId)) {
            selectionArgs = new String[2];
            selectionArgs[0] = packageName;
            selectionArgs[1] = String.valueOf(threshold);
        } else {
            selectionArgs = new String[3];
            selectionArgs[0] = packageName;
            selectionArgs[1] = String.valueOf(threshold);
            selectionArgs[2] = userId;
            selection.append(" and ").append("userId")
                    .append("=?");
        }
        return queryCandidates(table, selection.toString(), selectionArgs);
    }

    /**
     * Raises the frequency of a default candidate found by case-insensitive text. A word with no
     * row, or with frequency zero, is left untouched.
     */
    @Override
    public void updateDefaultCandidateFrequency(String table, String text) {
        if (!ensureDbHelper()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // Only the first matching row is read; groupNum is column 0 and frequency column 1.
            cursor = queryByText(database, table, text, new String[]{"groupNum", "frequency"});
            if (cursor != null && cursor.moveToNext()) {
                int frequency = cursor.getInt(1);
                // Returning here still runs the finally block, which closes the cursor.
                if (frequency == 0) {
                    return;
                }
                int groupNum = cursor.getInt(0);
                String[] args;
                String selection;
                // Ungrouped words are updated alone, grouped words update the whole group.
                if (groupNum == 0) {
                    // Ungrouped words match by lowercased text, e.g. "Hello" updates both "hello"
                    // and "HELLO" rows.
                    selection = "LOWER(text)=?";
                    args = new String[]{text.toLowerCase(Locale.ENGLISH)};
                } else {
                    // Every row of the group is set to this word's frequency plus one, so the
                    // group shares one count; e.g. groupNum 2 with frequency 5 sets all group-2
                    // rows to 6.
                    selection = "groupNum=?";
                    args = new String[]{String.valueOf(groupNum)};
                }
                ContentValues values = new ContentValues();
                values.put("frequency", frequency + 1);
                values.put("modifyTime", System.currentTimeMillis());
                long ret = dbHelper.getWritableDatabase().update(table, values, selection, args);
                Logger.logDebug(TAG, "updateDefaultCandidateWordFrequency update 2 table( " + table + " ) ret : "
                        + ret);
            }
        } catch (SQLiteException e) {
            Logger.logError(TAG, "updateDefaultCandidateWordFrequency SQLiteException");
        } catch (IllegalArgumentException e) {
            Logger.logError(TAG, "updateDefaultCandidateWordFrequency IllegalArgumentException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the rows of a default-candidate table whose text equals the word.
     */
    public void deleteWord(String table, String text) {
        // Unlike the lookups in updateDefaultCandidateFrequency, this delete matches text exactly,
        // so rows differing only in case remain.
        if (!ensureDbHelper()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            long ret = dbHelper.getWritableDatabase().delete(table, "text=?", new String[]{text});
            Logger.logDebug(TAG, "deleteWord delete from table( " + table + " ) ret : " + ret);
        } catch (SQLiteException e) {
            Logger.logError(TAG, "deleteWord SQLiteException");
        } catch (IllegalArgumentException e) {
            Logger.logError(TAG, "deleteWord IllegalArgumentException");
        }
    }

    /**
     * Deletes the row whose _id equals historyId; the count of removed rows is only logged.
     */
    @Override
    public void deleteHistoryById(String table, String historyId) {
        if (!ensureDbHelper()) {
            return;
        }
        try {
            long ret = dbHelper.getWritableDatabase()
                    .delete(table, "_id=?",
                            new String[]{historyId});
            Logger.logDebug(TAG, "deleteInputHistory delete from table( " + table + " ) with id( " + historyId
                    + ") ret : " + ret);
        } catch (SQLiteException e) {
            Logger.logError(TAG, "deleteInputHistory SQLiteException");
        } catch (IllegalArgumentException e) {
            Logger.logError(TAG, "deleteInputHistory IllegalArgumentException");
        }
    }

    /**
     * Returns every row's text ordered by frequency, highest first, recased by queryUsageType: 1
     * capitalizes the first letter ("hello" to "Hello"), 2 uppercases the whole word ("HELLO"),
     * and any other value keeps the stored case.
     */
    @Override
    public List<CandidateWord> queryTopWords(String table, int queryUsageType) {
        if (!ensureDbHelper()) {
            return null;
        }
        try (Cursor cursor = dbHelper.getReadableDatabase().query(table, new String[]{"text"}, null,
                null, null, null, "frequency desc")) {
            if (cursor == null) {
                return null;
            }
            List<CandidateWord> list = new ArrayList<>(10);
            while (cursor.moveToNext()) {
                String text = cursor.getString(0);
                if (queryUsageType == 1) {
                    text = text.substring(0, 1).toUpperCase(Locale.ENGLISH) + text.substring(1);
                } else if (queryUsageType == 2) {
                    text = text.toUpperCase(Locale.ENGLISH);
                }
                // Each word carries the group code of its table from getDefaultCandidateGroup.
                CandidateWord word = new CandidateWord(text, getDefaultCandidateGroup(table));
                list.add(word);
            }
            return list;
        } catch (SQLiteException e) {
            Logger.logError(TAG, "updateDefaultCandidateWordFrequency SQLiteException");
        } catch (IllegalArgumentException e) {
            Logger.logError(TAG, "updateDefaultCandidateWordFrequency IllegalArgumentException");
        }
        return null;
    }

    /**
     * Maps each default-candidate table to a fixed group code; any other table gets 0.
     */
    private int getDefaultCandidateGroup(String table) {
        switch (table) {
            case "simplifiedChineseDefaultCandidate":
                return 43;
            case "traditionalChineseDefaultCandidate":
                return 44;
            case "englishDefaultCandidate":
                return 45;
            default:
                return 0;
        }
    }

    /**
     * Loads a word list into a default-candidate table. The start time is also the modifyTime of
     * every row written in this run, and the total time taken is logged.
     */
    @Override
    public void initDefaultCandidates(String table, List<String> candidateWords, int group) {
        long start = System.currentTimeMillis();
        Logger.logDebug(TAG, "initDefaultCandidateWords for table(" + table + ") start.");
        if (!ensureDbHelper()) {
            return;
        }
        if (Tools.isEmptyList(candidateWords)) {
            return;
        }
        insertDefaultCandidateWords(table, candidateWords, group, start);
        Logger.logDebug(TAG, "initDefaultCandidateWords for table(" + table + ") end with time cost : "
                + (System.currentTimeMillis() - start));
    }

    /**
     * All writes share one transaction; an exception skips setTransactionSuccessful, so
     * endTransaction rolls back every row written so far.
     */
    private void insertDefaultCandidateWords(String table, List<String> candidateWords, int group, long start) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            for (int i = 0; i < candidateWords.size(); i++) {
                String text = candidateWords.get(i);
                if (TextUtils.isEmpty(text)) {
                    continue;
                }

                // Group zero means no grouping. Otherwise consecutive runs of group words share a
                // number starting at 1, e.g. group 3 gives indexes 0 to 2 group 1, 3 to 5 group 2,
                // and 7 group 3. Skipped empty entries still use up an index.
                int newGroup = group == 0 ? 0 : (i / group) + 1;

                boolean needUpdate;
                // queryIntField returns 0 for a missing row as well as a stored 0, so only a
                // nonzero stored frequency skips the word; otherwise it is inserted.
                if (newGroup == 0) {
                    int frequency = queryIntField(writableDatabase, table, text, "frequency");
                    if (frequency != 0) {
                        continue;
                    }
                    needUpdate = false;
                } else {
                    // A word already in its target group is skipped. A word in another nonzero
                    // group is moved by update, while one with groupNum 0 or no row is inserted.
                    int currentGroup = queryIntField(writableDatabase, table, text, "groupNum");
                    if (currentGroup == newGroup) {
                        continue;
                    }
                    needUpdate = currentGroup != 0;
                }

                ContentValues values = new ContentValues();
                values.put("text", text);
                values.put("modifyTime", start);
                values.put("groupNum", newGroup);
                if (needUpdate) {
                    writableDatabase.update(table, values, "text=?",
                            new String[]{text});
                } else {
                    writableDatabase.insert(table, null, values);
                }
            }
            writableDatabase.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.logError(TAG, "initDefaultCandidateWords SQLiteException");
        } catch (IllegalArgumentException e) {
            Logger.logError(TAG, "initDefaultCandidateWords IllegalArgumentException");
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Stores an emoticon as Base64 of its UTF-8 bytes and moves it to the front of the recent list
     * by refreshing modifyTime. A text already stored only gets the new time and keeps its
     * original type.
     */
    @Override
    public void saveRecentEmoticon(String table, BaseEmoticon emoticon) {
        if (!ensureDbHelper()) {
            return;
        }
        if (TextUtils.isEmpty(emoticon.getText())) {
            return;
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            // queryIdByText compares against this same encoded form, and getRecentEmoticons
            // reverses it when reading.
            String text = Base64.encodeToString(emoticon.getText().getBytes("UTF-8"),
                    Base64.DEFAULT);
            // -1 means no row has this encoded text; any other value is that row's _id.
            int id = queryIdByText(database, table, text);
            ContentValues values = new ContentValues();
            values.put("modifyTime", System.currentTimeMillis());
            if (id == -1) {
                values.put("text", text);
                values.put("type", emoticon.getType());
                long ret = database.insert(table, null, values);
                Logger.logInfo(TAG, "insertRecentEmoticon insert ret : " + ret);
            } else {
                long ret = database.update(table, values, "_id=?",
                        new String[]{String.valueOf(id)});
                Logger.logInfo(TAG, "insertRecentEmoticon update ret : " + ret);
            }
            database.setTransactionSuccessful();
        } catch (UnsupportedEncodingException e) {
            Logger.logError(TAG, "insertRecentEmoticon UnsupportedEncodingException");
        } catch (SQLiteException e) {
            Logger.logError(TAG, "insertRecentEmoticon SQLiteException");
        } catch (IllegalArgumentException e) {
            Logger.logError(TAG, "insertRecentEmoticon IllegalArgumentException");
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns up to queryNum recent emoticons, newest first, each decoded from Base64 back to its
     * UTF-8 text.
     */
    @Override
    public List<BaseEmoticon> getRecentEmoticons(String table, int queryNum) {
        if (!ensureDbHelper()) {
            return null;
        }
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        try (Cursor cursor = readableDatabase.query(table, new String[]{"text",
                "type"}, null, null, null, null, "modifyTime desc",
                String.valueOf(queryNum))){
            if (cursor != null) {
                List<BaseEmoticon> list = new ArrayList<>(10);
                while (cursor.moveToNext()) {
                    // Only recentEmojis has an emoticon type. For any other table the first row
                    // makes the whole call return null, while an empty table still gives an empty
                    // list.
                    BaseEmoticon emoticon = createEmoticonForTable(table);
                    if (emoticon == null) {
                        return null;
                    }
                    String temp = cursor.getString(0);
                    // Reverses saveRecentEmoticon: decode the Base64, then read the bytes as
                    // UTF-8.
                    String text = new String(Base64.decode(temp.getBytes("UTF-8"),
                            Base64.DEFAULT),"UTF-8");
                    emoticon.setText(text);
                    emoticon.setType(cursor.getInt(1));
                    list.add(emoticon);
                }
                return list;
            }
        } catch (SQLiteException e) {
            Logger.logError(TAG, "getRecentEmoticons SQLiteException");
        } catch (IllegalArgumentException e) {
            Logger.logError(TAG, "getRecentEmoticons IllegalArgumentException");
        } catch (UnsupportedEncodingException e) {
            Logger.logError(TAG, "getRecentEmoticons UnsupportedEncodingException");
        }
        return null;
    }

    /**
     * Empties every table in tableNames in one transaction. SQLite errors are not caught here; on
     * failure endTransaction rolls back, so either all listed tables are emptied or none.
     */
    @Override
    public void clearOnRestoreToDefault() {
        if (Tools.isEmptyList(tableNames)) {
            return;
        }
        if (!ensureDbHelper()) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (String tableName : tableNames) {
                long ret = db.delete(tableName, null, null);
                Logger.logDebug(TAG, "clearOnRestore2Default table(" + tableName + ") ret : " + ret);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only recentEmojis maps to an emoticon object; any other table gives null.
     */
    private BaseEmoticon createEmoticonForTable(String table) {
        switch (table) {
            case "recentEmojis":
                return new SymbolCandidate();
            default:
                return null;
        }
    }

    /**
     * Selection that identifies one history row per table. It pairs by position with
     * buildSelectionArgs, so both switches must list the same tables with placeholders in the same
     * order. An unknown table yields null, meaning no WHERE clause.
     */
    private String buildSelection(String table) {
        switch (table) {
            case "searchInputHistory":
                return "packageName=? and viewType=? and fieldId=? and text=?";
            case "replyInputHistory":
                return "packageName=? and userId=? and text=?";
            case "defaultInputHistory":
                return "packageName=? and text=?";
            case "prefixMatchInputHistory":
                return "text=?";
            default:
                return null;
        }
    }

    /**
     * Arguments in placeholder order, e.g. replyInputHistory gives packageName, userId, then text.
     */
    private String[] buildSelectionArgs(String table, InputText inputText) {
        switch (table) {
            case "searchInputHistory":
                return new String[]{inputText.getPackageName(), inputText.getViewType(), inputText.getFieldId(),
                        inputText.getText()};
            case "replyInputHistory":
                return new String[]{inputText.getPackageName(), inputText.getUserId(), inputText.getText()};
            case "defaultInputHistory":
                return new String[]{inputText.getPackageName(), inputText.getText()};
            case "prefixMatchInputHistory":
                return new String[]{inputText.getText()};
            default:
                return new String[0];
        }
    }

    /**
     * Columns for a new history row. packageName and modifyTime go into every known table,
     * including prefixMatchInputHistory, and only searchInputHistory stores associativeText on
     * insert.
     */
    private ContentValues buildInputHistoryValues(String table, InputText inputText) {
        ContentValues values = new ContentValues();
        values.put("packageName", inputText.getPackageName());
        values.put("modifyTime", System.currentTimeMillis());
        switch (table) {
            case "searchInputHistory":
                values.put("viewType", inputText.getViewType());
                values.put("fieldId", inputText.getFieldId());
                values.put("text", inputText.getText());
                values.put("associativeText", inputText.getAssociativeText());
                return values;
            case "replyInputHistory":
                values.put("userId", inputText.getUserId());
                values.put("text", inputText.getText());
                return values;
            case "defaultInputHistory":
            case "prefixMatchInputHistory":
                values.put("text", inputText.getText());
                return values;
            default:
                return null;
        }
    }

    /**
     * Same query with no ORDER BY, so rows come in the database's own order.
     */
    private List<CandidateWord> queryCandidates(String table, String selection, String[] selectionArgs) {
        return queryCandidatesWithOrder(table, selection, selectionArgs, null);
    }

    /**
     * Reads all columns of the matching rows and converts them with readCandidates. Errors are
     * logged and give null, while no matching rows give an empty list.
     */
    @Nullable
    private List<CandidateWord> queryCandidatesWithOrder(String table, String selection, String[] selectionArgs,
            String orderBy) {
        try (Cursor cursor = dbHelper.getReadableDatabase()
                .query(table, null, selection, selectionArgs, null, null, orderBy)) {
            if (cursor != null) {
                return readCandidates(table, cursor);
            }
        } catch (SQLiteException e) {
            Logger.logError(TAG, "getInputHistory SQLiteException");
        } catch (IllegalArgumentException e) {
            Logger.logError(TAG, "getInputHistory IllegalArgumentException");
        }
        return null;
    }

    /**
     * Columns are looked up by name, so one reader serves every history table. associativeText is
     * optional and stays null when the table lacks it. Rows from a table toCandidateWord does not
     * map are dropped.
     */
    private List<CandidateWord> readCandidates(String table, Cursor cursor) {
        List<CandidateWord> candidates = new ArrayList<>(10);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String text = cursor.getString(cursor.getColumnIndex("text"));
            String associative = null;
            int associativeIndex = cursor.getColumnIndex("associativeText");
            if (-1 != associativeIndex) {
                associative = cursor.getString(associativeIndex);
            }
            int frequency = cursor.getInt(cursor.getColumnIndex("frequency"));
            long modifyTime = cursor.getLong(cursor.getColumnIndex("modifyTime"));

            CandidateWord word = toCandidateWord(table, id, text, associative, frequency, modifyTime);
            if (word == null) {
                continue;
            }
            candidates.add(word);
        }
        return candidates;
    }

    /**
     * Chooses the candidate type code and score per table: default history uses
     * CommonUtils.getAgeAdjustedValue, reply history getDecayedScore, which also takes the text
     * length, and prefix history the raw frequency.
     */
    private CandidateWord toCandidateWord(String table, int id, String text, String associative, int frequency,
            long modifyTime) {
        switch (table) {
            case "searchInputHistory":
                return buildSearchHistoryCandidate(id, text, associative, frequency, modifyTime);
            case "replyInputHistory":
                return new CandidateWord(15, text, id,
                        CommonUtils.getDecayedScore(frequency, modifyTime, text.length()), modifyTime);
            case "defaultInputHistory":
                return new CandidateWord(13, text, id,
                        CommonUtils.getAgeAdjustedValue(frequency, modifyTime), modifyTime);
            case "prefixMatchInputHistory":
                return new CandidateWord(7, text, id, frequency, modifyTime);
            default:
                return null;
        }
    }

    /**
     * Joins the search text with the single-key chain of its associative JSON and turns a
     * branching level into child candidates. Unparseable JSON is logged and treated as absent,
     * giving the plain text. E.g. "weather" with {"today":{"rain":{}}} yields "weather today rain"
     * and no children.
     */
    private CandidateWord buildSearchHistoryCandidate(int id, String text, String associative, int frequency,
            long modifyTime) {
        StringBuilder builder = new StringBuilder(text);
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(associative)) {
            try {
                jsonObject = new JSONObject(associative);
            } catch (JSONException e) {
                Logger.logError(TAG, "getSearchHistoryCandidateWord JSONException.");
            }
        }
        List<CandidateWord> children = appendJsonWords(builder, jsonObject);
        CandidateWord word = new CandidateWord(16, builder.toString(), id,
                CommonUtils.getAgeAdjustedValue(frequency, modifyTime), modifyTime);
        if (!Tools.isEmptyList(children)) {
            word.setChildren(children);
        }
        return word;
    }

    /**
     * Frequency of the first row matched by the table's selection, or 0 when none matches. SQLite
     * exceptions propagate to the catch in recordInputHistory.
     */
    private int queryFrequency(String table, InputText inputText) {
        String selection = buildSelection(table);
        String[] selectionArgs = buildSelectionArgs(table, inputText);
        try (Cursor cursor = dbHelper.getReadableDatabase()
                .query(table, new String[]{"frequency"}, selection, selectionArgs, null, null, null)){
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(0);
            }
            return 0;
        }
    }

    /**
     * Same lookup as queryFrequency but returns associativeText; null when no row matches or the
     * column holds null.
     */
    private String queryAssociativeText(String table, InputText inputText) {
        String selection = buildSelection(table);
        String[] selectionArgs = buildSelectionArgs(table, inputText);
        try (Cursor cursor = dbHelper.getReadableDatabase()
                .query(table, new String[]{"associativeText"}, selection, selectionArgs, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(0);
            }
            return null;
        }
    }

    /**
     * Reads one int column of the first case-insensitive text match; 0 stands for both no row and
     * a stored 0.
     */
    private int queryIntField(SQLiteDatabase database, String table, String text, String field) {
        Cursor cursor = null;
        try {
            cursor = queryByText(database, table, text, new String[]{field});
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Compares the lowercased column with the text lowered under English locale rules, e.g.
     * "Hello" matches a stored "HELLO". The caller owns the returned cursor and must close it.
     */
    private Cursor queryByText(SQLiteDatabase database, String table, String text, String[] columns) {
        String selection = "LOWER(text)=?";
        String[] args = {text.toLowerCase(Locale.ENGLISH)};
        return database.query(table, columns, selection, args, null, null, null);
    }

    /**
     * Exact match on the stored text; returns the first matching _id or -1, and closes the cursor
     * itself.
     */
    private int queryIdByText(SQLiteDatabase database, String table, String text) {
        String selection = "text=?";
        String[] args = {text};
        Cursor cursor = database.query(table, new String[]{"_id"}, selection,
                args, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Returns srcJsonObject, mutated in place. When dest has no keys, src is returned as is.
     */
    private JSONObject mergeJson(JSONObject destJsonObject, JSONObject srcJsonObject) throws JSONException {
        // Walks dest's keys: a key only in dest is copied into src, and a key in both recurses
        // when both values are objects and otherwise keeps src's value. E.g. dest
        // {"a":{"x":{}},"b":1} and src {"a":{"y":{}}} give {"a":{"y":{},"x":{}},"b":1}.
        JSONArray name = destJsonObject.names();
        if (name == null) {
            return srcJsonObject;
        }
        int length = name.length();
        for (int i = 0; i < length; i++) {
            String key = name.optString(i);
            if (srcJsonObject.has(key)) {
                JSONObject destChild = destJsonObject.optJSONObject(key);
                JSONObject srcChild = srcJsonObject.optJSONObject(key);
                if (destChild != null && srcChild != null) {
                    srcJsonObject.put(key, mergeJson(destChild, srcChild));
                }
            } else {
                srcJsonObject.put(key, destJsonObject.opt(key));
            }
        }
        return srcJsonObject;
    }

    /**
     * Follows single-key levels, appending each key with a leading space, until a level has no
     * keys or several. A level with several keys becomes child candidates, and a blank single key
     * stops the walk. E.g. {"a":{"b":{}}} appends " a b" and returns null; {"a":{},"c":{}} returns
     * children " a" and " c".
     */
    private List<CandidateWord> appendJsonWords(StringBuilder builder, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONArray name = jsonObject.names();
        if (name == null) {
            return null;
        }
        int length = name.length();
        if (length == 1) {
            String key = name.optString(0);
            if (TextUtils.isEmpty(key.trim())) {
                return null;
            }
            builder.append(" ").append(key);
            return appendJsonWords(builder, jsonObject.optJSONObject(key));
        }
        // Blank keys are skipped, so the list can be empty; buildSearchHistoryCandidate then
        // attaches no children.
        List<CandidateWord> children = new ArrayList<>(10);
        for (int i = 0; i < length; i++) {
            String key = name.optString(i);
            if (TextUtils.isEmpty(key.trim())) {
                continue;
            }
            children.add(buildJsonCandidate(key, jsonObject.optJSONObject(key)));
        }
        return children;
    }

    /**
     * Builds a candidate from the key with a leading space, collapsing single-key chains into one
     * word and turning several keys into children. E.g. key "a" with {"b":{"c":{}}} gives " a b
     * c"; with {"b":{},"c":{}} it gives " a" with children " b" and " c".
     */
    private CandidateWord buildJsonCandidate(String key, JSONObject jsonObject) {
        CandidateWord word = new CandidateWord(" " + key);
        if (jsonObject == null) {
            return word;
        }
        JSONArray childrenNames = jsonObject.names();
        if (childrenNames == null) {
            return word;
        }
        int childLength = childrenNames.length();
        if (childLength == 1) {
            String childKey = childrenNames.optString(0);
            if (TextUtils.isEmpty(childKey.trim())) {
                return word;
            }
            return buildJsonCandidate(key + " " + childKey, jsonObject.optJSONObject(childKey));
        }
        List<CandidateWord> wordChildren = new ArrayList<>(10);
        for (int i = 0; i < childLength; i++) {
            String childKey = childrenNames.optString(i);
            if (TextUtils.isEmpty(childKey.trim())) {
                continue;
            }
            wordChildren.add(buildJsonCandidate(childKey, jsonObject.optJSONObject(childKey)));
        }
        word.setChildren(wordChildren);
        return word;
    }

    /**
     * Returns the modifyTime at or below which rows must go so that at most n remain, or 0 when
     * the table already has n rows or fewer. Rows are read oldest first and the cursor stops on
     * the last surplus row; e.g. 105 rows with n 100 reads the 5th oldest time. Rows sharing that
     * time are all deleted, so fewer than n can remain.
     */
    private long getExpireTimestamp(SQLiteDatabase db, String table, int n) {
        Cursor cursor = db.query(table, new String[]{"modifyTime"}, null, null, null,
                null, "modifyTime ASC");
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                if (n < count) {
                    int num = count - n;
                    cursor.moveToPosition(num - 1);
                    long expireTimestamp = cursor.getLong(0);
                    Logger.logInfo(TAG, "the size diff between total and cache is : " + num
                            + ", expire timestamp is : " + expireTimestamp);
                    return expireTimestamp;
                } else {
                    Logger.logInfo(TAG, "total size(" + count + ") is less than cache size(" + n
                            + "), do not need clear cache.");
                }
            } finally {
                cursor.close();
            }
        }
        return 0L;
    }

    // Runs at most once a day: drops stale rows, then trims each table down to its size limit.
    private void clearExpiredHistory() {
        // An empty limits map skips cleanup without touching lastCleanTime.
        if (Tools.isEmptyMap(tableLimits)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Math.abs also treats a clock moved back by less than a day as recent, e.g. a
        // lastCleanTime one hour in the future still skips.
        if (Math.abs(now - lastCleanTime) < 24 * 60 * 60 * 1000L) {
            return;
        }
        // Set before the work, so a run that throws is not retried until a day later.
        lastCleanTime = now;

        // 604800000 ms is 7 days and 2592000000 ms is 30 days.
        long timeOneWeekAgo = now - 604800000L;
        long timeOneMonthAgo = now - 2592000000L;

        // Rows used once expire after a week and rows used more than once after a month; e.g.
        // frequency 1 from 8 days ago is deleted, frequency 4 from 8 days ago is kept. Rows with
        // frequency 0 match neither branch.
        String selection = "(frequency=? AND modifyTime<?) OR (frequency>? AND modifyTime<?)";
        String[] selectionArgs = new String[]{"1", String.valueOf(timeOneWeekAgo), "1",
            String.valueOf(timeOneMonthAgo)};
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            // Each table is first aged, then trimmed, so its limit counts only rows that survived
            // the age rule; e.g. prefixMatchInputHistory keeps about its 100 newest.
            for (Map.Entry<String, Integer> entry : tableLimits.entrySet()) {
                String table = entry.getKey();
                long ret = writableDatabase.delete(table, selection, selectionArgs);
                Logger.logDebug(TAG, "clear table(" + table + ") ret : " + ret);
                long expireTimestamp = getExpireTimestamp(writableDatabase, table, entry.getValue());
                if (0L != expireTimestamp) {
                    long ret2 = writableDatabase.delete(table, "modifyTime<=?",
                            new String[]{String.valueOf(expireTimestamp)});
                    Logger.logDebug(TAG, "clear table(" + table + ") by time ret : " + ret2);
                }
            }
            // All tables are cleaned in one transaction, so a failure rolls back every delete and
            // the exception reaches the catch in recordInputHistory.
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }
}
