/*
 * Runs the shared schedule parsing, labeling its log messages with confirmSchedule.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

public class ConfirmScheduleIntentionHandler extends BaseScheduleIntentionHandler {
    public ConfirmScheduleIntentionHandler() {
        super("confirmSchedule");
    }
}
