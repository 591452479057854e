/*
 * Normalized time span of a time entity given as start and end points. Each point is a timestamp
 * plus a day-section code such as M, A or E, and either end may be absent.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu.entity;

/**
 * 标准时间：起止时间点
 *
 */
public class NormalTime {
    private NormalTimeInfo start;
    private NormalTimeInfo end;

    /**
     * 获得开始时间，JSON中没有时为null
     *
     * @return the start
     */
    public NormalTimeInfo getStart() {
        return start;
    }

    /**
     * 获得结束时间，JSON中没有时为null
     *
     * @return the end
     */
    public NormalTimeInfo getEnd() {
        return end;
    }

    /**
     * 时间点：时间戳及时段（M上午、A下午、E晚上等）
     */
    public static class NormalTimeInfo {
        private long timestamp;
        /**
         * Kept as a plain string; nothing here checks it against the known section codes.
         */
        private String section;

        public long getTimestamp() {
            return timestamp;
        }

        public String getSection() {
            return section;
        }
    }
}
