/*
 * Condition of a rule as read from JSON with Gson: a match string, a contain string and a list of
 * match formats, plus a Pattern field that parsing does not fill.
 */
package com.huawei.inputmethod.intelligent.model.bean.rule;

import com.google.gson.annotations.SerializedName;
import com.huawei.inputmethod.intelligent.model.bean.KeepNotProguard;

import java.util.List;
import java.util.regex.Pattern;

/**
 * @Description：规则条件
 */
@KeepNotProguard
public class Condition {
    private String match;
    /**
     * Gson skips transient fields, so after parsing this stays null until setMatchPattern supplies
     * a compiled Pattern.
     */
    private transient Pattern matchPattern;
    private String contain;
    /**
     * The JSON key is the singular matchFormat, not the field name.
     */
    @SerializedName("matchFormat")
    private List<String> matchFormats;

    public String getMatch() {
        return this.match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public Pattern getMatchPattern() {
        return this.matchPattern;
    }

    public void setMatchPattern(Pattern matchPattern) {
        this.matchPattern = matchPattern;
    }

    public String getContain() {
        return this.contain;
    }

    public void setContain(String contain) {
        this.contain = contain;
    }

    public List<String> getMatchFormats() {
        return this.matchFormats;
    }

    public void setMatchFormats(List<String> matchFormats) {
        this.matchFormats = matchFormats;
    }
}
