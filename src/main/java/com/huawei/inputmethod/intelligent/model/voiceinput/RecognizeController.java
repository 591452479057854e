/*
 * Drives the speech recognition service in two phases and turns its callbacks into Handler
 * messages. The first startRecognize only creates the SpeechServiceUtil. The service then calls
 * onSpeechInit, which registers MyRecognitionListener with a cloud or local engine Intent, chosen
 * by network availability. When the listener reports onInit, an ON_INIT message reaches the
 * owner's handler, whose reaction calls startRecognize again; the engine now exists, so
 * recognition starts with the cached recognize Intent. Results are parsed from JSON into one
 * message per word, and destroy drops the engine so the next start repeats the whole setup.
 */
package com.huawei.inputmethod.intelligent.model.voiceinput;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.NetWorkUtil;
import com.iflytek.business.speech.PackageUtils;
import com.iflytek.business.speech.RecognitionListener;
import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.SpeechServiceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * recognize controller
 */
class RecognizeController implements SpeechServiceUtil.ISpeechInitListener {
    private Context context;

    /**
     * Null until the first startRecognize and again after destroy; whether it is null decides
     * between creating the engine and starting recognition.
     */
    private SpeechServiceUtil engine;

    /**
     * Built on first use and then reused for every later startRecognize call.
     */
    private Intent recognizeIntent;

    /**
     * Created together with engine and handed to it in onSpeechInit; createEngine replaces it each
     * time.
     */
    private MyRecognitionListener listener;

    /**
     * Receives each listener event as a Message whose what is a VoiceConstant.MsgWhat code.
     */
    private Handler handler;

