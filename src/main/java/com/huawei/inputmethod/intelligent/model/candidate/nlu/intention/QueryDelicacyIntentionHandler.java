/*
 * Turns a recognized food-search intention into a smart candidate and, once that candidate is
 * chosen, asks the IME server for nearby businesses. parse builds the shown query text from the
 * intention's location through parseLocation, which fills the shared address and city fields.
 * doQuery parses those fields again from the chosen candidate and picks a request body: address
 * plus city, else the last known coordinates, else a fresh location request whose answer arrives
 * in onLocateComplete. The server's answer comes back in onSuccess or onFail. The location and
 * server callbacks report to the listener saved by doQuery, so that call must come first.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiaction.httpclient.openapi.ICallback;
import com.huawei.hiaction.httpclient.openapi.Method;
import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.ICandidateListener;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.NluParser;
import com.huawei.inputmethod.intelligent.model.out.location.ILocationListener;
import com.huawei.inputmethod.intelligent.model.out.location.ImeLocation;
import com.huawei.inputmethod.intelligent.model.out.location.ImeLocationManager;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.CoreLocation;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.LocationEntity;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.Intention;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.QueryDelicacyAttribute;
import com.huawei.inputmethod.intelligent.model.out.server.Delicacy;
import com.huawei.inputmethod.intelligent.model.out.server.PoiInfo;
import com.huawei.inputmethod.intelligent.model.storage.cache.ServerConfigCahce;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;
import com.huawei.inputmethod.intelligent.util.GsonUtil;
import com.huawei.inputmethod.intelligent.util.ImeRequest;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SeedUtil;
import com.huawei.inputmethod.intelligent.util.SmartUtils;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query Delicacy Handler.
 */
