/*
 * Maps one year's holiday configuration from JSON: the year number, the phrases that refer to that
 * year, and a list of holidays. Each holiday has keywords and a date range.
 */
package com.huawei.inputmethod.intelligent.model.bean.config;

import com.huawei.inputmethod.intelligent.model.bean.KeepNotProguard;

import java.util.List;

/**
 * @Description: 节假日配置：年份、年份前缀文本（如“今年”）及节日列表
 *
 */
@KeepNotProguard
public class Holidays {
    private int year;
    private List<String> yearTexts;
    private List<Holiday> holidays;

    public int getYear() {
        return year;
    }

    public List<String> getYearTexts() {
        return yearTexts;
    }

    public List<Holiday> getHolidays() {
        return holidays;
    }

    /**
     * 节日：关键字及起止日期（yyyy-MM-dd，含结束日）
     */
    @KeepNotProguard
    public static class Holiday {
        private List<String> oriTexts;
        /**
         * Dates stay as strings with no parsing or range check here, so a malformed date reaches
         * the reader unchanged.
         */
        private String start;
        private String end;

        public List<String> getOriTexts() {
            return oriTexts;
        }

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }
    }
}
