/*
 * Runs the voice input panel that replaces the keyboard inside an overlay container.
 * showVoiceInputView attaches the inflated panel, hides the input layout and, after checking
 * service state and call status, starts recording through RecognizeController. Engine events come
 * back as messages to MyActionHandler, which forwards result text to the VoiceInputCallback,
 * drives the volume animation, restarts listening at each session end while recording is on, and
 * routes errors. The recording flag is the shared state: startRecorder and stopRecorder set it and
 * refresh the control button and animation. dismiss tears everything down, clears pending messages
 * and gives the keyboard back.
 */
package com.huawei.inputmethod.intelligent.model.voiceinput;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.report.HwReportManager;
import com.huawei.inputmethod.intelligent.ui.view.VoiceView;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.NetWorkUtil;
import com.huawei.inputmethod.intelligent.util.PermissionUtils;

import java.lang.ref.WeakReference;

public class VoiceInputController implements View.OnClickListener, View.OnLongClickListener, AudioManager.OnAudioFocusChangeListener {
    private Context context;

    private View rootView;

    private View parentView;

    private VoiceView voiceView;

    private LinearLayout noNetworkView;

    private TextView noNetworkText;

    private ImageView delView;

    private ImageView keyboardView;

    private ImageView controlView;

    /**
     * Set by each showVoiceInputView and cleared by dismiss; while it is null, panel clicks play
     * no sound and delete nothing.
     */
    private LatinIME ime;

    private RelativeLayout overlayContainer;

    private View inputLayout;

    private VoiceInputCallback callback;

    /**
     * True from a started recording until stopRecorder; drives the button state, the animation's
     * visibility and whether ON_END restarts recognition.
     */
    private boolean recording = false;

    private RecognizeController recognizeController;

    private AudioManager audioManager;

    /**
     * Created before recognizeController, which needs it as its message target.
     */
    private MyActionHandler actionHandler;

