/*
 * Runs the shared schedule parsing under the confirmFreeTime name, which only labels its log
 * messages.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

public class ConfirmFreeScheduleIntentionHandler extends BaseScheduleIntentionHandler {
    public ConfirmFreeScheduleIntentionHandler() {
        super("confirmFreeTime");
    }
}