public class QueryDelicacyIntentionHandler implements IIntentionCandidateHandler, ILocationListener,
        ICallback<Delicacy> {
    private static final String TAG = "QueryDelicacyIntentionHandler";

    /**
     * Location entity types that getCoreLocation rejects; an entity of either type yields no
     * address and no location-based query.
     */
    private static final List<String> invalidLocationTypes = Arrays.asList(
            "nsgAC",
            "nspBA"
    );

    /**
     * Listener saved by doQuery so the asynchronous callbacks and requestServer can answer it;
     * null until the first doQuery.
     */
    private ICandidateListener candidateListener = null;

    /**
     * Shared between parse, doQuery and onLocateComplete. It keeps the last parsed address until a
     * later parseLocation overwrites it or doQuery clears it for a new candidate.
     */
    private String address = null;

    /**
     * City from the last parsed location; doQuery falls back to the device locality when it is
     * empty, and buildCityBody sends it together with address.
     */
    private String city = null;

    /**
     * parseLocation.
     *
     * @param locationEntity locationEntity
     * @return is parse success True for success False for failed
     */
    private boolean parseLocation(LocationEntity locationEntity) {
        CoreLocation coreLocation = getCoreLocation(locationEntity);
        if (coreLocation == null) {
            Logger.logDebug(TAG, "parseLocation core location is null , ignore.");
            return false;
        }

        // City is set before any emptiness check, so a parse that later returns false can still
        // leave city filled.
        city = NluParser.getInfoValue(coreLocation.getCity());

        StringBuilder address4build = new StringBuilder(10);
        boolean isAppend = true;

        appendLocationInfo(address4build, coreLocation.getCounty());
        appendLocationInfo(address4build, coreLocation.getDistrict());
        appendLocationInfo(address4build, coreLocation.getSubDistrict());
        appendLocationInfo(address4build, coreLocation.getTown());
        appendLocationInfo(address4build, coreLocation.getVillage());
        appendLocationInfo(address4build, coreLocation.getSubVillage());
        appendLocationInfo(address4build, coreLocation.getRegion());

        final String road = NluParser.getInfoValue(coreLocation.getRoad());
        final String location = NluParser.getInfoValue(coreLocation.getLocation());

        // When road and location overlap, only the one that contains the other is appended, so the
        // shared text is not repeated: road "A Rd" and location "A Rd 5" give just "A Rd 5".
        // Otherwise both are appended below, each with any road number from its extend info.
        if (!TextUtils.isEmpty(road)
                && !TextUtils.isEmpty(location)) {
            if (location.contains(road)) {
                address4build.append(location);
            } else if (road.contains(location)) {
                address4build.append(road);
            } else {
                isAppend = false;
            }
        } else {
            isAppend = false;
        }

        if (!isAppend) {
            appendLocationInfo(address4build, coreLocation.getRoad());
            appendLocationInfo(address4build, coreLocation.getLocation());
        }

        address = address4build.toString();

        // The entity's whole value replaces the built address when the build is empty or longer
        // than that value. For example, a 12-character build against an 8-character value becomes
        // the value, so address never grows past the raw text.
        if (!TextUtils.isEmpty(coreLocation.getValue())) {
            if (TextUtils.isEmpty(address)) {
                Logger.logDebug(TAG, "parseLocation address is empty.");
                address = coreLocation.getValue();
            } else if (address.length() > coreLocation.getValue().length()) {
                Logger.logDebug(TAG, "parseLocation address length is invalid.");
                address = coreLocation.getValue();
            }
        }

        if (TextUtils.isEmpty(address)) {
            Logger.logInfo(TAG, "parseLocation address is null, ignore.");
            return false;
        }

        return true;
    }

    @Override
    public void parse(final ImeInfo imeInfo, Intention intention, ICandidateListener listener) {
        Logger.logInfo(TAG, imeInfo, "parse query delicacy intention.");
        String query = null;

        // No location entity gives the generic default query, but an entity that fails
        // parseLocation leaves query null, and the listener then gets a null list.
        LocationEntity locationEntity = getLocationEntity(intention);
        if (locationEntity == null) {
            query = ChocolateApp.getInstance().getString(R.string.smart_candidate_delicacy_default);
        } else {
            if (parseLocation(locationEntity)) {
                query = ChocolateApp.getInstance().getString(R.string.smart_candidate_delicacy, address);
            }
        }

        if (listener != null) {
            if (TextUtils.isEmpty(query)) {
                Logger.logInfo(TAG, imeInfo, "parse query delicacy intention with illegal keyword, ignore.");
                // A null candidate list tells the listener there is no smart candidate for this
                // input.
                listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_SMART, null);
            } else {
                List<CandidateWord> candidateWords = SmartUtils.buildCandidates(query, imeInfo, intention);
                listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_SMART, candidateWords);
            }
        }
    }

    @Override
    public void onFail(int errorCode, String reason) {
        Logger.logInfo(TAG, "onFail 4 delicacy intention : " + errorCode);
        Logger.logDebug(TAG, "onFail 4 delicacy intention : " + reason);
        if (candidateListener != null) {
            candidateListener.onResponse(CandidateWordPresenter.ResponseCode.FAIL,
                    CandidateWordPresenter.CandidateState.STATE_SMART, null);
        }
    }

    @Override
    public void doQuery(CandidateWord candidateWord, ICandidateListener listener) {
        Logger.logInfo(TAG, "doQuery 4 delicacy intention.");

        candidateListener = listener;

        if (candidateWord != null) {
            address = null;
            city = null;
            LocationEntity locationEntity = getLocationEntity(candidateWord.getIntention());
            parseLocation(locationEntity);
        }

        if (!TextUtils.isEmpty(address)) {
            if (TextUtils.isEmpty(city)) {
                city = ImeLocationManager.getInstance().getLocality();
            }

            // With an address but no city from either source, the code falls through to a fresh
            // location request rather than sending coordinates.
            if (!TextUtils.isEmpty(city)) {
                requestServer(buildCityBody(city));
                return;
            }
        } else {
            ImeLocation location = ImeLocationManager.getInstance().getLastLocation();
            if (location != null) {
                Logger.logInfo(TAG, "doQuery 4 delicacy intention with location cache.");
                requestServer(buildLocationBody(location));
                return;
            }
        }

        Logger.logDebug(TAG, "doQuery 4 delicacy intention, location is invalid, request location.");
        // Registers this handler as the location listener; the result resumes in onLocateComplete.
        ImeLocationManager.getInstance().requestLocation(this);
    }

    @Override
    public void onLocateComplete(boolean isSuccess, ImeLocation imeLocation) {
        Logger.logDebug(TAG, "onLocateComplete 4 delicacy intention.");

        if (TextUtils.isEmpty(address)) {
            if (imeLocation == null) {
                Logger.logDebug(TAG, "onLocateComplete 4 delicacy intention location is null.");
                //notify location fail;
                candidateListener.onResponse(CandidateWordPresenter.ResponseCode.LOCATION_FAIL,
                        CandidateWordPresenter.CandidateState.STATE_SMART, null);
            } else {
                requestServer(buildLocationBody(imeLocation));
            }
        } else {
            // This local shadows the city field, so the field keeps its earlier value.
            String city = null;
            if (imeLocation != null) {
                city = imeLocation.getLocality();
            }

            if (TextUtils.isEmpty(city)) {
                Logger.logDebug(TAG, "onLocateComplete 4 delicacy intention city is empty.");
                //notify location fail;
                if (candidateListener != null) {
                    candidateListener.onResponse(CandidateWordPresenter.ResponseCode.LOCATION_FAIL,
                            CandidateWordPresenter.CandidateState.STATE_SMART, null);
                }
            } else {
                requestServer(buildCityBody(city));
            }
        }
    }

    /**
     * requestServer.
     *
     * @param requestBody requestBody
     */
    private void requestServer(String requestBody) {
        if (TextUtils.isEmpty(ServerConfigCahce.getImeServerDomain())) {
            if (candidateListener != null) {
                candidateListener.onResponse(CandidateWordPresenter.ResponseCode.FAIL,
                        CandidateWordPresenter.CandidateState.STATE_SMART, null);
            }
        } else {
            new ImeRequest().setServerDomain(ServerConfigCahce.getImeServerDomain())
                    .setServerInterface("/input/lbs/v2/cafe/near")
                    .setMethod(Method.POST)
                    .setRequestBody(requestBody)
                    .asyncSend(Delicacy.class, this);
            Logger.logInfo(TAG, "requestServer 4 delicacy intention.");
        }
    }

    @Override
    public void onSuccess(int serverCode, Delicacy delicacy) {
        if (delicacy == null) {
            Logger.logInfo(TAG, "onSuccess delicacy is null.");
            if (candidateListener != null) {
                candidateListener.onResponse(CandidateWordPresenter.ResponseCode.EMPTY,
                        CandidateWordPresenter.CandidateState.STATE_SMART, null);
            }
            return;
        }

        Logger.logDebug(TAG, "onSuccess 4 delicacy intention.");
        List<PoiInfo> businesses = getBusinessList(delicacy);
        if (Tools.isEmptyList(businesses)) {
            Logger.logInfo(TAG, "onSuccess 4 delicacy intention businesses is empty.");
            if (candidateListener != null) {
                candidateListener.onResponse(CandidateWordPresenter.ResponseCode.EMPTY,
                        CandidateWordPresenter.CandidateState.STATE_SMART, null);
            }
            return;
        }

        final int size = businesses.size();
        final List<String> suggestions = new ArrayList<>(size);
        final List<CandidateWord> candidates = new ArrayList<>(size);
        for (PoiInfo business : businesses) {
            CandidateWord candidate = new CandidateWord(business.getName(), 46);
            candidate.setLabel(delicacy.getLink());
            candidate.setMatchLength(208);
            candidates.add(candidate);
            suggestions.add(business.getName());
        }

        if (!candidates.isEmpty()) {
            SeedUtil.reportSeed(207);
        }

        if (candidateListener != null) {
            candidateListener.onResponse(CandidateWordPresenter.ResponseCode.SUCCESS,
                    CandidateWordPresenter.CandidateState.STATE_SMART, candidates);
            candidateListener.onSuggestions(suggestions);
        }
    }

    /**
     * getLocationEntity.
     *
     * @param intention intention
     * @return LocationEntity LocationEntity
     */
    private LocationEntity getLocationEntity(Intention intention) {
        if (intention == null) {
            return null;
        }
        List<JsonObject> attributes = intention.getAttributes();
        if (Tools.isEmptyList(attributes)) {
            return null;
        }

        QueryDelicacyAttribute delicacyAttribute = GsonUtil.toBean(attributes.get(0), QueryDelicacyAttribute.class);
        if (delicacyAttribute == null) {
            return null;
        }

        return delicacyAttribute.getLocation();
    }

    /**
     * getCoreLocation.
     *
     * @param locationEntity locationEntity
     * @return CoreLocation
     */
    private CoreLocation getCoreLocation(LocationEntity locationEntity) {
        if (locationEntity == null) {
            return null;
        }

        if (locationEntity.getIsAbstract() == 1) {
            Logger.logInfo(TAG, "getCoreLocation is abstract location, ignore.");
            return null;
        }

        if (invalidLocationTypes.contains(locationEntity.getType())) {
            Logger.logInfo(TAG, "getCoreLocation location type is invalid, ignore.");
            return null;
        }

        return locationEntity.getCoreLocation();
    }

    /**
     * appendLocationInfo.
     *
     * @param builder builder
     * @param info info
     */
    private void appendLocationInfo(StringBuilder builder, CoreLocation.CoreLocationInfo info) {
        if (info == null) {
            return;
        }

        String value = info.getValue();
        if (!TextUtils.isEmpty(value)) {
            builder.append(value);
        }

        CoreLocation.CoreLocationExtendInfo extend = info.getExtend();
        if (extend == null) {
            return;
        }

        String no = extend.getRoadNo();
        if (!TextUtils.isEmpty(no)) {
            builder.append(no);
        }
    }

    /**
     * buildLocationBody.
     *
     * @param location location
     * @return requestBody String
     */
    private String buildLocationBody(ImeLocation location) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("lat", location.getLatitude());
            requestBody.put("lon", location.getLongitude());
            return requestBody.toString();
        } catch (JSONException e) {
            Logger.logError(TAG, "getRequestBody JSONException");
        }
        return null;
    }

    /**
     * buildCityBody.
     *
     * @param city city
     * @return requestBody String
     */
    private String buildCityBody(String city) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("address", address);
            requestBody.put("city", city);
            return requestBody.toString();
        } catch (JSONException e) {
            Logger.logError(TAG, "getRequestBody with city JSONException");
        }
        return null;
    }

    /**
     * getBusinessList.
     *
     * @param delicacy delicacy
     * @return business list
     */
    private List<PoiInfo> getBusinessList(Delicacy delicacy) {
        if (delicacy == null) {
            return null;
        }

        return delicacy.getBusinesses();
    }
}
