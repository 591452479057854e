/*
 * Shows a popup of keyboard height that records speech through a bound speech service and forwards
 * each recognised word to a registered callback. show first checks audio permission, and on first
 * use creates the service; the popup only appears after the engine reports it has initialised,
 * while later calls show it straight away. Recognition callbacks arrive on the service's thread
 * and are passed as messages to a handler, which parses results, drives the volume animation and,
 * when a session ends, restarts listening. Network availability decides whether recording starts
 * and whether the engine is set up for web or local recognition. hide stops recognition, abandons
 * audio focus, dismisses the popup and clears the input method reference.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.report.HwReportManager;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.NetWorkUtil;
import com.huawei.inputmethod.intelligent.util.PermissionUtils;
import com.iflytek.business.speech.PackageUtils;
import com.iflytek.business.speech.RecognitionListener;
import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.SpeechServiceUtil;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice input popup window.
 */
public class VoiceInputPopup extends PopupWindow implements View.OnClickListener {
    /**
     * Message codes that MyActionHandler switches on; each one is sent only from inside this
     * class.
     */
    private static final int MSG_RECOGNIZER_RESULT = 10000;

    private static final int MSG_LISTEN = 10001;

    private static final int MSG_RESUME = 10003;

    private static final int MSG_VOLUME = 10005;

    /**
     * Delay in milliseconds after a session ends before the volume is reset to zero and listening
     * is resumed.
     */
    private static final int START_AUDIO_SOURCE_DELAY = 10;

    private static final int START_RECOGNIZER_DELAY = 50;

    /**
     * Delay in milliseconds used for volume updates, for each step of the volume poll and for
     * hiding the popup after switching to the keyboard.
     */
    private static final int RESET_VOLUME_DELAY = 50;

    private static final int INIT_RECOGNIZER_SUCCESS = 10004;

    private static final int START_VOLUME_POLL = 11000;

    private static final int START_HIDDEN_VOICE_POPUP = 10006;

    private static final int HIDE_IME_WINDOW = 10007;

    private static final int WAKE_COME_IN = 12000;


    private static final String VOICE_APPID = "YOUR_APP_ID";

    private static final String PARAM_USER = "YOUR_USER_ID";
    private final static String VOICE_ENGINE_TYPE = "yudian_engine_type";

    private static final String PARAM_SAMPLERATE = "samplerate";

    private static final String PARAM_VAD_END_TIME = "vad_end_time";

    private static final String PARAM_VAD_FRONT_TIME = "vad_front_time";

    private static final String PARAM_ASR_SCH = "asr_sch";

    private static final String BUNDLE_ENGINE_RES_TYPE = "engine_res_type";

    private static final String LOG = "VoiceInputPopup";

    private static final int PARAM_RECAUDIOSOURCE_DEFAULT = 1;

    private static final int PARAM_SAMPLERATE_16K = 16000;

    private static final int VAD_END_TIME = 1000;

    private static final int VAD_FRONT_TIME = 2000;

    private static final int LISTEN_STOP_DELAY = 50;

    /**
     * Amplitude at or below which pollVolume starts the idle pulsing animation.
     */
    private static final float LISTEN_VOLUME_INTERVAL = 0.03f;

    /**
     * Divisor that turns the engine's integer volume into the float given to VoiceView; for
     * example, 25 becomes 0.25.
     */
    private static final double LSITEN_VOLUME_RATIO = 100.0;

    private static final String BUNDLE_ENGINE_WEB = "engine_web";

    private static final String BUNDLE_SESSION_TIMEOUT = "session_timeout";

    private static final int BUNDLE_SESSION_TIMEOUT_VALUE = 8000;

    private static final String PARAM_RECAUDIOSOURCE = "recaudiosource";

    private VoiceView voiceView;

    private LatinIME latin;

    private Context context;

    private View parentView;

    private AudioManager audioManager;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    private VoiceInputCallback callback;

    /**
     * Set on touches of the delete key and on any non-zero volume report; elsewhere in the class
     * it is only logged.
     */
    private long lastActiveTime = 0L;

    private SpeechServiceUtil mService;

    private MRecognitionListener recognitionListener;

    private MyActionHandler handler;

