/*
 * Sends function-event seeds to HwReportManager, and each call reports the given code with a count
 * of 1. record and report are aliases of reportSeed.
 */
package com.huawei.inputmethod.intelligent.util;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.report.HwReportManager;

import java.util.List;

/**
 * Seed util
 *
 */
public class SeedUtil {
    private SeedUtil() {
    }

    public static void reportSeed(int code) {
        HwReportManager.getInstance().reportFunctionEvent(code, 1);
    }

    public static void record(int code) {
        reportSeed(code);
    }

    public static void report(int code) {
        reportSeed(code);
    }

    public static void reportSeedIfValid(int code) {
        // -1 marks an unset seed id
        if (code!=-1) {
            reportSeed(code);
        }
    }

    public static void reportSeedForCandidates(List<CandidateWord> candidateWords) {
        // An empty candidate list reports nothing and only logs at debug level.
        if (Tools.isEmptyList(candidateWords)) {
            Logger.logDebug("SeedUtil","candidateWords is empty, ignore.");
            return;
        }

        // Report once if any candidate has type 39
        for (CandidateWord candidateWord : candidateWords) {
            if (candidateWord.getType() == 39) {
                reportSeed(211);
                // The break keeps it to a single report per call, however many candidates match.
                break;
            }
        }
    }
}
