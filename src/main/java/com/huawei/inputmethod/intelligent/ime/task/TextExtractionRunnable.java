/*
 * Gathers the text around the cursor and, optionally, the user's dialogue from the content sensor,
 * then reports both to one listener. On run it submits a GetEditTextRunnable and, if requested, a
 * ContentSensorRunnable, passing itself as the callback to each; each callback stores its result
 * and counts down a shared latch. The running thread waits on that latch for at most 800 ms and
 * then delivers whatever has arrived, with empty strings and null dialog text as defaults.
 */
package com.huawei.inputmethod.intelligent.ime.task;

import com.huawei.inputmethod.intelligent.model.out.contentsensor.ContentSensorWrapper;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TextExtractionRunnable extends BaseRunnable implements ContentSensorWrapper.IContentSensorListener,
        GetTextListener {
    private static final String TAG = "TextExtractionRunnable";

    /**
     * Shared across instances so each extraction gets a distinct, increasing task id.
     */
    private static AtomicInteger idCounter = new AtomicInteger();

    private boolean doContentSensor;
    private String textBefore = "";
    private String textAfter = "";
    private DialogText dialogText;
    private TextExtractionListener listener;
    private long startTime;
    private CountDownLatch latch;

    public TextExtractionRunnable(boolean doContentSensor, TextExtractionListener listener) {
        super(idCounter.incrementAndGet());
        this.doContentSensor = doContentSensor;
        this.listener = listener;
        // One count per expected callback: text plus dialogue, or text alone.
        if (this.doContentSensor) {
            latch = new CountDownLatch(2);
        } else {
            latch = new CountDownLatch(1);
        }
    }

    @Override
    public void onDialogText(DialogText dialogText) {
        Logger.logDebug(TAG, getTaskId(),
                "onMessage, content sensor cost time : " + (System.currentTimeMillis() - startTime));
        // A dialogue with an empty list is treated like no dialogue, so the listener sees null.
        if (dialogText != null && Tools.isEmptyList(dialogText.getDialogues())) {
            Logger.logDebug(TAG, getTaskId(), "onMessage, dialogue list is empty.");
            dialogText = null;
        }
        this.dialogText = dialogText;
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public void run() {
        Logger.logDebug(TAG, getTaskId(), "text extraction do content sensor: " + doContentSensor);
        startTime = System.currentTimeMillis();
        if (doContentSensor) {
            TaskExecutor.getInstance().submitTextExtractionTask(new ContentSensorRunnable(getTaskId(), this));
        }
        TaskExecutor.getInstance().submitTextTask(new GetEditTextRunnable(this));
        if (latch != null) {
            try {
                // Example: with content sensing on and no sensor reply, the text arrives, the
                // count stays at 1, and after 800 ms the listener gets the text with null dialog
                // text.
                boolean isCountReachedZero = latch.await(800, TimeUnit.MILLISECONDS);
                Logger.logDebug(TAG, "text extraction await isCountReachedZero : " + isCountReachedZero);
            } catch (InterruptedException e) {
                Logger.logError(TAG, getTaskId(), "TextExtractionRunnable InterruptedException.");
            }
        }
        Logger.logDebug(TAG, getTaskId(),
                "text extraction cost : " + (System.currentTimeMillis() - startTime));
        if (listener != null) {
            Logger.logDebug(TAG, getTaskId(), "onTextExtracted.");
            listener.onTextExtracted(getTaskId(), textBefore, textAfter, dialogText);
        }
    }

    @Override
    public void onTextCompleted(String before, String after) {
        Logger.logDebug(TAG, getTaskId(),
                "onTextCompleted, get text cost time : " + (System.currentTimeMillis() - startTime));
        // These may be null when no input connection was available.
        textBefore = before;
        textAfter = after;
        if (latch != null) {
            latch.countDown();
        }
    }
}
