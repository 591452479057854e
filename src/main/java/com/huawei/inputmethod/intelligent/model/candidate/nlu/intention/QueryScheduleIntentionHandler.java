/*
 * Schedule-query handler that only gives the base schedule handler the intention name
 * "querySchedule".
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

/**
 * 查询日程.
 */
public class QueryScheduleIntentionHandler extends BaseScheduleIntentionHandler {
    public QueryScheduleIntentionHandler() {
        super("querySchedule");
    }
}
