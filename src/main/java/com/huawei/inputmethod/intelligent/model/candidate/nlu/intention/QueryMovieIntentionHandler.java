/*
 * Movie variant of the video intention handler: it supplies the query wording, the request
 * endpoint, the people named in the intention, a category and the type name "movie". buildRequest
 * records in usingHotList which endpoint it chose, and getCategory reads that flag, so the
 * category matches the latest request built.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiaction.httpclient.openapi.Method;
import com.huawei.hiaction.httpclient.openapi.Request;
import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.Intention;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.QueryVideoAttribute;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.RelPeople;
import com.huawei.inputmethod.intelligent.util.GsonUtil;
import com.huawei.inputmethod.intelligent.util.ImeRequest;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.List;

/**
 * QueryMovieIntentionHandler.
 */
public class QueryMovieIntentionHandler extends BaseVideoIntentionHandler {
    /**
     * Set by each request: true for a hot-list request, false otherwise.
     */
    private boolean usingHotList = false;

    /**
     * Hands the intention name "queryMovie" to the base handler.
     */
    public QueryMovieIntentionHandler() {
        super("queryMovie");
    }

    @Override
    String formatQuery(String query) {
        if (TextUtils.isEmpty(query)) {
            return ChocolateApp.getInstance().getString(R.string.smart_candidate_movie_default);
        } else {
            return ChocolateApp.getInstance().getString(R.string.smart_candidate_movie, query);
        }
    }

    @Override
    Request buildRequest(boolean isQueryRelPeople) {
        Request request = new ImeRequest().setMethod(Method.POST);
        if (isQueryRelPeople) {
            usingHotList = true;
            request.setServerInterface("/input/video/v1/hotlist");
        } else {
            usingHotList = false;
            request.setServerInterface("/input/video/v1/celebrity/query");
        }
        return request;
    }

    @Override
    List<RelPeople> getRelPeople(Intention intention) {
        if (intention == null) {
            return null;
        }
        List<JsonObject> attributes = intention.getAttributes();
        if (Tools.isEmptyList(attributes)) {
            return null;
        }

        QueryVideoAttribute queryMovieAttribute = GsonUtil.toBean(attributes.get(0), QueryVideoAttribute.class);
        if (queryMovieAttribute == null) {
            return null;
        }

        return queryMovieAttribute.getRelPeoples();
    }

    @Override
    int getCategory() {
        return usingHotList ? 30 : 27;
    }

    @Override
    String getTypeName() {
        return "movie";
    }
}
