/*
 * Maps an NLU intention name to a newly created handler on every call, so no handler state is
 * shared between calls; this matters because video handlers keep the listener of their last
 * doQuery in a field.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

public class IntentionHandlerFactory {
    private IntentionHandlerFactory() {
    }

    /**
     * 处理不同意图
     *
     * @param name 意图名称
     * @return 意图处理handler
     */
    public static IIntentionCandidateHandler create(String name) {
        // The names are final locals initialised with literals, which makes them compile-time
        // constants that Java accepts as switch case labels.
        final String homeAddress = "queryHomeAddress";
        final String phoneNum = "queryUserPhoneNum";
        final String queryExpress = "queryExpressAddress";
        final String querySchedule = "querySchedule";
        final String confirmFreeTime = "confirmFreeTime";
        final String confirmSchedule = "confirmSchedule";
        final String queryContacts = "queryContacts";
        final String queryMovie = "queryMovie";
        final String queryTv = "queryTv";
        final String queryWeather = "queryWeather";
        final String queryDelicacy = "queryDelicacy";
        // Switching on a null String throws NullPointerException, so callers must pass a non-null
        // name.
        switch (name) {
            case homeAddress:
                return new QueryHomeAddrHandler();
            case phoneNum:
                return new QueryPhoneNumHandler();
            case queryExpress:
                return new QueryExpressAddressIntentionHandler();
            case querySchedule:
                return new QueryScheduleIntentionHandler();
            case confirmFreeTime:
                return new ConfirmFreeScheduleIntentionHandler();
            case confirmSchedule:
                return new ConfirmScheduleIntentionHandler();
            case queryContacts:
                return new QueryContactsIntentionHandler();
            case queryMovie:
                return new QueryMovieIntentionHandler();
            case queryTv:
                return new QueryTvIntentionHandler();
            case queryWeather:
                return new QueryWeatherIntentionHandler();
            case queryDelicacy:
                return new QueryDelicacyIntentionHandler();
            // An unknown name yields null rather than a DefaultIntentionHandler, so callers have
            // to check the result.
            default:
                return null;
        }
    }
}
