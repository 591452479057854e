/*
 * Base for intentions answered with a server list of movies. parse offers an immediate smart
 * candidate built from a query title, and doQuery then asks the server for recent titles linked to
 * a person named in the intention. doQuery stores its listener in a field and sends the request
 * asynchronously with this object as the callback. onSuccess or onFail later report to that stored
 * listener, so each reply goes to the listener of the most recent doQuery on this instance.
 * Subclasses supply the request, the person list, the type name, the query text and the candidate
 * category.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

import android.text.TextUtils;

import com.huawei.hiaction.httpclient.openapi.ICallback;
import com.huawei.hiaction.httpclient.openapi.Request;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.ICandidateListener;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.Intention;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.RelPeople;
import com.huawei.inputmethod.intelligent.model.out.server.Movie;
import com.huawei.inputmethod.intelligent.model.out.server.MovieInfo;
import com.huawei.inputmethod.intelligent.model.storage.cache.ServerConfigCahce;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SeedUtil;
import com.huawei.inputmethod.intelligent.util.SmartUtils;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseVideoIntentionHandler implements IIntentionCandidateHandler, ICallback<Movie> {
    private static final String TAG = "BaseVideoIntentionHandler";

    private String intentionName;

    /**
     * Set by doQuery and read by the async callbacks; it stays null until the first doQuery.
     */
    private ICandidateListener listener = null;

    protected BaseVideoIntentionHandler(String intentionName) {
        this.intentionName = intentionName;
    }

    /**
     * Receives true when no request body could be built, and in that case an empty JSON object is
     * sent as the body.
     */
    abstract Request buildRequest(boolean isEmpty);

    /**
     * These abstract hooks are package-private, so subclasses must live in this package.
     */
    abstract List<RelPeople> getRelPeople(Intention intention);

    abstract String getTypeName();

    abstract String formatQuery(String peopleName);

    abstract int getCategory();

    /**
     * For a person of type 4 this builds a body such as
     * {"actors":["Name"],"recent":true,"type":<getTypeName()>}. It returns null when no entry has
     * a name or a JSON error occurs, and the caller then sends an empty object instead.
     */
    private String buildRequestBody(List<RelPeople> relPeopleList) {
        RelPeople relPeople = pickPeople(relPeopleList);
        String relPeopleName = getPeopleName(relPeople);
        if (TextUtils.isEmpty(relPeopleName)) {
            return null;
        }
        JSONArray nameArray = new JSONArray();
        nameArray.put(relPeopleName);
        JSONObject body = new JSONObject();
        try {
            // 1 marks a director, 4 an actor; any other type is sent as celebrity
            switch (relPeople.getType()) {
                case 1:
                    body.put("directors", nameArray);
                    break;
                case 4:
                    body.put("actors", nameArray);
                    break;
                default:
                    body.put("celebrity", nameArray);
            }
            body.put("recent", true);
            body.put("type", getTypeName());
            return body.toString();
        } catch (JSONException e) {
            Logger.logError(TAG, "getRequestBody JSONException.");
        }
        return null;
    }

    @Override
    public void parse(ImeInfo imeInfo, Intention intention, ICandidateListener listener) {
        Logger.logInfo(TAG, imeInfo, "parse query " + intentionName + " intention.");
        // The picked person may be null, so formatQuery can receive a null name.
        List<RelPeople> relPeopleList = getRelPeople(intention);
        RelPeople people = pickPeople(relPeopleList);
        String name = getPeopleName(people);
        String title = formatQuery(name);

        List<CandidateWord> smartCandidates = SmartUtils.buildCandidates(title, imeInfo, intention);
        if (listener != null) {
            listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_SMART, smartCandidates);
        }
    }

    @Override
    public void doQuery(CandidateWord candidateWord, ICandidateListener listener) {
        Logger.logInfo(TAG, "doQuery 4 " + intentionName + " intention.");
        this.listener = listener;
        // candidateWord must not be null, and its intention is read again here rather than reusing
        // anything from parse.
        List<RelPeople> relPeopleList = getRelPeople(candidateWord.getIntention());
        String body = null;
        if (!Tools.isEmptyList(relPeopleList)) {
            body = buildRequestBody(relPeopleList);
        }
        requestServer(body);
    }

    private void requestServer(String body) {
        // Without a configured server domain, no request is made and the listener gets FAIL at
        // once.
        if (TextUtils.isEmpty(ServerConfigCahce.getImeServerDomain())) {
            if (listener != null) {
                listener.onResponse(CandidateWordPresenter.ResponseCode.FAIL,
                        CandidateWordPresenter.CandidateState.STATE_SMART, null);
            }
            return;
        }
        boolean isEmpty = TextUtils.isEmpty(body);
        // asyncSend registers this object as the callback, so the result arrives later in
        // onSuccess or onFail.
        buildRequest(isEmpty).setServerDomain(ServerConfigCahce.getImeServerDomain())
                .setRequestBody(isEmpty ? new JSONObject().toString() : body)
                .asyncSend(Movie.class, this);
        Logger.logInfo(TAG, "requestServer 4 " + intentionName + " intention.");
    }

    @Override
    public void onSuccess(int code, Movie result) {
        Logger.logInfo(TAG, "onSuccess 4 " + intentionName + " intention.");
        // A null result ends silently, and the listener gets no response in that case.
        if (result == null) {
            return;
        }
        List<MovieInfo> movies = getMovieList(result);
        if (Tools.isEmptyList(movies)) {
            Logger.logInfo(TAG, "onSuccess 4 " + intentionName + " intention videos is empty.");
            if (listener != null) {
                listener.onResponse(CandidateWordPresenter.ResponseCode.EMPTY,
                        CandidateWordPresenter.CandidateState.STATE_SMART, null);
            }
            return;
        }
        int size = movies.size();
        List<String> label = new ArrayList<>(size);
        List<CandidateWord> candidateWords = new ArrayList<>(size);
        // Every movie becomes one candidate carrying the category from getCategory, type 220 and
        // the link of the whole result, so all candidates share one link. Each movie's name also
        // goes into the suggestion labels.
        for (MovieInfo movieInfo : movies) {
            CandidateWord candidateWord = new CandidateWord(movieInfo.getName(), getCategory());
            candidateWord.setType(220);
            candidateWord.setLink(result.getLink());
            candidateWords.add(candidateWord);
            label.add(movieInfo.getName());
        }
        if (!candidateWords.isEmpty()) {
            SeedUtil.reportSeed(219);
        }
        // onResponse is called before onSuggestions, and both keep the order of the movie list.
        if (listener != null) {
            listener.onResponse(CandidateWordPresenter.ResponseCode.SUCCESS,
                    CandidateWordPresenter.CandidateState.STATE_SMART, candidateWords);
            listener.onSuggestions(label);
        }
    }

    @Override
    public void onFail(int code, String errorMsg) {
        // The error code is logged at info level, but the message text only at debug level.
        Logger.logInfo(TAG, "onFail 4 " + intentionName + " intention : " + code);
        Logger.logDebug(TAG, "onFail 4 " + intentionName + " intention : " + errorMsg);
        if (listener != null) {
            listener.onResponse(CandidateWordPresenter.ResponseCode.FAIL,
                    CandidateWordPresenter.CandidateState.STATE_SMART, null);
        }
    }

    /**
     * Returns the first non-null entry with a non-empty name and skips earlier blank ones. For
     * example, [null, unnamed, Named] yields Named, and an empty or null list yields null.
     */
    private RelPeople pickPeople(List<RelPeople> relPeopleList) {
        if (Tools.isEmptyList(relPeopleList)) {
            return null;
        }
        for (RelPeople relPeople : relPeopleList) {
            if (relPeople != null && !TextUtils.isEmpty(relPeople.getName())) {
                return relPeople;
            }
        }
        return null;
    }

    private String getPeopleName(RelPeople relPeople) {
        return relPeople == null ? null : relPeople.getName();
    }

    private List<MovieInfo> getMovieList(Movie movie) {
        return movie == null ? null : movie.getMovieList();
    }
}
