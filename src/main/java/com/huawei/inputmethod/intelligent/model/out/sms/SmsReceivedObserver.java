/*
 * Watches the SMS inbox and forwards a newly arrived message to the input method as a dialogue
 * tagged verificationCode. onChange returns early unless READ_SMS is granted and the privacy
 * protocol is agreed, then submits readSmsTask to the TaskExecutor. The task reads the newest
 * inbox row from the last ten seconds, skips it when its id and body match the previous one, and
 * passes the built Dialogue to LatinIME if an instance exists. The static lock serializes inbox
 * reads across instances and guards lastSmsKey.
 */
package com.huawei.inputmethod.intelligent.model.out.sms;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;

/**
 * 截取短信校验码.
 *
 */
public class SmsReceivedObserver extends ContentObserver {
    private static final String TAG = "SmsReceivedObserver";

    /**
     * 数据库操作锁.
     */
    private static final Object lock = new Object();

    /**
     * 数据库表.
     */
    public static final Uri inboxUri = Sms.Inbox.CONTENT_URI;

    private Context context;

    /**
     * Id plus body of the last message read; starts null, so the first message read never counts
     * as a repeat.
     */
    private String lastSmsKey;

    /**
     * 构造器.
     *
     * @param context
     * @param handler
     */
    public SmsReceivedObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    private Runnable readSmsTask = new Runnable() {
        @Override
        public void run() {
            // Null here covers no context, no recent row, a repeat and a query error; each ends
            // the task quietly.
            DialogText.Dialogue smsDialogue = readLatestSms();
            if (smsDialogue == null) {
                return;
            }

            // lastSmsKey is already updated at this point, so a later change for the same message
            // is skipped as a repeat.
            LatinIME latinIME = LatinIME.getInstance();
            if (latinIME == null) {
                return;
            }

            latinIME.sendDialogue(smsDialogue, "verificationCode", null);
        }
    };

    /**
     * 读本地最新收到的消息.
     *
     * @return Dialogue
     */
    private DialogText.Dialogue readLatestSms() {
        synchronized (lock) {
            if (context == null) {
                return null;
            }

            DialogText.Dialogue dialogue;

            // Only rows dated within the last 10000 ms are queried, newest first; at now =
            // 1,000,000 the selection is date > 990000, so a message 12 s old is excluded.
            // Try-with-resources closes the cursor on every return.
            try (Cursor cursor = context.getContentResolver().query(inboxUri,
                new String[]{Sms.BODY, Sms.ADDRESS, Sms.DATE, Sms._ID},
                "date > ?", new String[]{String.valueOf(System.currentTimeMillis() - 10000)}, "date desc")) {
                if (cursor == null) {
                    return null;
                }

                if (cursor.moveToNext()) {
                    // Column indices follow the projection order: 0 body, 1 address, 2 date, 3
                    // _id.
                    String body = cursor.getString(0);
                    // A second change for the same row yields the same key, e.g. id 42 with body
                    // hi gives 42hi, and is dropped.
                    String currentKey = cursor.getString(3) + body;
                    if (TextUtils.equals(lastSmsKey, currentKey)) {
                        return null;
                    } else {
                        lastSmsKey = currentKey;
                    }
                    String telNum = cursor.getString(1);
                    long time = cursor.getLong(2);

                    dialogue = new DialogText.Dialogue();
                    dialogue.setTxt(body);
                    dialogue.setNumber(telNum);
                    dialogue.setTimestamp(time);
                    dialogue.setIsSender("0");
                } else {
                    return null;
                }
            } catch (SQLiteException exception) {
                // Query failures are logged and turned into null rather than thrown.
                Logger.logError(TAG, "readLatestSms SQLiteException");
                return null;
            } catch (IllegalArgumentException exception) {
                Logger.logError(TAG, "readLatestSms IllegalArgumentException");
                return null;
            }

            return dialogue;
        }
    }

    /**
     * 收到短信.
     *
     * @param selfChange selfChange
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        Logger.logDebug(TAG, "sms changed.");

        if (!hasReadSmsPermission() || !ProtocolPref.getInstance().isPrivacyProtocolAgreed()) {
            Logger.logDebug(TAG, "sms permission or ime_privacy_protocol is not granted.");
            return;
        }

        TaskExecutor.getInstance().submitTask(readSmsTask);
    }

    /**
     * 是否已获取短信读权限.
     *
     * @return 是否已授权
     */
    private boolean hasReadSmsPermission() {
        if (context == null) {
            return false;
        }

        // Anything other than PERMISSION_GRANTED yields false, as does a null context.
        final int state = context.checkSelfPermission(Manifest.permission.READ_SMS);
        if (state == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
}