    /**
     * Looks up the overlay and input layout in parentView and inflates the panel once for the
     * controller's lifetime; no recognition starts here.
     */
    public VoiceInputController(Context context, View parentView) {
        this.context = context;
        this.parentView = parentView;
        if (this.parentView != null) {
            overlayContainer = (RelativeLayout) this.parentView.findViewById(R.id.overlay_container);
            inputLayout = this.parentView.findViewById(R.id.input_layout);
        }
        initView();
        actionHandler = new MyActionHandler(this);
        if (context != null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        recognizeController = new RecognizeController(this.context, actionHandler);
    }

    /**
     * A service state of -1 or an active call shows a toast and closes. State 1 starts recording
     * and reports usage. Any other value closes the panel, opens the agreement page and hides the
     * keyboard window.
     */
    private void checkAndStart() {
        int state = CommonUtils.getIflyServiceState();
        if (state != -1 && !CommonUtils.isInCall()) {
            if (state == 1) {
                startRecorder();
                HwReportManager.getInstance().reportCandidateWordFunction(305, 1);
            } else {
                dismiss();
                PermissionUtils.startAgreementPage(context);
                hideIme();
            }
        } else {
            showServiceUnavailableToast();
            dismiss();
        }
    }

    /**
     * Uses the LatinIME singleton rather than the ime field, because dismiss has already cleared
     * that field when this runs after it.
     */
    private void hideIme() {
        LatinIME ime = LatinIME.getInstance();
        if (ime != null) {
            ime.requestHideSelf(0);
            ime.hideWindow();
        }
    }

    /**
     * Inflates the panel without a parent so showVoiceInputView can add it to the overlay later.
     * The no-network view's second child, if present, gets typeface 4 from the app's typeface
     * manager.
     */
    private void initView() {
        rootView = View.inflate(context, R.layout.voice_input, null);
        if (rootView == null) {
            Logger.info("VoiceInputController", "initView mVoiceAnimView is null.");
            return;
        }

        voiceView = (VoiceView) rootView.findViewById(R.id.voice_interaction_area);

        noNetworkView = (LinearLayout) rootView.findViewById(R.id.voice_no_network);
        if (noNetworkView.getChildCount() > 1) {
            TextView title = (TextView) noNetworkView.getChildAt(1);
            title.setTypeface(ChocolateApp.getInstance().getTypefaceManager().getTypeface(4));
        }
        noNetworkText = (TextView) rootView.findViewById(R.id.voice_no_network_text);
        delView = (ImageView) rootView.findViewById(R.id.voice_del_view);
        keyboardView = (ImageView) rootView.findViewById(R.id.voice_keyboard_view);

        controlView = (ImageView) rootView.findViewById(R.id.voice_control);
        updateDelPadding();
        bindClickListeners();
    }

    /**
     * Called on ON_END; a new session starts only while the user has not turned recording off, so
     * recognition keeps running until stopped.
     */
    private void restartRecorder() {
        if (recording) {
            startRecorder();
        }
    }

    /**
     * The delete key gets click, long-click and touch listeners; the touch listener consumes every
     * event and calls performClick and performLongClick itself.
     */
    private void bindClickListeners() {
        if (keyboardView != null) {
            keyboardView.setOnClickListener(this);
        }

        if (controlView != null) {
            controlView.setOnClickListener(this);
        }

        if (delView != null) {
            delView.setOnClickListener(this);
            delView.setOnLongClickListener(this);
            setDelTouchListener(delView);
        }
    }

    /**
     * The control button's selected state and content description both follow recording; the idle
     * animation is INVISIBLE rather than GONE, so it keeps its layout space.
     */
    private void updateViewState() {
        if (controlView != null) {
            controlView.setSelected(recording);
            controlView.setContentDescription(recording ? context.getString(R.string.voice_off) : context.getString(R.string.voice_on));
        }
        if (voiceView != null) {
            voiceView.setVisibility(recording ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Called only from initView, so the orientation at that moment picks the dimension.
     */
    private void updateDelPadding() {
        Resources res = context.getResources();
        int padding;
        if (CommonUtils.isLandscape()) {
            padding = res.getDimensionPixelOffset(R.dimen.voice_delete_icon_padding_land);
        } else {
            padding = res.getDimensionPixelOffset(R.dimen.voice_delete_icon_padding);
        }
        delView.setPadding(padding, padding, padding, padding);
    }

    /**
     * Posts to the main looper so the toast is shown on the main thread whichever thread calls
     * this.
     */
    private void showServiceUnavailableToast() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                String text = context.getString(R.string.voice_service_unavailable);
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Without network, setNoNetworkState shows the error view and stops any recording, and nothing
     * starts. Otherwise transient audio focus is requested before recognition. On a fresh
     * RecognizeController the startRecognize call only sets up the engine, and this method runs
     * again on ON_INIT to start; recording is already true after the first pass.
     */
    private void startRecorder() {
        Logger.info("VoiceInputController", "startRecorder.");
        boolean hasNetwork = NetWorkUtil.isNetworkAvailable();
        setNoNetworkState(hasNetwork);
        if (!hasNetwork) {
            return;
        }
        // M: Request Audio Focus for voice engine.
        if (audioManager != null) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        if (recognizeController != null) {
            recognizeController.startRecognize();
        }

        recording = true;
        updateViewState();
    }

    /**
     * Stops the engine, gives up audio focus and clears the flag; also reached from
     * setNoNetworkState and release, so it runs even when nothing is recording.
     */
    private void stopRecorder() {
        if (recognizeController != null) {
            recognizeController.stopRecognize();
        }

        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }

        recording = false;
        updateViewState();
    }

    /**
     * Focus changes are only logged; losing focus does not stop recording.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.debug("VoiceInputController", "onAudioFocusChange:" + focusChange);
    }

    // M: the implements of the View.OnClickListener
    @Override
    public void onClick(View v) {
        if (v == null) {
            Logger.info("VoiceInputController", "onClick v is null.");
            return;
        }

        // Keyboard icon closes the panel, delete sends one delete to the IME, and the control
        // button toggles recording; each button passes its own code to playKeyClick.
        switch (v.getId()) {
            case R.id.voice_keyboard_view:
                if (ime != null) {
                    ime.playKeyClick(10);
                }
                dismiss();
                break;
            case R.id.voice_del_view:
                if (ime != null) {
                    ime.playKeyClick(-5);
                    ime.handleDeleteOperate();
                }
                break;
            case R.id.voice_control:
                if (recording) {
                    stopRecorder();
                } else {
                    startRecorder();
                }
                if (ime != null) {
                    ime.playKeyClick(5);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A long press on delete asks the IME for an immediate candidate update; returning true in all
     * cases marks the long click as handled.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v != null && v.getId() == R.id.voice_del_view) {
            if (ime != null) {
                ime.onCandidateUpdateDelayed(0);
            }
        }
        return true;
    }

    /**
     * Returns the overlay's measured height while it is visible; otherwise it closes the voice
     * panel and returns 0, so calling it has a side effect.
     */
    public int getOverlayHeight() {
        int height = 0;
        if (isOverlayShowing()) {
            height = overlayContainer.getMeasuredHeight();
        } else {
            dismiss();
        }
        return height;
    }

    public boolean isOverlayShowing() {
        return overlayContainer != null && overlayContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Starts recording without the service-state and call check done in showVoiceInputView.
     */
    public void startListening() {
        startRecorder();
    }

    private void setDelTouchListener(View deleteButton) {
        deleteButton.setOnTouchListener(new VoiceDelOnTouchListener());
    }

    /**
     * release stops and destroys the engine first; clearing all handler messages afterwards keeps
     * late engine events, including a pending ON_INIT, from restarting recording. Can be called
     * repeatedly: ime is null after the first call, so onCancelled runs once.
     */
    public void dismiss() {
        Logger.debug("VoiceInputController", "enter dismiss.");
        release();
        if (actionHandler != null) {
            actionHandler.removeCallbacksAndMessages(null);
        }
        if (ime != null) {
            ime.onCancelled();
            ime.applyPendingKeyboardRefresh();
            ime = null;
        }
        if (overlayContainer != null) {
            overlayContainer.setVisibility(View.GONE);
        }
        if (inputLayout != null) {
            inputLayout.setVisibility(View.VISIBLE);
        }
        Logger.debug("VoiceInputController", "exit dismiss.");
    }

    public void setCallback(VoiceInputCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores ime before the attachment check, so a failed show still leaves the IME referenced.
     * Removing the overlay's children first detaches rootView from any earlier show, since a View
     * that already has a parent cannot be added again.
     */
    public void showVoiceInputView(LatinIME ime) {
        this.ime = ime;

        if (parentView == null || parentView.getWindowToken() == null || overlayContainer == null) {
            Logger.error("VoiceInputController", "showVoiceInputView:parentView is null or parentView has removed from window.");
            return;
        }

        if (callback != null) {
            callback.onPrepareShow();
        }

        if (overlayContainer.getChildCount() > 0) {
            overlayContainer.removeAllViews();
        }

        overlayContainer.addView(rootView);
        if (rootView != null) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            // The overlay takes the keyboard height in pixels.
            layoutParams.height = ChocolateApp.getInstance().getKeyboardHeight();
            rootView.setLayoutParams(layoutParams);
        }
        overlayContainer.setVisibility(View.VISIBLE);
        if (inputLayout != null) {
            inputLayout.setVisibility(View.GONE);
        }

        checkAndStart();
    }

    /**
     * Maps the engine volume to the view's scale by dividing by 100; a value of 40 becomes 0.4.
     */
    private void setVolume(int volume) {
        if (voiceView != null) {
            voiceView.setVolume(volume / 100f);
        }
    }

    /**
     * Stops recording and destroys the engine without touching views or the IME; the next start
     * rebuilds the engine through onSpeechInit.
     */
    public void release() {
        stopRecorder();
        if (recognizeController != null) {
            recognizeController.destroy();
        }
    }

    /**
     * With no network, shows the error text and stops recording, which lets startRecorder return
     * right after.
     */
    private void setNoNetworkState(boolean hasNetWork) {
        if (noNetworkView == null) {
            Logger.info("VoiceInputController", "setNoNetWorkViewState mVoiceNoNetWorkView is null.");
            return;
        }

        if (hasNetWork) {
            noNetworkView.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.VISIBLE);

            // M: no network error text
            String errorText = context.getResources().getText(R.string.voice_network_error_text).toString();
            if (noNetworkText != null) {
                noNetworkText.setText(errorText);
            }
            stopRecorder();
        }
    }

    /**
     * The four listed codes are ignored and leave the panel as it is. On RECOGNIZE_TIME_OUT the
     * engine is released and VOICE_DISMISS is sent 1000 ms later; release, unlike dismiss, does
     * not clear handler messages, so that delayed message survives. 20006 and 810011 close the
     * panel, open the permission or agreement page and hide the keyboard window; any other code
     * closes the panel and shows the unavailable toast.
     */
    private void handleError(int errorCode) {
        switch (errorCode) {
            case 10114:
            case 10118:
            case 10140:
            case 800003:
                break;
            case VoiceConstant.ErrorCode.RECOGNIZE_TIME_OUT:
                release();
                showServiceUnavailableToast();
                if (actionHandler != null) {
                    actionHandler.sendEmptyMessageDelayed(VoiceConstant.MsgWhat.VOICE_DISMISS, 1000);
                }
                break;
            case 20006:
                dismiss();
                PermissionUtils.startPermissionPage(context);
                hideIme();
                break;
            case 810011:
                dismiss();
                PermissionUtils.startAgreementPage(context);
                hideIme();
                break;
            default:
                dismiss();
                showServiceUnavailableToast();
                break;
        }
    }

    /**
     * onPrepareShow runs before the panel is attached; onResultText runs once per recognized word,
     * for partial and final results alike.
     */
    public interface VoiceInputCallback {
        void onResultText(CharSequence text);

        void onPrepareShow();
    }

    /**
     * Holds the controller through a WeakReference so queued messages do not keep it alive;
     * messages that arrive after it is collected are dropped. The no-argument Handler constructor
     * binds it to the Looper of the thread that builds the controller.
     */
    private static class MyActionHandler extends Handler {
        private WeakReference<VoiceInputController> controllerRef;

        MyActionHandler(VoiceInputController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            VoiceInputController controller = controllerRef.get();
            if (msg != null && controller != null) {
                switch (msg.what) {
                    case VoiceConstant.MsgWhat.ON_PARTIAL_RESULT:
                    case VoiceConstant.MsgWhat.ON_RESULT:
                        // msg.obj is the single word String sent by resolveResult.
                        String resultText = (String) msg.obj;
                        // M: when a result arrives, pass its text to the callback
                        controller.callback.onResultText(resultText);
                        break;
                    case VoiceConstant.MsgWhat.ON_VOLUME_CHANGED:
                        controller.setVolume((Integer) msg.obj);
                        break;
                    case VoiceConstant.MsgWhat.ON_INIT:
                        controller.startRecorder();
                        break;
                    case VoiceConstant.MsgWhat.ON_END:
                        controller.restartRecorder();
                        break;
                    case VoiceConstant.MsgWhat.ON_ERROR:
                        controller.handleError((Integer) msg.obj);
                        break;
                    case VoiceConstant.MsgWhat.VOICE_DISMISS:
                        controller.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handles presses on the delete key by hand: a press schedules a long click after the system
     * long-press timeout, moving outside the view or a cancel aborts, and lifting performs a click
     * unless the press was aborted.
     */
    private class VoiceDelOnTouchListener implements View.OnTouchListener {
        // M: once the press is cancelled, releasing it performs no click
        private boolean cancelled = false;

        /**
         * The view from the latest event, read by longPressRunnable when it fires.
         */
        private View touchedView;

        private Rect hitRect = new Rect();

        // M: this runnable will be submitted after the long-press timeout
        private Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {
                if (touchedView != null) {
                    touchedView.performLongClick();
                }
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == null || event == null) {
                Logger.info("VoiceInputController", "onTouch view or event is null.");
                return true;
            }
            touchedView = v;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelled = false;
                    v.postDelayed(longPressRunnable,
                            ViewConfiguration.getLongPressTimeout());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // getDrawingRect uses the view's own coordinates, as event.getX and getY do,
                    // so leaving the bounds cancels the press.
                    v.getDrawingRect(hitRect);
                    if (!hitRect.contains((int) event.getX(), (int) event.getY())) {
                        cancelTouch(v);
                    }
                    break;
                // A long press does not set cancelled, so lifting after one still performs a
                // click.
                case MotionEvent.ACTION_UP:
                    if (!cancelled) {
                        v.performClick();
                    }
                    cancelTouch(v);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    cancelTouch(v);
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Marks the press cancelled, removes any pending long click and tells the IME to cancel;
         * also runs at the end of every normal release.
         */
        private void cancelTouch(View deleteButton) {
            cancelled = true;
            deleteButton.removeCallbacks(longPressRunnable);
            if (ime != null) {
                ime.onCancelled();
            }
        }
    }
}