    private View contentView;

    /**
     * Recognition parameters, filled once by setRecognizerParams in the constructor and passed to
     * every startRecognize call.
     */
    private Intent recognizerIntent = new Intent();

    private boolean networkAvailable;

    private TextView noNetworkText;

    private LinearLayout noNetworkLayout;

    private ImageView deleteView;

    private ImageView keyboardView;

    private ImageView onView;

    private ImageView offView;

    /**
     * True once the user presses off or the popup is hidden; it stops automatic resumption after a
     * session ends and after the network comes back.
     */
    private boolean recognitionStopped = false;

    /**
     * Set when the engine init begins and cleared by the INIT_RECOGNIZER_SUCCESS handling, so the
     * popup shows at most once for each engine initialisation.
     */
    private boolean engineReady = false;

    private SpeechServiceUtil.ISpeechInitListener speechInitListener = new SpeechServiceUtil.ISpeechInitListener() {
        @Override
        public void onSpeechUninit() {
            Logger.info(LOG, "enter onSpeechUninit");
        }

        // Runs when the speech service is connected; it chooses web or local engine settings from
        // the network state at that moment, then starts engine init, whose onInit posts
        // INIT_RECOGNIZER_SUCCESS.
        public void onSpeechInit(int code) {
            Logger.info(LOG, "enter onSpeechInit");
            PackageUtils utils = PackageUtils.getInstance(context);
            utils.setAppid(VOICE_APPID);
            utils.setUsrid(PARAM_USER);
            Intent startVoiceIntent = null;
            if (NetWorkUtil.isNetworkAvailable()) {
                startVoiceIntent = buildWebIntent();
            } else {
                startVoiceIntent = buildLocalIntent();
            }
            // engineReady must be set before initRecognitionEngine so that the onInit message this
            // triggers finds it true and shows the popup.
            engineReady = true;
            mService.initRecognitionEngine(recognitionListener, startVoiceIntent);
            Logger.info(LOG, "exit onSpeechInit");
        }
    };

    /**
     * Instantiates a new voice Input popup.
     *
     * @param context
     *            the context
     */
    public VoiceInputPopup(Context context, View parentView) {
        // The handler is created last, but nothing in the constructor sends messages, so this
        // order holds as long as initViews and setRecognizerParams stay free of handler use.
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.audioFocusListener = new AudioFocusChangeListener();
        this.parentView = parentView;
        initViews();
        setRecognizerParams();

        this.recognitionListener = new MRecognitionListener();
        this.handler = new MyActionHandler(this);
    }

    private void initViews() {
        // Inflates the layout, styles the no-network message, wires the buttons, and sizes the
        // popup to full width and keyboard height so it covers the keyboard area.
        contentView = View.inflate(context, R.layout.voice_input, null);
        voiceView = (VoiceView) contentView.findViewById(R.id.voice_interaction_area);

        setBackgroundDrawable(new ColorDrawable(context.getResources()
                .getColor(R.color.emui_color_gray_3)));

        noNetworkLayout = (LinearLayout) contentView.findViewById(R.id.voice_no_network);
        // Applies the typeface only when the layout has a second child, so a layout with one child
        // is left unstyled rather than failing.
        if (noNetworkLayout.getChildCount() > 1) {
            ((TextView) noNetworkLayout.getChildAt(1)).setTypeface(ChocolateApp.getInstance()
                    .getTypefaceManager()
                    .getTypeface(4));
        }
        noNetworkText = (TextView) contentView.findViewById(R.id.voice_no_network_text);

        deleteView = (ImageView) contentView.findViewById(R.id.voice_del_view);
        keyboardView = (ImageView) contentView.findViewById(R.id.voice_keyboard_view);
        onView = (ImageView) contentView.findViewById(R.id.voice_on_view);
        offView = (ImageView) contentView.findViewById(R.id.voice_off_view);
        applyDeletePadding();
        setListeners();
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(ChocolateApp.getInstance().getKeyboardHeight());
        setContentView(contentView);
    }

