// Stand-in for the iFlytek speech-suite client com.iflytek.business.speech.SpeechServiceUtil. The recogniser app
// is not here and there is no microphone: an utterance is handed over as text with hear(String). Only a session
// that is recording hears it (one given while none records is lost); it answers through its RecognitionListener
// on the main thread: speech start and volume at once, then, once the end-of-speech silence (the intent's
// vad_end_time) has passed, result, speech end, record end and end, the result as {"ws":[{"cw":[{"w":word}]},...]}.
// Stopping before that drops the utterance. A session that hears nothing within the session_timeout of the
// engine intent's engine_web bundle ends with record end, onError(NO_SPEECH) and end.
package com.iflytek.business.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechServiceUtil {
    private static final Pattern WORD = Pattern.compile("\\S+\\s*");
    /** The recogniser's code for a session that heard no speech before its timeout. */
    private static final int NO_SPEECH = 20001;
    private static final Object LOCK = new Object();
    private static SpeechServiceUtil recording;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ISpeechInitListener initListener;
    private RecognitionListener listener;
    private final StringBuilder heard = new StringBuilder();
    private Runnable pending;
    private int vadEndTime;
    private int sessionTimeout;

    public interface ISpeechInitListener {
        void onSpeechInit(int resultCode);

        void onSpeechUninit();
    }

    public SpeechServiceUtil(Context context, ISpeechInitListener initListener, Object config) {
        this.context = context;
        this.initListener = initListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (SpeechServiceUtil.this.initListener != null) {
                    SpeechServiceUtil.this.initListener.onSpeechInit(0);
                }
            }
        });
    }

    /** Hands an utterance to the recogniser, as the microphone would. */
    public static void hear(String text) {
        synchronized (LOCK) {
            if (recording != null) {
                recording.answer(text);
            }
        }
    }

    public void initRecognitionEngine(RecognitionListener recognitionListener, Intent engineIntent) {
        listener = recognitionListener;
        Bundle web = engineIntent == null ? null : engineIntent.getBundleExtra("engine_web");
        sessionTimeout = web == null ? 0 : web.getInt("session_timeout");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onInit();
                    }
                } catch (RemoteException e) {
                    listener = null;
                }
            }
        });
    }

    public void startRecognize(Intent intent) {
        if (listener == null) {
            return;
        }
        synchronized (LOCK) {
            recording = this;
            dropPending();
            heard.setLength(0);
            vadEndTime = intent == null ? 0 : intent.getIntExtra("vad_end_time", 0);
            post(new Event() {
                @Override
                public void fire(RecognitionListener l) throws RemoteException {
                    l.onRecordStart();
                }
            });
            if (sessionTimeout > 0) {
                pending = post(new SessionEnd() {
                    @Override
                    public void end(RecognitionListener l) throws RemoteException {
                        l.onRecordEnd();
                        l.onError(NO_SPEECH);
                    }
                }, sessionTimeout);
            }
        }
    }

    public void stopRecognize() {
        synchronized (LOCK) {
            if (recording != this) {
                return;
            }
            recording = null;
            dropPending();
        }
        post(new Event() {
            @Override
            public void fire(RecognitionListener l) throws RemoteException {
                l.onRecordEnd();
                l.onEnd(sessionIntent());
            }
        });
    }

    public void destroy() {
        synchronized (LOCK) {
            if (recording == this) {
                recording = null;
            }
            dropPending();
        }
        listener = null;
        if (initListener != null) {
            initListener.onSpeechUninit();
            initListener = null;
        }
    }

    /** Speech heard before the end-of-speech silence belongs to the same result. */
    private void answer(String text) {
        dropPending();
        heard.append(heard.length() == 0 ? "" : " ").append(text);
        final JSONObject result = toResult(heard.toString());
        post(new Event() {
            @Override
            public void fire(RecognitionListener l) throws RemoteException {
                l.onSpeechStart();
                l.onVolumeGet(Math.min(100, 10 * result.optJSONArray("ws").length()));
            }
        });
        pending = post(new SessionEnd() {
            @Override
            public void end(RecognitionListener l) throws RemoteException {
                l.onResult(new RecognizerResult(result.toString()));
                l.onSpeechEnd();
                l.onRecordEnd();
            }
        }, vadEndTime);
    }

    private void dropPending() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    private static JSONObject toResult(String text) {
        JSONObject result = new JSONObject();
        try {
            JSONArray ws = new JSONArray();
            Matcher m = WORD.matcher(text.trim());
            while (m.find()) {
                JSONArray cw = new JSONArray().put(new JSONObject().put("w", m.group()).put("sc", 0));
                ws.put(new JSONObject().put("bg", m.start()).put("cw", cw));
            }
            result.put("sn", 1).put("ls", true).put("ws", ws);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private Intent sessionIntent() {
        PackageUtils ids = PackageUtils.getInstance(context);
        return new Intent().putExtra("appid", ids.getAppid()).putExtra("usrid", ids.getUsrid());
    }

    private interface Event {
        void fire(RecognitionListener l) throws RemoteException;
    }

    /** The session's own end: it stops recording, then tells how it ended, then calls onEnd. */
    private abstract class SessionEnd implements Event {
        abstract void end(RecognitionListener l) throws RemoteException;

        @Override
        public void fire(RecognitionListener l) throws RemoteException {
            synchronized (LOCK) {
                pending = null;
                if (recording == SpeechServiceUtil.this) {
                    recording = null;
                }
            }
            end(l);
            l.onEnd(sessionIntent());
        }
    }

    private Runnable post(final Event event) {
        return post(event, 0);
    }

    private Runnable post(final Event event, int delayMs) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                RecognitionListener l = listener;
                if (l == null) {
                    return;
                }
                try {
                    event.fire(l);
                } catch (RemoteException e) {
                    listener = null;
                }
            }
        };
        handler.postDelayed(run, delayMs);
        return run;
    }
}
