/*
 * Creates and migrates the ime.db SQLite file at schema version 4, which holds input histories,
 * per-language default candidates, recent emojis and email suffixes. One lazily built instance is
 * shared. The platform helper calls onCreate for a new file and onUpgrade when the stored version
 * is lower. Table names live in Tables and column names in the nested column interfaces, and the
 * CREATE statements combine the two. A new column therefore has to be added to an interface, to
 * its CREATE statement and to an upgrade step.
 */
package com.huawei.inputmethod.intelligent.model.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Ime database helper.
 */
public class ImeSqLiteOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "ImeSqLiteOpenHelper";
    /**
     * The lock and the volatile field form a double-checked lazy singleton. Volatile makes a fully
     * constructed helper visible to every thread that reads the field without the lock.
     */
    private static final Object instanceLock = new Object();
    private static volatile ImeSqLiteOpenHelper instance = null;

    private ImeSqLiteOpenHelper(Context context) {
        // Version 4 must match the last step that onUpgrade chains to. If it is raised without a
        // new step, existing files get no schema change, while new files still receive the full
        // onCreate layout.
        super(context, "ime.db", null, 4);
    }

    /**
     * Returns null for a null context, so callers must check the result. The context from the
     * first successful call is kept for the life of the process, and contexts passed later are
     * ignored.
     */
    public static ImeSqLiteOpenHelper getInstance(final Context context) {
        if (context == null) {
            Logger.logError(TAG, "ImeSqLiteOpenHelper getInstance context is null.");
            return null;
        }
        // The first check avoids locking once the instance exists. The second check stops two
        // threads that both saw null from each building a helper.
        if (ImeSqLiteOpenHelper.instance == null) {
            synchronized (instanceLock) {
                if (ImeSqLiteOpenHelper.instance == null) {
                    ImeSqLiteOpenHelper.instance = new ImeSqLiteOpenHelper(context);
                }
            }
        }
        return ImeSqLiteOpenHelper.instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db == null) {
            Logger.logInfo(TAG, "onCreate db is null.");
            return;
        }
        // onCreate builds every table directly, including the emoji and email-suffix tables that
        // the upgrade steps add. A new file therefore reaches the version-4 layout without running
        // any upgrade step, and IF NOT EXISTS makes each statement harmless if a table is already
        // present.
        createSearchInputHistoryTable(db);
        // The reply history is the only history table with a user ID column. FREQUENCY defaults to
        // 1, so an inserted row counts as one use unless a value is given.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.REPLY_INPUT_HISTORY
                + " (" + ReplyInputHistory._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ReplyInputHistory.PACKAGE_NAME + " TEXT,"
                + ReplyInputHistory.USER_ID + " TEXT,"
                + ReplyInputHistory.TEXT + " TEXT,"
                + ReplyInputHistory.FREQUENCY + " INTEGER DEFAULT 1,"
                + ReplyInputHistory.MODIFY_TIME + " INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.DEFAULT_INPUT_HISTORY
                + " (" + DefaultInputHistory._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DefaultInputHistory.PACKAGE_NAME + " TEXT,"
                + DefaultInputHistory.TEXT + " TEXT,"
                + DefaultInputHistory.FREQUENCY + " INTEGER DEFAULT 1,"
                + DefaultInputHistory.MODIFY_TIME + " INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.PREFIX_MATCH_INPUT_HISTORY
                + " (" + PrefixMatchInputHistory._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PrefixMatchInputHistory.PACKAGE_NAME + " TEXT,"
                + PrefixMatchInputHistory.TEXT + " TEXT,"
                + PrefixMatchInputHistory.FREQUENCY + " INTEGER DEFAULT 1,"
                + PrefixMatchInputHistory.MODIFY_TIME + " INTEGER);");

        // The English, simplified and traditional Chinese candidate tables share one layout: a
        // GROUP_NUM column and no package column, unlike the history tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.ENGLISH_DEFAULT_CANDIDATE
                + " (" + EnglishDefaultCandidate._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + EnglishDefaultCandidate.TEXT + " TEXT,"
                + EnglishDefaultCandidate.GROUP_NUM + " INTEGER,"
                + EnglishDefaultCandidate.FREQUENCY + " INTEGER DEFAULT 1,"
                + EnglishDefaultCandidate.MODIFY_TIME + " INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.SIMPLIFIED_CHINESE_DEFAULT_CANDIDATE
                + " (" + SimplifiedChineseDefaultCandidate._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SimplifiedChineseDefaultCandidate.TEXT + " TEXT,"
                + SimplifiedChineseDefaultCandidate.GROUP_NUM + " INTEGER,"
                + SimplifiedChineseDefaultCandidate.FREQUENCY + " INTEGER DEFAULT 1,"
                + SimplifiedChineseDefaultCandidate.MODIFY_TIME + " INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.TRADITIONAL_CHINESE_DEFAULT_CANDIDATE
                + " (" + TraditionalChineseDefaultCandidate._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + TraditionalChineseDefaultCandidate.TEXT + " TEXT,"
                + TraditionalChineseDefaultCandidate.GROUP_NUM + " INTEGER,"
                + TraditionalChineseDefaultCandidate.FREQUENCY + " INTEGER DEFAULT 1,"
                + TraditionalChineseDefaultCandidate.MODIFY_TIME + " INTEGER);");

        // The emoji and email-suffix tables are built through the same helpers that the upgrade
        // steps call, so created and upgraded files end with identical definitions.
        createRecentEmojisTable(db);

        createEmailSuffixTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            Logger.logError(TAG, "onUpgrade db is null.");
            return;
        }
        // Each step overwrites oldVersion so that the next if also runs. For example, version 1
        // runs upgradeTo2, then upgradeFrom2To3, then upgradeFrom3To4, while version 3 runs only
        // the last step. The final step does not advance oldVersion, so a later step must add that
        // assignment.
        Logger.logInfo(TAG, "onUpgrade update db from version( " + oldVersion + " ) to version( " + newVersion + " )");
        if (oldVersion == 1) {
            upgradeTo2(db);
            oldVersion = 2;
        }
        if (oldVersion == 2) {
            upgradeFrom2To3(db);
            oldVersion = 3;
        }
        if (oldVersion == 3) {
            upgradeFrom3To4(db);
        }
    }

    /**
     * Called only from onCreate, which is why its log line names onCreate.
     */
    private void createSearchInputHistoryTable(SQLiteDatabase db) {
        Logger.logInfo(TAG, "ImeSqLiteOpenHelper onCreate.");
        // Only the search history table has the view type, field ID and associative text columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.SEARCH_INPUT_HISTORY
                + " (" + SearchInputHistory._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SearchInputHistory.PACKAGE_NAME + " TEXT,"
                + SearchInputHistory.VIEW_TYPE + " TEXT,"
                + SearchInputHistory.FIELD_ID + " TEXT,"
                + SearchInputHistory.TEXT + " TEXT,"
                + SearchInputHistory.ASSOCIATIVE_TEXT + " TEXT,"
                + SearchInputHistory.FREQUENCY + " INTEGER DEFAULT 1,"
                + SearchInputHistory.MODIFY_TIME + " INTEGER);");
    }

    private void upgradeTo2(SQLiteDatabase db) {
        Logger.logInfo(TAG, "updateDataBaseTo2");
        createRecentEmojisTable(db);
    }

    private void upgradeFrom2To3(SQLiteDatabase db) {
        Logger.logInfo(TAG, "updateDataBaseFrom2To3");
        createEmailSuffixTable(db);
    }

    private void upgradeFrom3To4(SQLiteDatabase db) {
        Logger.logInfo(TAG, "updateDataBaseFrom3To4");
        // Removes four fixed English candidate texts by exact match on the text column. The values
        // are bound through the four placeholders. ret is the number of rows deleted, and it is 0
        // when none of the texts is present.
        int ret = db.delete(Tables.ENGLISH_DEFAULT_CANDIDATE,
                EnglishDefaultCandidate.TEXT + " IN (?, ?, ?, ?)",
                new String[] {"That's", "understand", "stand up", "listen and repeat"});
        Logger.logInfo(TAG, "updateDataBaseFrom3To4 ret : " + ret);
    }

    private void createRecentEmojisTable(SQLiteDatabase db) {
        // TYPE holds the emoticon kind as an integer. Like the other tables, FREQUENCY starts at 1
        // and MODIFY_TIME has no default.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.RECENT_EMOJIS
                + " (" + RecentEmojis._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + RecentEmojis.TEXT + " TEXT,"
                + RecentEmojis.TYPE + " INTEGER,"
                + RecentEmojis.FREQUENCY + " INTEGER DEFAULT 1,"
                + RecentEmojis.MODIFY_TIME + " INTEGER);");
    }

    private void createEmailSuffixTable(SQLiteDatabase db) {
        // Same layout as the language candidate tables, with a GROUP_NUM column and no package
        // column.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.EMAIL_SUFFIX_DEFAULT_CANDIDATE
                + " (" + EmailSuffixDefaultCandidate._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + EmailSuffixDefaultCandidate.TEXT + " TEXT,"
                + EmailSuffixDefaultCandidate.GROUP_NUM + " INTEGER,"
                + EmailSuffixDefaultCandidate.FREQUENCY + " INTEGER DEFAULT 1,"
                + EmailSuffixDefaultCandidate.MODIFY_TIME + " INTEGER);");
    }

    /**
     * Ime tables.
     */
    public static final class Tables {
        /**
         * 搜索框输入历史数据表.
         */
        public static final String SEARCH_INPUT_HISTORY = "searchInputHistory";
        /**
         * 聊天对话框输入历史数据表
         */
        public static final String REPLY_INPUT_HISTORY = "replyInputHistory";
        /**
         * 默认输入历史数据表
         */
        public static final String DEFAULT_INPUT_HISTORY = "defaultInputHistory";
        /**
         * 前缀匹配输入历史数据表
         */
        public static final String PREFIX_MATCH_INPUT_HISTORY = "prefixMatchInputHistory";
        /**
         * 英文默认候选数据表
         */
        public static final String ENGLISH_DEFAULT_CANDIDATE = "englishDefaultCandidate";
        /**
         * 简体中文默认候选数据表
         */
        public static final String SIMPLIFIED_CHINESE_DEFAULT_CANDIDATE = "simplifiedChineseDefaultCandidate";
        /**
         * 繁体中文默认候选数据表
         */
        public static final String TRADITIONAL_CHINESE_DEFAULT_CANDIDATE = "traditionalChineseDefaultCandidate";
        /**
         * 近期表情
         */
        public static final String RECENT_EMOJIS = "recentEmojis";
        /**
         * 邮箱后缀
         */
        public static final String EMAIL_SUFFIX_DEFAULT_CANDIDATE = "emailSuffixDefaultCandidate";
    }

    /**
     * Search input history table columns.
     */
    public interface SearchInputHistory extends BaseColumns, PackageColumns, CommonColumns {
        /**
         * 输入历史输入框viewType
         */
        String VIEW_TYPE = "viewType";
        /**
         * 输入历史输入框Id
         */
        String FIELD_ID = "fieldId";
        /**
         * 输入历史联想数据
         */
        String ASSOCIATIVE_TEXT = "associativeText";
    }

    /**
     * Reply input history table columns.
     */
    public interface ReplyInputHistory extends BaseColumns, UserColumns, PackageColumns, CommonColumns {
    }

    /**
     * Default input history table columns.
     */
    public interface DefaultInputHistory extends BaseColumns, PackageColumns, CommonColumns {
    }

    /**
     * Prefix input history table columns.
     */
    public interface PrefixMatchInputHistory extends BaseColumns, PackageColumns, CommonColumns {
    }

    /**
     * These column interfaces are private and are read only by the CREATE and DELETE statements in
     * this class. The history column interfaces above are public for use by other code.
     */
    private interface EnglishDefaultCandidate extends BaseColumns, CommonColumns, GroupColumns {
    }

    private interface SimplifiedChineseDefaultCandidate extends BaseColumns, CommonColumns, GroupColumns {
    }

    private interface TraditionalChineseDefaultCandidate extends BaseColumns, CommonColumns, GroupColumns {
    }

    private interface EmailSuffixDefaultCandidate extends BaseColumns, CommonColumns, GroupColumns {
    }

    private interface RecentEmojis extends BaseColumns, CommonColumns, EmoticonColumns {
    }

    /**
     * Common column: needed in any database table.
     */
    public interface CommonColumns {
        /**
         * 联想字段
         */
        String TEXT = "text";
        /**
         * 使用频率
         */
        String FREQUENCY = "frequency";
        /**
         * 更新时间
         */
        String MODIFY_TIME = "modifyTime";
    }

    /**
     * Package code used in many table.
     */
    public interface PackageColumns {
        /**
         * 包名
         */
        String PACKAGE_NAME = "packageName";
    }

    /**
     * Emoticon column.
     */
    public interface EmoticonColumns {
        /**
         * 表情类型
         */
        String TYPE = "type";
    }

    /**
     * User code used in many table.
     */
    public interface UserColumns {
        /**
         * 回话窗口
         */
        String USER_ID = "userId";
    }

    /**
     * Group used in many table.
     */
    public interface GroupColumns {
        /**
         * 按照群组进行分组存储
         */
        String GROUP_NUM = "groupNum";
    }
}
