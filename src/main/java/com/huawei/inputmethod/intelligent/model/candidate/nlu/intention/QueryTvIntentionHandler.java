/*
 * TV-series variant of the video intention handler: it supplies the query wording, the request
 * endpoint, the people named in the intention, a category and the type name "tv". Unlike the movie
 * handler, it keeps no state between calls, so its category does not depend on which request was
 * built.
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
 * 查询电视剧.
 */
public class QueryTvIntentionHandler extends BaseVideoIntentionHandler {
    public QueryTvIntentionHandler() {
        super("queryTv");
    }

    @Override
    String formatQuery(String query) {
        if (TextUtils.isEmpty(query)) {
            return ChocolateApp.getInstance().getString(R.string.smart_candidate_tv_default);
        } else {
            return ChocolateApp.getInstance().getString(R.string.smart_candidate_tv, query);
        }
    }

    @Override
    Request buildRequest(boolean isQueryRelPeople) {
        Request request = new ImeRequest();
        if (isQueryRelPeople) {
            request.setServerInterface("/input/video/v1/hotTvlist").setMethod(Method.GET);
        } else {
            request.setServerInterface("/input/video/v1/celebrity/query").setMethod(Method.POST);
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

        QueryVideoAttribute queryTvAttribute = GsonUtil.toBean(attributes.get(0), QueryVideoAttribute.class);
        if (queryTvAttribute == null) {
            return null;
        }

        return queryTvAttribute.getRelPeoples();
    }

    @Override
    int getCategory() {
        return 27;
    }

    @Override
    String getTypeName() {
        return "tv";
    }
}