    private void setListeners() {
        keyboardView.setOnClickListener(this);
        onView.setOnClickListener(this);
        offView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // A long press starts repeated deletion in the input method; it is stopped by the touch
        // listener when the finger lifts or slides off the key.
        deleteView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (latin != null) {
                    latin.startRepeatDelete(0);
                }
                // Returning false leaves the long press unconsumed, so the view's normal handling
                // of the gesture continues.
                return false;
            }
        });
        deleteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The delete key's touch listener returns false, so it only watches events and
                // never blocks the click and long-click listeners.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (latin != null) {
                        lastActiveTime = System.currentTimeMillis();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (latin != null) {
                        latin.stopRepeatDelete();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    lastActiveTime = System.currentTimeMillis();
                    float x = event.getRawX();
                    float y = event.getRawY();
                    int[] screenLoc = new int[2];
                    v.getLocationOnScreen(screenLoc);
                    // Compares the raw screen position with the view's on-screen bounds; while the
                    // finger stays inside, repeated deletion goes on, and once it leaves, deletion
                    // stops.
                    if (x >= screenLoc[0] && x <= (screenLoc[0] + v.getWidth())
                            && y >= screenLoc[1]
                            && y <= (screenLoc[1] + v.getHeight())) {

                    } else if (latin != null) {
                        latin.stopRepeatDelete();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Show popup window.
     *
     * @param latins
     *            the latin instance
     */
    public void show(LatinIME latins) {
        // A permission state of -1 or a restricted voice service shows a toast and nothing else;
        // state 1 starts voice input; any other state requests permission.
        if (-1 == CommonUtils.getAudioPermissionState() || CommonUtils.isVoiceServiceRestricted()) {
            showUnavailableToast();
        } else {
            if (1 != CommonUtils.getAudioPermissionState()) {
                // The hide message and the IME-hide message are queued around the permission
                // request, so the popup closes first and the keyboard window goes away after the
                // request has been made.
                handler.sendEmptyMessage(START_HIDDEN_VOICE_POPUP);
                PermissionUtils.requestAudioPermission(context);
                handler.sendEmptyMessage(HIDE_IME_WINDOW);
            } else {
                // Show Popup
                this.latin = latins;
                this.networkAvailable = NetWorkUtil.isNetworkAvailable();
                // On first use this only creates the service, and the popup appears later through
                // INIT_RECOGNIZER_SUCCESS; after that it shows the popup at once.
                initRecognizer();
                // Starts the volume poll, which reschedules itself every 50 ms until hide removes
                // it.
                handler.sendEmptyMessageDelayed(START_VOLUME_POLL, LISTEN_STOP_DELAY);
                HwReportManager.getInstance().reportCandidateWordFunction(305, 1);
            }
        }
    }

    /**
     * Register callback
     *
     * @param callback
     */
    public void setCallback(VoiceInputCallback callback) {
        this.callback = callback;
    }

    private void showPopup() {
        // Without a window token the parent cannot anchor a popup, so showing is skipped.
        if (null == parentView || null == parentView.getWindowToken()) {
            Logger.error(LOG, "showVoicePopup:parentView is null or parentView has removed from window.");
            return;
        }

        if (callback != null) {
            callback.onBeforeShow();
        }

        setAttachedInDecor(false);
        showAtLocation(parentView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        contentView.setVisibility(View.VISIBLE);
        this.recognitionStopped = false;
        // Recording and audio focus are only requested with a network; otherwise the popup shows
        // the no-network message in the idle state.
        if (this.networkAvailable) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            startRecorder();
        }
        updateNetworkState();
        // Tells the input method after 50 ms that voice input is visible.
        handler.sendEmptyMessageDelayed(WAKE_COME_IN, START_RECOGNIZER_DELAY);
    }

    private void startRecorder() {
        Logger.info(LOG,
                "startRecorder audio source not active");
        if (null == mService) {
            Logger.error(LOG, "startRecorder null == mService");
            return;
        }
        // MSG_LISTEN makes the volume view visible on the handler thread, and the on/off buttons
        // then switch to the recording state.
        handler.sendEmptyMessage(MSG_LISTEN);
        mService.startRecognize(recognizerIntent);
        this.recognitionStopped = false;
        onView.setVisibility(View.INVISIBLE);
        offView.setVisibility(View.VISIBLE);
    }

    private void setRecognizerParams() {
        // The engine type and audio source values are passed through to the speech service
        // unchanged; the sample rate is 16 kHz, and the voice-activity limits are 1000 ms for the
        // end and 2000 ms for the front.
        recognizerIntent.putExtra(VOICE_ENGINE_TYPE, 16);
        recognizerIntent.putExtra(PARAM_RECAUDIOSOURCE, PARAM_RECAUDIOSOURCE_DEFAULT);
        recognizerIntent.putExtra(PARAM_SAMPLERATE, PARAM_SAMPLERATE_16K);
        recognizerIntent.putExtra(PARAM_VAD_END_TIME, VAD_END_TIME);
        recognizerIntent.putExtra(PARAM_VAD_FRONT_TIME, VAD_FRONT_TIME);
        recognizerIntent.putExtra(PARAM_ASR_SCH, "0");
    }

    /**
     * Hide popup window.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Hides the popup and stops recognition.
     */
    public void hide() {
        // Stops any running repeated delete before the input method reference is cleared at the
        // end.
        if (null != latin) {
            latin.stopRepeatDelete();
        }

        if (handler.hasMessages(START_VOLUME_POLL)) {
            handler.removeMessages(START_VOLUME_POLL);
        }
        // Recognition and audio focus were only started with a network, so they are only undone in
        // that case.
        if (networkAvailable) {
            if (mService != null) {
                mService.stopRecognize();
            }
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        recognitionStopped = true;
        contentView.setVisibility(View.INVISIBLE);
        showIdleState();
        dismiss();
        // The callback is told after dismissal, and latin is cleared last so that the calls above
        // can still reach it.
        callback.onPopupHidden();
        latin = null;
    }

    private void hideImeWindow() {
        LatinIME ime = LatinIME.getInstance();
        if (ime != null) {
            // Both asks the input method to hide itself and hides its window directly.
            ime.requestHideSelf(0);
            ime.hideWindow();
        }
    }

    private void updateNetworkState() {
        // Refreshes the cached network flag, which showPopup, hide and the on/off buttons then
        // read.
        this.networkAvailable = NetWorkUtil.isNetworkAvailable();
        if (networkAvailable) {
            noNetworkLayout.setVisibility(View.GONE);
        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);
            showNetworkError();
        }
    }

    /**
     * onNetworkChanged.
     */
    public void onNetworkChanged() {
        // Does nothing until the service exists. Regaining a network resumes recording straight
        // away, unless the popup is hidden or the user had pressed off.
        if (mService != null) {
            if (NetWorkUtil.isNetworkAvailable()) {
                noNetworkLayout.setVisibility(View.GONE);
                this.networkAvailable = true;
                if (isShowing() && !recognitionStopped) {
                    audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    startRecorder();
                }
            } else {
                // recognitionStopped is left unchanged, so a later return of the network restarts
                // recording unless the user pressed off.
                noNetworkLayout.setVisibility(View.VISIBLE);
                mService.stopRecognize();
                showIdleState();
            }
        }
    }

    /**
     * Release recognizer.
     */
    public void releaseRecognizer() {
        // After destroy the field is null, so the next show creates a new service and waits again
        // for engine init.
        if (mService != null) {
            mService.destroy();
            mService = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.voice_del_view:
            if (null != latin) {
                // The numbers passed to performKeyFeedback belong to the input method; each button
                // passes its own value.
                latin.performKeyFeedback(-5);
                latin.handleVoiceDelete();
            }
            break;

        case R.id.voice_keyboard_view:
            if (null != latin) {
                latin.performKeyFeedback(10);
                latin.switchToKeyboard();
            }
            // The popup is hidden 50 ms after switching, through the handler rather than directly.
            handler.sendEmptyMessageDelayed(START_HIDDEN_VOICE_POPUP, RESET_VOLUME_DELAY);
            break;

        case R.id.voice_on_view:
            Logger.info(LOG, "voice_on_view isNetWorkAvaiable "
                    + networkAvailable);
            // Rechecks the network first, so pressing on without a network shows the message and
            // does not record.
            updateNetworkState();
            this.recognitionStopped = false;
            if (this.networkAvailable) {
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                startRecorder();
            }
            if (null != latin) {
                latin.performKeyFeedback(5);
            }
            break;

        case R.id.voice_off_view:
            Logger.info(LOG, "voice_off_view isNetWorkAvaiable "
                    + networkAvailable);
            updateNetworkState();
            recognitionStopped = true;
            // mService is not null-checked, so this button depends on the service having been
            // created by show first.
            mService.stopRecognize();
            showIdleState();
            if (null != latin) {
                latin.performKeyFeedback(5);
            }
            break;

        default:
            break;
        }
    }

    /**
     * The service is created once; its connection callback, not this method, leads to the first
     * showPopup.
     */
    private void initRecognizer() {
        if (mService != null) {
            this.showPopup();
        } else {
            Logger.info(LOG, "initRecognizer");
            mService = new SpeechServiceUtil(context, speechInitListener, null);
        }
    }

    private void showUnavailableToast() {
        // Posted to the handler so the toast is shown on the handler's thread even when an error
        // callback arrives on another thread.
        handler.post(new Runnable() {
            public void run() {
                String voiceUnavailable = context.getString(R.string.voice_service_unavailable);
                Toast.makeText(context, voiceUnavailable, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Expects JSON shaped as {"ws":[{"cw":[{"w":"text"}, ...]}, ...]}; only the first candidate of
     * each word is used, and each non-empty word goes to the callback separately.
     */
    private void parseResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            JSONArray ws = json.getJSONArray("ws");
            // getJSONArray and getJSONObject throw JSONException instead of returning null, so a
            // missing key ends parsing in the catch block, after any words already sent.
            if (null != ws) {
                for (int i = 0; i < ws.length(); i++) {
                    JSONObject resultItem = ws.getJSONObject(i);
                    if (null != resultItem) {
                        JSONArray cw = resultItem.getJSONArray("cw");
                        if (null != cw) {
                            JSONObject w = cw.getJSONObject(0);
                            if (null != w) {
                                String resultText = w.getString("w");
                                if (!TextUtils.isEmpty(resultText)) {
                                    callback.onTextResult(resultText);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException jse) {
            Logger.error(LOG, jse.getMessage());
        }
    }

    /**
     * Offline setup: both the wake and local engine bundles get the same resource type, and
     * grammars_flush is set.
     */
    private Intent buildLocalIntent() {
        Intent startVoiceIntent = new Intent();

        Bundle engineWBundle = new Bundle();
        engineWBundle.putInt(BUNDLE_ENGINE_RES_TYPE, 259);
        startVoiceIntent.putExtra("engine_wake", engineWBundle);

        Bundle engineLocalBundle = new Bundle();
        engineLocalBundle.putInt(BUNDLE_ENGINE_RES_TYPE, 259);
        startVoiceIntent.putExtra("engine_local", engineLocalBundle);
        startVoiceIntent.putExtra("grammars_flush", true);
        return startVoiceIntent;
    }

    /**
     * Online setup: a web engine bundle with an 8000 ms session timeout, plus the same sample rate
     * and audio source as recognizerIntent.
     */
    private Intent buildWebIntent() {
        Intent webIntent = new Intent();
        Bundle webBundle = new Bundle();
        webBundle.putInt(BUNDLE_SESSION_TIMEOUT, BUNDLE_SESSION_TIMEOUT_VALUE);
        webIntent.putExtra(BUNDLE_ENGINE_WEB, webBundle);
        webIntent.putExtra(PARAM_SAMPLERATE, PARAM_SAMPLERATE_16K);
        webIntent.putExtra(PARAM_RECAUDIOSOURCE, PARAM_RECAUDIOSOURCE_DEFAULT);
        return webIntent;
    }

    private boolean isRecognizing() {
        return !this.recognitionStopped;
    }

    private void updateVolume(final double volume) {
        // Posted to the view because volume messages are handled on the handler's thread.
        voiceView.post(new Runnable() {
            @Override
            public void run() {
                voiceView.setVolume((float) volume);
            }
        });
    }

    /**
     * Idle look: the on button shows, the off button and the volume view are hidden.
     */
    private void showIdleState() {
        onView.setVisibility(View.VISIBLE);
        offView.setVisibility(View.INVISIBLE);
        voiceView.setVisibility(View.INVISIBLE);
    }

    private static class MyActionHandler extends Handler {
        /**
         * The popup is held weakly so that queued delayed messages do not keep it reachable;
         * messages handled after it is gone are dropped.
         */
        private WeakReference<VoiceInputPopup> popupRef;

        MyActionHandler(VoiceInputPopup popup) {
            popupRef = new WeakReference<VoiceInputPopup>(popup);
        }

        @Override
        public void handleMessage(Message msg) {
            VoiceInputPopup popup = this.popupRef.get();
            if (null == popup) {
                return;
            }
            switch (msg.what) {
            case MSG_LISTEN:
                popup.voiceView.setVisibility(View.VISIBLE);
                break;

            // A RecognizerResult is parsed as JSON; any other object is passed to the callback as
            // text, and a null object becomes the string "null".
            case MSG_RECOGNIZER_RESULT:
                if (msg.obj instanceof RecognizerResult) {
                    popup.parseResult(((RecognizerResult) msg.obj).mXmlDoc);
                } else {
                    popup.callback.onTextResult("" + msg.obj);
                }
                break;

            case MSG_RESUME:
                // Resumes after a finished session only if the user has not stopped and a network
                // is still present, which keeps listening going across sessions.
                if (popup.isRecognizing() && NetWorkUtil.isNetworkAvailable()) {
                    Logger.info(LOG,
                            "startRecorder ");
                    popup.startRecorder();
                }
                break;

            case WAKE_COME_IN:
                if (null != popup.latin) {
                    popup.latin.onVoiceInputShown();
                }
                break;

            case INIT_RECOGNIZER_SUCCESS:
                // Shows the popup only for the first onInit after an engine init and only if it is
                // not already showing; the flag is cleared either way.
                if (popup.engineReady && !popup.isShowing()) {
                    popup.showPopup();
                }
                popup.engineReady = false;
                break;
            default:
                handleOtherMessage(msg, popup);
                break;
            }
            super.handleMessage(msg);
        }

        private void handleOtherMessage(Message msg, VoiceInputPopup popup) {
            switch (msg.what) {
            case MSG_VOLUME:
                // The Double cast holds because both senders box a double: onEnd sends 0.0 and
                // onVolumeGet sends volume divided by 100.0.
                popup.updateVolume(((Double) msg.obj).doubleValue());
                break;
            case HIDE_IME_WINDOW:
                popup.hideImeWindow();
                break;
            case START_VOLUME_POLL:
                popup.pollVolume();
                break;
            case START_HIDDEN_VOICE_POPUP:
                popup.hide();
                break;
            default:
                break;
            }
        }
    }

    /**
     * internal recognition listener
     */
    private class MRecognitionListener extends RecognitionListener.Stub {
        @Override
        public void onEnd(Intent intent) {
            // When a session ends, the volume is reset to zero and a resume is queued, both after
            // 10 ms.
            Message volMsg = Message.obtain();
            volMsg.what = MSG_VOLUME;
            volMsg.obj = 0.0;
            handler.sendMessageDelayed(volMsg, START_AUDIO_SOURCE_DELAY);
            if (intent != null) {
                String info = null;
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    info = bundle.toString();
                }
                Logger.debug(LOG,
                        "onEnd(), start----Intent " + info);
            }
            handler.sendEmptyMessageDelayed(MSG_RESUME, START_AUDIO_SOURCE_DELAY);
        }

        @Override
        public void onError(int errorCode) {
            Logger.error(LOG, "onError start----arg0 " + errorCode);
            handleError(errorCode);
        }

        @Override
        public void onGrammarResult(int type, String grammar, int length) {
        }

        @Override
        public void onInit() {
            Logger.info(LOG, "onInit start----");
            handler.sendEmptyMessage(INIT_RECOGNIZER_SUCCESS);
        }

        @Override
        public void onPartialResult(RecognizerResult result) {
            // Partial and final results use the same message, so both are parsed and sent to the
            // callback the same way.
            Message partialResultMsg = Message.obtain();
            partialResultMsg.what = MSG_RECOGNIZER_RESULT;
            partialResultMsg.obj = result;
            handler.sendMessage(partialResultMsg);

        }

        @Override
        public void onRecordEnd() {
            Logger.info(LOG, "onRecordEnd start---- ");
        }

        @Override
        public void onRecordStart() {
            Logger.info(LOG, "onRecordStart start---- ");
        }

        @Override
        public void onResult(RecognizerResult result) {
            Message resultMsg = Message.obtain();
            resultMsg.what = MSG_RECOGNIZER_RESULT;
            resultMsg.obj = result;
            handler.sendMessage(resultMsg);
        }

        @Override
        public void onSpeechEnd() {
            Logger.info(LOG, "onSpeechEnd start---- ");
        }

        @Override
        public void onSpeechStart() {
            Logger.info(LOG, "onSpeechStart start---- ");
        }

        /**
         * Three error codes are ignored and the popup stays open; 20006 opens the permission page
         * and 810011 the agreement page; any other code hides the popup and shows the unavailable
         * toast.
         */
        private void handleError(int errorCode) {
            switch (errorCode) {
            case 10114:
            case 10118:
            case 10140:
                break;
            case 20006:
                handler.sendEmptyMessage(START_HIDDEN_VOICE_POPUP);
                PermissionUtils.startPermissionPage(context);
                handler.sendEmptyMessage(HIDE_IME_WINDOW);
                break;
            case 810011:
                handler.sendEmptyMessage(START_HIDDEN_VOICE_POPUP);
                PermissionUtils.startAgreementPage(context);
                handler.sendEmptyMessage(HIDE_IME_WINDOW);
                break;
            default:
                handler.sendEmptyMessage(START_HIDDEN_VOICE_POPUP);
                showUnavailableToast();
                break;
            }
        }

        @Override
        public void onBuffer(byte[] buffer) {
        }

        @Override
        public void onVolumeGet(int volume) {
            if (0 != volume) {
                // Refresh lastActiveTime.
                lastActiveTime = System.currentTimeMillis();
            }
            Logger.info("onVolumeGet",
                    "onVolumeGet start----:" + volume + " : " + lastActiveTime);
            Message volMsg = Message.obtain();
            volMsg.what = MSG_VOLUME;
            // Integer division is avoided because the divisor is a double; for example, a volume
            // of 37 becomes 0.37.
            volMsg.obj = volume / LSITEN_VOLUME_RATIO;
            handler.sendMessageDelayed(volMsg, RESET_VOLUME_DELAY);
        }
    }

    /**
     * Runs every 50 ms while the poll is scheduled: when the amplitude is 0.03 or lower, such as
     * 0.02, the pulsing animation is started to show that the popup is listening.
     */
    private void pollVolume() {
        if (null != voiceView) {
            if (voiceView.getAmplitude() <= LISTEN_VOLUME_INTERVAL) {
                // Show jump circle animations.
                voiceView.startAnimation();
            }
            handler.sendEmptyMessageDelayed(START_VOLUME_POLL, RESET_VOLUME_DELAY);
        }
    }

    private void applyDeletePadding() {
        Resources res = context.getResources();
        final int pad;
        // The delete icon padding has a separate landscape value and is applied on all four sides.
        if (CommonUtils.isLandscape()) {
            pad = res.getDimensionPixelOffset(R.dimen.voice_delete_icon_padding_land);
        } else {
            pad = res.getDimensionPixelOffset(R.dimen.voice_delete_icon_padding);
        }
        deleteView.setPadding(pad, pad, pad, pad);
    }

    private void showNetworkError() {
        String disconnected = context.getResources().getText(R.string.voice_network_error_text)
                .toString();
        noNetworkText.setText(disconnected);
    }

    /**
     * Only logs focus changes; losing audio focus does not stop recognition.
     */
    private static class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.debug(LOG,
                    "onAudioFocusChange:" + focusChange);
        }

    }

    /**
     * voice Input callback.
     *
     */
    public static interface VoiceInputCallback {

        /**
         * On text result.
         *
         * @param text the text
         */
        void onTextResult(CharSequence text);

        /**
         * When voice popup window was hidden.
         */
        void onPopupHidden();

        /**
         * Before voice popup window was shown
         */
        void onBeforeShow();
    }
}
