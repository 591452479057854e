/*
 * Handles a weather intention in two stages. parse turns the first intention attribute into one
 * query candidate: time text, then place text, then 天气. doQuery takes the chosen candidate and
 * finds a place in this order: the named city, the known locality, the last location, then a fresh
 * location request. It then posts to the IME server. Replies arrive in onSuccess or onFail, and
 * every outcome goes through respond to the listener that doQuery stored.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.huawei.hiaction.httpclient.openapi.ICallback;
import com.huawei.hiaction.httpclient.openapi.Method;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.ICandidateListener;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.NluParser;
import com.huawei.inputmethod.intelligent.model.out.location.ILocationListener;
import com.huawei.inputmethod.intelligent.model.out.location.ImeLocation;
import com.huawei.inputmethod.intelligent.model.out.location.ImeLocationManager;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.Intention;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.QueryWeatherAttribute;
import com.huawei.inputmethod.intelligent.model.storage.cache.ServerConfigCahce;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;
import com.huawei.inputmethod.intelligent.util.GsonUtil;
import com.huawei.inputmethod.intelligent.util.ImeRequest;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SmartUtils;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weather intention: parse offers one query candidate built from the asked time and place, and
 * doQuery asks the IME server for the weather of that place, or of the device's location.
 */
public class QueryWeatherIntentionHandler implements IIntentionCandidateHandler, ILocationListener,
        ICallback<QueryWeatherIntentionHandler.Weather> {
    private static final String TAG = "QueryWeatherIntentionHandler";

    /**
     * Set by each doQuery and read by every later callback, so answers go to the listener stored
     * by the most recent doQuery.
     */
    private ICandidateListener candidateListener = null;

    /**
     * The requested day as a timestamp, with 0 meaning none. doQuery sets it and buildBody reads
     * it, including when the body is built later in onLocateComplete.
     */
    private long date = 0;

    @Override
    public void parse(ImeInfo imeInfo, Intention intention, ICandidateListener listener) {
        Logger.logInfo(TAG, imeInfo, "parse query weather intention.");
        QueryWeatherAttribute attribute = getAttribute(intention);
        // For example, time text 明天 and place text 北京 give 明天北京天气. With no attribute, or with both
        // texts empty, the query is just 天气.
        StringBuilder query = new StringBuilder(16);
        if (attribute != null) {
            appendText(query, NluParser.getOriginalText(attribute.getTime()));
            appendText(query, attribute.getLocation() == null ? null : attribute.getLocation().getOriText());
        }
        query.append("天气");
        if (listener != null) {
            listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_SMART,
                    SmartUtils.buildCandidates(query.toString(), imeInfo, intention));
        }
    }

    @Override
    public void doQuery(CandidateWord candidateWord, ICandidateListener listener) {
        Logger.logInfo(TAG, "doQuery 4 weather intention.");
        candidateListener = listener;
        // A null candidate, or one without an intention, gives a null attribute. The query then
        // still proceeds using the device's location.
        QueryWeatherAttribute attribute = getAttribute(candidateWord == null ? null : candidateWord.getIntention());
        String city = null;
        // Reset first so a date from an earlier query never carries into this request.
        date = 0;
        if (attribute != null) {
            // 0 is the fallback, and buildBody then leaves the date out of the body.
            date = NluParser.getStartTimestampOr(attribute.getTime(), 0);
            city = attribute.getLocation() == null ? null : attribute.getLocation().getOriText();
        }
        // A place named by the user takes priority over the device locality.
        if (TextUtils.isEmpty(city)) {
            city = ImeLocationManager.getInstance().getLocality();
        }
        if (!TextUtils.isEmpty(city)) {
            requestServer(buildBody("city", city, null));
            return;
        }
        // Coordinates are tried only when no city name is known.
        ImeLocation location = ImeLocationManager.getInstance().getLastLocation();
        if (location != null) {
            requestServer(buildBody("lat", location.getLatitude(), location.getLongitude()));
            return;
        }
        // Last resort: an asynchronous location request whose answer arrives in onLocateComplete.
        ImeLocationManager.getInstance().requestLocation(this);
    }

    @Override
    public void onLocateComplete(boolean isSuccess, ImeLocation imeLocation) {
        // Only a null location fails, with LOCATION_FAIL. Any non-null location leads to a
        // coordinate request.
        if (imeLocation == null) {
            respond(CandidateWordPresenter.ResponseCode.LOCATION_FAIL, null);
        } else {
            requestServer(buildBody("lat", imeLocation.getLatitude(), imeLocation.getLongitude()));
        }
    }

    @Override
    public void onSuccess(int serverCode, Weather weather) {
        // A missing reply or an empty forecast list is reported as EMPTY, not FAIL.
        if (weather == null || Tools.isEmptyList(weather.forecasts)) {
            respond(CandidateWordPresenter.ResponseCode.EMPTY, null);
            return;
        }
        List<CandidateWord> candidates = new ArrayList<>(weather.forecasts.size());
        for (String forecast : weather.forecasts) {
            // Each forecast line becomes its own candidate. All of them use the same constant and
            // carry the reply's link as their label.
            CandidateWord candidate = new CandidateWord(forecast, 49);
            candidate.setLabel(weather.link);
            candidates.add(candidate);
        }
        respond(CandidateWordPresenter.ResponseCode.SUCCESS, candidates);
    }

    @Override
    public void onFail(int errorCode, String reason) {
        Logger.logInfo(TAG, "onFail 4 weather intention : " + errorCode);
        respond(CandidateWordPresenter.ResponseCode.FAIL, null);
    }

    private void respond(CandidateWordPresenter.ResponseCode code, List<CandidateWord> candidates) {
        if (candidateListener != null) {
            candidateListener.onResponse(code, CandidateWordPresenter.CandidateState.STATE_SMART, candidates);
        }
    }

    private void requestServer(String body) {
        // A failed body build or an empty server domain ends at once with FAIL, without sending a
        // request.
        if (body == null || TextUtils.isEmpty(ServerConfigCahce.getImeServerDomain())) {
            respond(CandidateWordPresenter.ResponseCode.FAIL, null);
            return;
        }
        // The reply is parsed into Weather and delivered to this handler's onSuccess or onFail.
        new ImeRequest().setServerDomain(ServerConfigCahce.getImeServerDomain())
                .setServerInterface("/input/weather/v1/query")
                .setMethod(Method.POST)
                .setRequestBody(body)
                .asyncSend(Weather.class, this);
    }

    /**
     * {"city": name} or {"lat", "lon"}, plus "date" (ms) when the user named a time.
     */
    private String buildBody(String key, Object value, Object lon) {
        JSONObject body = new JSONObject();
        try {
            body.put(key, value);
            // lon is null for the city form, so only coordinate bodies get a lon key. For example,
            // lat 31.2, lon 121.5 and date 0 give {"lat":31.2,"lon":121.5}.
            if (lon != null) {
                body.put("lon", lon);
            }
            if (date > 0) {
                body.put("date", date);
            }
            return body.toString();
        } catch (JSONException e) {
            Logger.logError(TAG, "buildBody JSONException");
        }
        // Returning null passes the JSON error on to requestServer, which reports it as FAIL.
        return null;
    }

    private static void appendText(StringBuilder builder, String text) {
        if (!TextUtils.isEmpty(text)) {
            builder.append(text);
        }
    }

    private static QueryWeatherAttribute getAttribute(Intention intention) {
        if (intention == null) {
            return null;
        }
        List<JsonElement> attributes = intention.getAttributes();
        if (Tools.isEmptyList(attributes)) {
            return null;
        }
        // Only the first attribute is read. An intention with no attributes yields null, and parse
        // then offers the plain 天气 query.
        return GsonUtil.toBean(attributes.get(0), QueryWeatherAttribute.class);
    }

    /**
     * Server answer: a detail link and one line per forecast day.
     */
    static class Weather {
        /**
         * These fields are filled when the server reply is parsed, and onSuccess reads them
         * directly.
         */
        private String link;

        private List<String> forecasts;
    }
}
