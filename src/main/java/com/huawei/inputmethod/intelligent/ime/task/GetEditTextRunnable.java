/*
 * Reads the text before and after the cursor from the current input connection and hands it to
 * listeners, merging requests that overlap. The first run to find no fetch in progress marks one
 * as running and fetches; runs arriving meanwhile only park their listener in the cached list.
 * When a fetch ends, the fetching thread notifies the pending listeners, then promotes any cached
 * ones and reads again for them, so only one thread reads the connection at a time. The two lists
 * and the running flag are shared statics guarded by lock.
 */
package com.huawei.inputmethod.intelligent.ime.task;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputConnection;

import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class GetEditTextRunnable implements Runnable {
    private static final String TAG = "GetEditTextRunnable";
    /**
     * Listeners to be answered by the fetch currently in progress.
     */
    private static final List<GetTextListener> pendingListeners = new ArrayList<>(10);
    /**
     * Listeners that arrived during a fetch and will get a fresh, later read.
     */
    private static final List<GetTextListener> cachedListeners = new ArrayList<>(10);
    private static final Object lock = new Object();
    private static boolean running = false;

    private GetTextListener listener;

    GetEditTextRunnable(GetTextListener listener) {
        this.listener = listener;
    }

    private static void setIsRunning(boolean b) {
        Logger.logDebug(TAG, "setIsRunning: " + b);
        running = b;
    }

    @Override
    public void run() {
        Logger.logDebug(TAG, "GetEditTextRunnable run start.");
        synchronized (lock) {
            Logger.logDebug(TAG, "get text is running : " + running);
            // A caller whose listener is parked returns immediately; its callback runs later on
            // the fetching thread.
            if (running) {
                cachedListeners.add(listener);
                return;
            } else {
                pendingListeners.add(listener);
            }

            setIsRunning(true);
        }
        fetchEditText();
        Logger.logDebug(TAG, "GetEditTextRunnable run end.");
    }

    private void fetchEditText() {
        Logger.logDebug(TAG, "getText start.");
        InputConnection ic = null;
        InputMethodService service = LatinIME.getInstance();
        if (service != null) {
            ic = service.getCurrentInputConnection();
        }

        String before = null;
        String after = null;
        if (ic != null) {
            long beforeTime = System.currentTimeMillis();
            // Reads up to 65534 chars on each side; a null result becomes an empty string, while a
            // missing connection leaves both values null.
            CharSequence cs = ic.getTextBeforeCursor(65534, 0);
            before = (cs == null) ? "" : cs.toString();
            long afterTime = System.currentTimeMillis();
            Logger.logDebug(TAG, "getText getTextBeforeCursor cost: " + (afterTime - beforeTime));
            cs = ic.getTextAfterCursor(65534, 0);
            after = (cs == null) ? "" : cs.toString();
            Logger.logDebug(TAG, "getText getTextAfterCursor cost: "
                    + (System.currentTimeMillis() - afterTime));
        } else {
            Logger.logWarn(TAG, "getText InputConnection is null.");
        }

        Logger.logDebug(TAG, "getText end.");

        boolean isRunning;
        synchronized (lock) {
            Logger.logDebug(TAG, "getText listeners size : " + pendingListeners.size());
            // Callbacks run while holding lock, so a listener that blocks also delays every new
            // request.
            for (GetTextListener listener : pendingListeners) {
                listener.onTextCompleted(before, after);
            }
            pendingListeners.clear();

            if (!Tools.isEmptyList(cachedListeners)) {
                Logger.logDebug(TAG, "getText cache listeners size : " + cachedListeners.size());
                pendingListeners.addAll(cachedListeners);
                cachedListeners.clear();
                isRunning = true;
            } else {
                setIsRunning(false);
                isRunning = false;
            }
        }

        // Example: A fetches while B and C arrive; A answers itself, moves B and C to pending, and
        // recurses to read again for them.
        if (isRunning) {
            fetchEditText();
        }
    }
}
