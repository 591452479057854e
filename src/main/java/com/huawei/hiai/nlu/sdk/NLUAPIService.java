/*
 * Exposes text-analysis requests through one shared instance: word segmentation, part-of-speech,
 * entities, intents, and chat and app analysis. Each request is validated, forwarded to the
 * NLUAPILocalService singleton, and the JSON string it returns is turned into a ResponseResult.
 * Only request type 0 is served; a null text or any other type yields code 2 without contacting
 * the service. Segmentation and part-of-speech results then go through a user-dictionary step that
 * rescans the joined words against the static UserExtendWord and rewrites the word list when it
 * finds matches. This applies both to the returned value and to results delivered later to a
 * wrapped callback. The step runs only on results with code 0 and falls back to the unchanged
 * result on any JSON error.
 */
package com.huawei.hiai.nlu.sdk;

import android.content.Context;

import com.huawei.hiai.nlu.model.ResponseResult;
import com.huawei.hiai.nlu.model.WordBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NLUAPIService {
    private static final String TAG = NLUAPIService.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static NLUAPIService instance = new NLUAPIService();
    /**
     * Static, so every use of this class shares one user dictionary; its isLoaded answer decides
     * whether the user-word step runs at all.
     */
    private static UserExtendWord userExtendWord = new UserExtendWord();

    public static final NLUAPIService getInstance(){
        return instance;
    }

    /**
     * Nothing is stored here; the context, listener and flag go unchanged to the local service
     * singleton, the same one that destroy later unbinds.
     */
    public void init(Context packageContext,OnResultListener<Integer> onResultListener,boolean flag){
        NLUAPILocalService.getInstance().init(packageContext,onResultListener,flag);
    }

    public void destroy(){
        NLUAPILocalService.getInstance().unbind();
    }

    /**
     * Synchronous form: with no callback, only the returned string is parsed and enriched.
     */
    public ResponseResult getWordSegment(String textContent, int reqType){
        return getWordSegment(textContent, reqType,null);
    }

    public ResponseResult getWordSegment(String textContent, int reqType, final OnResultListener<ResponseResult> callback){
        // Checked before the request type, so a null text reports "requestJson invalid" even when
        // reqType is also wrong.
        if (textContent == null) {
            return new ResponseResult(2, "requestJson invalid");
        }
        ResponseResult responseResult = null;
        if (reqType == 0) { // local invoking
            String semanticRet = NLUAPILocalService.getInstance().getWordSegment(textContent,
                callback == null ? null : new UserWordSegmentListener(this, callback));
            // The string returned now is what gets parsed. A non-null callback is handed to the
            // local service, wrapped so that a result it delivers separately gets the user words too.
            responseResult = addUserWordSegment(ResponseResult.parse(semanticRet));
        } else {
            // Any non-zero reqType, e.g. 1, ends here with code 2 and no service call.
            LogUtil.logWarn(TAG, "Now only supprot local invoke type!");
            responseResult = new ResponseResult(2, "reqType invalid");
        }
        return responseResult;
    }

    /**
     * Same as the three-argument form with a null callback.
     */
    public ResponseResult getWordPos(String textContent, int reqType){
        return getWordPos(textContent, reqType,null);
    }

    public ResponseResult getWordPos(String textContent, int reqType, final OnResultListener<ResponseResult> callback){
        if (textContent == null) {
            return new ResponseResult(2, "requestJson invalid");
        }

        ResponseResult responseResult = null;
        if (reqType == 0) { // local invoking
            String semanticRet = NLUAPILocalService.getInstance().getWordPos(textContent,
                callback == null ? null : new UserWordPosListener(this, callback));
            // Part-of-speech output uses addUserWordPos rather than the segment variant because
            // its "pos" entries are objects with "word" and "tag", not plain strings.
            responseResult = addUserWordPos(ResponseResult.parse(semanticRet));
        } else {
            LogUtil.logWarn(TAG, "Now only supprot local invoke type!");
            responseResult = new ResponseResult(2, "reqType invalid");
        }
        return responseResult;
    }

    public ResponseResult getEntity(String textContent, int reqType){
        return getEntity(textContent, reqType,null);
    }


    public ResponseResult getEntity(String textContent, int reqType,final OnResultListener<ResponseResult> callback){
        if (textContent == null) {
            return new ResponseResult(2, "requestJson invalid");
        }

        ResponseResult responseResult = null;
        if (reqType == 0) { // local invoking
            // The callback is handed over as it is, with no user-word wrapper, so entity results,
            // immediate or later, never pass through the dictionary step.
            String semanticRet = NLUAPILocalService.getInstance().getEntity(textContent, callback);
            responseResult = ResponseResult.parse(semanticRet);
        } else {
            LogUtil.logWarn(TAG, "Now only supprot local invoke type!");
            responseResult = new ResponseResult(2, "reqType invalid");
        }
        return responseResult;
    }

    /**
     * Chat analysis (entities and intentions of a dialogue); same rules as getWordSegment.
     */
    public ResponseResult getChatNlpResult(String textContent, int reqType) {
        if (textContent == null) {
            return new ResponseResult(2, "requestJson invalid");
        }
        if (reqType != 0) {
            LogUtil.logWarn(TAG, "Now only supprot local invoke type!");
            return new ResponseResult(2, "reqType invalid");
        }
        // No callback is offered here; null goes to the local service and the result is parsed
        // without the user-dictionary step.
        return ResponseResult.parse(NLUAPILocalService.getInstance().getChatNlpResult(textContent, null));
    }

    /**
     * App text analysis; same rules as getWordSegment.
     */
    public ResponseResult getAppNlpResult(String textContent, int reqType) {
        if (textContent == null) {
            return new ResponseResult(2, "requestJson invalid");
        }
        if (reqType != 0) {
            LogUtil.logWarn(TAG, "Now only supprot local invoke type!");
            return new ResponseResult(2, "reqType invalid");
        }
        // Like getChatNlpResult, the result skips the user-dictionary step.
        return ResponseResult.parse(NLUAPILocalService.getInstance().getAppNlpResult(textContent, null));
    }

    public ResponseResult getIntent(String textContent, int reqType){
        return getIntent(textContent,reqType,null);
    }

    public ResponseResult getIntent(String textContent, int reqType,final OnResultListener<ResponseResult> callback){
        if (textContent == null) {
            return new ResponseResult(2, "requestJson invalid");
        }

        ResponseResult responseResult = null;
        if (reqType == 0) { // local invoking
            // As with getEntity, the raw callback goes through unwrapped and the result is parsed
            // without user words.
            String semanticRet = NLUAPILocalService.getInstance().getIntent(textContent, callback);
            responseResult = ResponseResult.parse(semanticRet);
        } else {
            LogUtil.logWarn(TAG, "Now only supprot local invoke type!");
            responseResult = new ResponseResult(2, "reqType invalid");
        }
        return responseResult;
    }

    /**
     * Returns a new ResponseResult only when the words array was rewritten. The same retBean
     * object comes back when the dictionary is not loaded, the result is null, its code is not 0,
     * the JSON fails to parse, or nothing matched.
     */
    private ResponseResult addUserWordSegment(ResponseResult retBean) {
        boolean isUsed = userExtendWord.isLoaded();

        if (isUsed && retBean != null && retBean.getCode() == 0) {
            try {
                // Works from the raw JSON rather than parsed fields, so every key other than
                // "words" survives the round trip into the rebuilt result.
                String wordDispose = retBean.getRawJson();
                JSONObject jsonObject = new JSONObject(wordDispose);
                if (addUserWordSegment(jsonObject)) {
                    return ResponseResult.parse(jsonObject.toString());
                }
            } catch (JSONException e) {
                // The exception is only logged; control falls through to return the original
                // result.
                LogUtil.logError(TAG, "getWordSegmentWithUserWord err: JSONException");
            }
        }
        return retBean;
    }

    /**
     * Returns true only after at least one dictionary entry matched and the "words" array was
     * replaced. A missing "words" key, an empty joined text (scanExtendWords then returns null) or
     * no matches leaves jsonObject untouched and returns false.
     */
    private boolean addUserWordSegment(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("words")) {
            List<WordBean> wordBeans = new ArrayList<>(10);
            JSONArray wordsArray = jsonObject.getJSONArray("words");
            // The words are concatenated without separators, e.g. ["New","York","now"] becomes
            // "NewYorknow", so a user word spanning several segmented words can still be found.
            StringBuilder scanTextBuilder = new StringBuilder(16);
            int size = wordsArray.length();
            for (int i = 0; i < size; i++) {
                // Each array element becomes one WordBean at the same index, so wordBeans mirrors
                // the array order.
                String wordStr = wordsArray.getString(i);
                WordBean wordBean = new WordBean();
                wordBean.setWord(wordStr);
                scanTextBuilder.append(wordStr);
                wordBeans.add(wordBean);
            }

            List<WordBean> userWordlist = new ArrayList<>(10);
            // Keys are the matched text and values the dictionary entry for it; text matched more
            // than once still appears once.
            Map<String, String> map = userExtendWord.scanExtendWords(scanTextBuilder.toString());
            if (map != null && !map.isEmpty()) {
                // Entries come out in HashMap order, not text order, so user words are merged in
                // no fixed sequence.
                Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    userWordlist.add(new WordBean(entry.getKey(), entry.getValue()));
                }

                if (!userWordlist.isEmpty()) {
                    for (WordBean userWord : userWordlist) {
                        // Spans are computed against the current wordBeans, which earlier
                        // iterations may already have changed, while the scan text stays the one
                        // joined before any merge.
                        Map<Integer, Integer> index = CommonFun.matchSpans(wordBeans, userWord, scanTextBuilder.toString());
                        CommonFun.applyMerges(userWord, index, wordBeans);
                    }

                    // The list is read back only after all merges, so whatever applyMerges did to
                    // wordBeans is what becomes the new "words" array.
                    List<String> list = new ArrayList<>(10);
                    for (WordBean wordBean : wordBeans) {
                        list.add(wordBean.getWord());
                    }
                    jsonObject.put("words", new JSONArray(list));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same running conditions and same fallback to the untouched retBean as the segment variant,
     * applied to part-of-speech results.
     */
    private ResponseResult addUserWordPos(ResponseResult retBean) {
        boolean isUsed = userExtendWord.isLoaded();
        if (isUsed && retBean != null && retBean.getCode() == 0) {
            try {
                String wordPos = retBean.getRawJson();
                JSONObject jsonObject = new JSONObject(wordPos);
                if (addUserWordPos(jsonObject)) {
                    return ResponseResult.parse(jsonObject.toString());
                }
            } catch (JSONException e) {
                LogUtil.logError(TAG, "getWordPosWithUserWord err: JSONException");
            }
        }
        return retBean;
    }

    /**
     * Follows the segment variant but on "pos" objects; a missing "word" or "tag" in any entry
     * throws JSONException, and the caller then keeps the original result.
     */
    private boolean addUserWordPos(JSONObject jsonObject) throws JSONException {

        if (jsonObject.has("pos")) {

            List<WordBean> wordBeans = new ArrayList<>(10);

            JSONArray wordsPospArray = jsonObject.getJSONArray("pos");
            StringBuilder sb = new StringBuilder(16);
            int commonWordPosArrayLen = wordsPospArray.length();
            for (int i = 0; i < commonWordPosArrayLen; i++) {
                JSONObject wordPosJson = wordsPospArray.getJSONObject(i);
                String word = wordPosJson.getString("word");
                String pos = wordPosJson.getString("tag");
                // The tag goes in as the bean's second value so it can be written back after
                // merging.
                WordBean wordBean = new WordBean(word, pos);
                sb.append(word);
                wordBeans.add(wordBean);
            }

            List<WordBean> userWordlist = new ArrayList<>(10);
            Map<String, String> map = userExtendWord.scanExtendWords(sb.toString());
            if (map != null && !map.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // Dictionary values take the same second slot on each user-word bean, so they
                    // end up in "tag" for merged words.
                    userWordlist.add(new WordBean(entry.getKey(), entry.getValue()));
                }
                if (!userWordlist.isEmpty()) {
                    for (WordBean userWord : userWordlist) {
                        Map<Integer, Integer> index = CommonFun.matchSpans(wordBeans, userWord, sb.toString());
                        CommonFun.applyMerges(userWord, index, wordBeans);
                    }
                    JSONArray wordPosArray = new JSONArray();
                    for(WordBean wordItem:wordBeans){
                        JSONObject wordJson = new JSONObject();
                        wordJson.put("word", wordItem.getWord());
                        // The tag written out is whatever getPhonetic returns for each bean after
                        // the merges.
                        wordJson.put("tag", wordItem.getPhonetic());
                        wordPosArray.put(wordJson);
                    }
                    jsonObject.put("pos", wordPosArray);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wraps a caller's segmentation callback so results delivered later through the local service
     * get the same user-word step as the returned string.
     */
    static class UserWordSegmentListener implements OnResultListener<ResponseResult> {
        /**
         * Raw type, so the enriched ResponseResult is passed on without a generic check.
         */
        OnResultListener callback;
        NLUAPIService service;

        UserWordSegmentListener(NLUAPIService service, OnResultListener callback) {
            this.service = service;
            this.callback = callback;
        }

        @Override
        public void onResult(ResponseResult data) {
            // callback must be non-null. Each result goes through addUserWordSegment before the
            // caller sees it.
            this.callback.onResult(this.service.addUserWordSegment(data));
        }
    }

    /**
     * Counterpart of UserWordSegmentListener for part-of-speech results.
     */
    static class UserWordPosListener implements OnResultListener<ResponseResult> {
        OnResultListener callback;
        NLUAPIService service;

        UserWordPosListener(NLUAPIService service, OnResultListener callback) {
            this.service = service;
            this.callback = callback;
        }

        @Override
        public void onResult(ResponseResult data) {
            // callback must be non-null. Each result goes through addUserWordPos before the caller
            // sees it.
            this.callback.onResult(this.service.addUserWordPos(data));
        }
    }
}