    RecognizeController(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Fills the Intent only on the first call, with engine type, audio source, the 16000 sample
     * rate, both VAD times and asr_sch "0"; later calls return the same instance.
     */
    private Intent getRecognizeIntent() {
        if (recognizeIntent == null) {
            recognizeIntent = new Intent();
            // M: here we set the extra information for mmi
            recognizeIntent.putExtra(VoiceConstant.IntentParam.YUDIAN_ENGINE_TYPE, VoiceConstant.Config.ENGINE_YUDIAN);
            recognizeIntent.putExtra(VoiceConstant.IntentParam.RECORD_AUDIO_SOURCE, VoiceConstant.Config.AUDIO_SOURCE);
            // M: sample rate is 16
            recognizeIntent.putExtra(VoiceConstant.IntentParam.SAMPLERATE, VoiceConstant.Config.SAMPLE_RATE_16);
            recognizeIntent.putExtra(VoiceConstant.IntentParam.VAD_FRONT_TIME, VoiceConstant.Config.VAD_FRONT_TIME);
            recognizeIntent.putExtra(VoiceConstant.IntentParam.VAD_END_TIME, VoiceConstant.Config.VAD_END_TIME);
            recognizeIntent.putExtra(VoiceConstant.IntentParam.ASR_SCH, "0");
        }
        return recognizeIntent;
    }

    /**
     * Offline setup: the wake and local engine bundles both carry the resource type RES_LOCAL_EN,
     * and grammars_flush is set.
     */
    private Intent createLocalIntent() {
        Intent intent = new Intent();

        Bundle wake = new Bundle();
        wake.putInt(VoiceConstant.IntentParam.ENGINE_RES_TYPE, VoiceConstant.Config.RES_LOCAL_EN);
        intent.putExtra("engine_wake", wake);

        Bundle local = new Bundle();
        local.putInt(VoiceConstant.IntentParam.ENGINE_RES_TYPE, VoiceConstant.Config.RES_LOCAL_EN);
        intent.putExtra("engine_local", local);

        intent.putExtra(VoiceConstant.IntentParam.GRAMMARS_FLUSH, true);
        return intent;
    }

    /**
     * Cloud setup: the engine_web bundle carries the session timeout, and sample rate and audio
     * source are also set at the top level of the Intent.
     */
    private Intent createWebIntent() {
        Intent intent = new Intent();
        Bundle web = new Bundle();
        web.putInt(VoiceConstant.IntentParam.TIEMOUT, VoiceConstant.Config.TIME_OUT);
        intent.putExtra("engine_web", web);
        // M: this is the Extra data for cloud engine.
        intent.putExtra(VoiceConstant.IntentParam.SAMPLERATE, VoiceConstant.Config.SAMPLE_RATE_16);
        intent.putExtra(VoiceConstant.IntentParam.RECORD_AUDIO_SOURCE, VoiceConstant.Config.AUDIO_SOURCE);
        return intent;
    }

    private void createEngine() {
        // Passing this as the init listener makes the service report back through onSpeechInit,
        // which is where the listener gets registered.
        engine = new SpeechServiceUtil(context, this, null);
        listener = new MyRecognitionListener();
    }

    /**
     * On a fresh controller this only creates the engine and returns. Recognition starts on a
     * second call, made after ON_INIT: first call, createEngine, onSpeechInit, listener onInit,
     * ON_INIT message, second call, engine.startRecognize.
     */
    void startRecognize() {
        if (engine == null) {
            createEngine();
        } else {
            engine.startRecognize(getRecognizeIntent());
        }
    }

    /**
     * Does nothing before the engine exists or after destroy.
     */
    void stopRecognize() {
        if (engine != null) {
            engine.stopRecognize();
        }
    }

    /**
     * Sets the app and user ids on the PackageUtils singleton before the engine is initialized;
     * resultCode is only logged.
     */
    @Override
    public void onSpeechInit(int resultCode) {
        Logger.info("RecognizeController", "onSpeechInit enter,resultCode = " + resultCode);
        PackageUtils packageUtils = PackageUtils.getInstance(context);
        packageUtils.setAppid(VoiceConstant.Config.XF_APPID);
        packageUtils.setUsrid(VoiceConstant.Config.XF_USERID);

        Intent engineIntent;
        // The network is checked at this moment: with a connection the cloud Intent is used,
        // without one the local Intent.
        if (NetWorkUtil.isNetworkAvailable()) {
            // Set Cloud Engine Intent parameter.
            engineIntent = createWebIntent();
        } else {
            // Set Local Engine Intent parameter.
            engineIntent = createLocalIntent();
        }
        // engine is null if destroy ran before this callback, and then no engine is initialized.
        if (engine != null) {
            engine.initRecognitionEngine(listener, engineIntent);
        }
        Logger.info("RecognizeController", "onSpeechInit exit.");
    }

    @Override
    public void onSpeechUninit() {
        Logger.info("RecognizeController", "onSpeechUninit.");
    }

    /**
     * Releases the service engine and clears the reference, so the next startRecognize goes
     * through createEngine and onSpeechInit again.
     */
    void destroy() {
        if (engine != null) {
            engine.destroy();
            engine = null;
        }
    }

    /**
     * the callback of speech in send result to output text
     */
    private class MyRecognitionListener extends RecognitionListener.Stub {
        /**
         * Walks the ws array and, for each entry, sends the first candidate's w text under msg, so
         * one result yields one message per word. With the sample below, five entries give five
         * messages carrying 待, 确认, 时间, 有, 多少 in order. org.json's get methods throw JSONException
         * on a missing key or bad JSON, which ends the loop; messages already sent stay sent.
         */
        private void resolveResult(String results, int msg) {
            // it comes:{sn:1,ls:false,bg:0,ed:0,ws:[{bg:0,cw:[{sc:0,w:待}]},{bg:0,cw:[{gc:0,w:确认}]},{bg:0,cw:[{gc:0,sc:0,w:时间}]},{bg:0,cw:[{gc:0,w:有}]},{bg:0,cw:[{gc:0,w:多少}]}],bg:0,ed:0}
            try {
                JSONObject parser = new JSONObject(results);
                JSONArray words = parser.getJSONArray("ws");
                if (words == null) {
                    return;
                }
                int count = words.length();

                for (int i = 0; i < count; i++) {
                    JSONObject word = words.getJSONObject(i);
                    if (word == null) {
                        continue;
                    }
                    JSONArray items = word.getJSONArray("cw");
                    if (items == null) {
                        continue;
                    }
                    // Only the first candidate in cw is used; any others are ignored.
                    JSONObject wordItem = items.getJSONObject(0);
                    if (wordItem == null) {
                        continue;
                    }
                    String text = wordItem.getString("w");
                    if (!TextUtils.isEmpty(text) && handler != null) {
                        handler.obtainMessage(msg, text).sendToTarget();
                    }
                }

            } catch (JSONException e) {
                Logger.error("RecognizeController", "resolveResult JSONException");
            }
        }

        @Override
        public void onBuffer(byte[] buffer) {
            Logger.debug("RecognizeController", "onBuffer");
        }

        @Override
        public void onEnd(Intent intent) {
            Logger.debug("RecognizeController", "onEnd");
            // Marks the end of a session; the owner reacts by restarting only while it is still
            // recording.
            handler.sendEmptyMessage(VoiceConstant.MsgWhat.ON_END);
        }

        @Override
        public void onError(int errorCode) {
            Logger.debug("RecognizeController", "onError:errorCode = " + errorCode);
            if (handler != null) {
                // errorCode is boxed into msg.obj as an Integer, which the receiver casts back.
                handler.obtainMessage(VoiceConstant.MsgWhat.ON_ERROR, errorCode).sendToTarget();
            }
        }

        @Override
        public void onGrammarResult(int errorCode, String grammarId, int recourceType) {
            Logger.debug("RecognizeController", "onGrammarResult");
        }

        @Override
        public void onInit() {
            Logger.debug("RecognizeController", "onInit");
            if (handler != null) {
                handler.sendEmptyMessage(VoiceConstant.MsgWhat.ON_INIT);
            }
        }

        /**
         * Partial and final results share resolveResult and differ only in the message code;
         * result.mXmlDoc is parsed there as JSON.
         */
        @Override
        public void onPartialResult(RecognizerResult result) {
            Logger.debug("RecognizeController", "onPartialResult");
            resolveResult(result.mXmlDoc, VoiceConstant.MsgWhat.ON_PARTIAL_RESULT);
        }

        @Override
        public void onRecordEnd() {
            Logger.debug("RecognizeController", "onRecordEnd");
            if (handler != null) {
                handler.sendEmptyMessage(VoiceConstant.MsgWhat.ON_RECORD_END);
            }
        }

        @Override
        public void onRecordStart() {
            Logger.debug("RecognizeController", "onRecordStart");
            handler.sendEmptyMessage(VoiceConstant.MsgWhat.ON_RECORD_START);
        }

        @Override
        public void onResult(RecognizerResult result) {
            Logger.debug("RecognizeController", "onResult");
            resolveResult(result.mXmlDoc, VoiceConstant.MsgWhat.ON_RESULT);
        }

        @Override
        public void onSpeechEnd() {
            Logger.debug("RecognizeController", "onSpeechEnd");
            if (handler != null) {
                handler.sendEmptyMessage(VoiceConstant.MsgWhat.ON_SPEECH_END);
            }
        }

        @Override
        public void onSpeechStart() {
            Logger.debug("RecognizeController", "onSpeechStart");
            if (handler != null) {
                handler.sendEmptyMessage(VoiceConstant.MsgWhat.ON_SPEECH_START);
            }
        }

        @Override
        public void onVolumeGet(int volume) {
            Logger.debug("RecognizeController", "onVolumeGet:volume = " + volume);
            if (handler != null) {
                // volume is boxed as an Integer; the receiver divides it by 100 for the animation.
                handler.obtainMessage(VoiceConstant.MsgWhat.ON_VOLUME_CHANGED, volume).sendToTarget();
            }
        }
    }
}
