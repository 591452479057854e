/*
 * Turns a string-array resource into candidate words of one type and caches the list in a static
 * map keyed by resource id. Later calls with the same id return that same list object, whatever
 * type they pass. For example, a first call with type 5 fixes type 5 for every later caller of
 * that id.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.util.SparseArray;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;

import java.util.ArrayList;
import java.util.List;

public class FixedCandidate {
    private static final SparseArray<List<CandidateWord>> cache = new SparseArray<>();

    private FixedCandidate(){

    }

    /**
     * 获取数组资源对应的候选词，结果按资源Id缓存
     *
     * @param arrayId ArrayRes Id
     */
    public static List<CandidateWord> getCandidates(final Context context, @ArrayRes int arrayId, int type) {
        List<CandidateWord> results = cache.get(arrayId);
        if (results != null) {
            return results;
        }

        results = loadCandidates(context, arrayId, type);
        cache.append(arrayId, results);
        return results;
    }

    private static List<CandidateWord> loadCandidates(final Context context, @ArrayRes int arrayId, int type) {
        List<CandidateWord> result = new ArrayList<>(10);
        // A null context yields an empty list; getCandidates caches it, so that id stays empty on
        // later calls.
        if (context != null) {
            String[] array = context.getResources().getStringArray(arrayId);
            for (String item : array) {
                result.add(new CandidateWord(item, type));
            }
        }
        return result;
    }
}
