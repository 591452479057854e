// Stand-in for the iFlytek speech-suite client com.iflytek.business.speech.SpeechServiceUtil. The recogniser app
// is not here and there is no microphone: an utterance is handed over as text with hear(String); the session
// that is recording answers through its RecognitionListener on the main thread: speech start and volume at once,
// then, once the end-of-speech silence (the intent's vad_end_time) has passed, result, speech end, record end
// and end, the result as {"ws":[{"cw":[{"w":word}]},...]}. Stopping before that drops the utterance.
package com.iflytek.business.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechServiceUtil {
    private static final Pattern WORD = Pattern.compile("\\S+\\s*");
    private static final Queue<String> utterances = new ArrayDeque<>();
    private static SpeechServiceUtil recording;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ISpeechInitListener initListener;
    private RecognitionListener listener;
    private Runnable pending;
    private int vadEndTime;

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
        synchronized (utterances) {
            utterances.add(text);
            if (recording != null && recording.pending == null) {
                recording.answerNext();
            }
        }
    }

    public void initRecognitionEngine(RecognitionListener recognitionListener, Intent engineIntent) {
        listener = recognitionListener;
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
        synchronized (utterances) {
            recording = this;
            vadEndTime = intent == null ? 0 : intent.getIntExtra("vad_end_time", 0);
            post(new Event() {
                @Override
                public void fire(RecognitionListener l) throws RemoteException {
                    l.onRecordStart();
                }
            });
            if (!utterances.isEmpty()) {
                answerNext();
            }
        }
    }

    public void stopRecognize() {
        synchronized (utterances) {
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
        synchronized (utterances) {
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

    private void answerNext() {
        final String text = utterances.poll();
        final JSONObject result = toResult(text == null ? "" : text);
        post(new Event() {
            @Override
            public void fire(RecognitionListener l) throws RemoteException {
                l.onSpeechStart();
                l.onVolumeGet(Math.min(100, 10 * result.optJSONArray("ws").length()));
            }
        });
        pending = post(new Event() {
            @Override
            public void fire(RecognitionListener l) throws RemoteException {
                synchronized (utterances) {
                    pending = null;
                    if (recording == SpeechServiceUtil.this) {
                        recording = null;
                    }
                }
                l.onResult(new RecognizerResult(result.toString()));
                l.onSpeechEnd();
                l.onRecordEnd();
                l.onEnd(sessionIntent());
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
