// Stand-in for the ContentSensor app (bound with action huawei.intent.action.IME_SERVICE in package
// com.huawei.contentsensor): a Service implementing IImeService. show(json) gives it the dialogue on screen (the
// DialogText JSON); it hands that text to the registered IImeListeners when one asks with setInputMode(0) and
// whenever new text is shown. queryString(tag) answers the last task's texts: the pages of dialogue shown since the
// tag it was given (none yet: all), with the new tag, or null when nothing has been shown since.
package com.huawei.contentsensor.standin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.contentsensor.IImeListener;
import com.huawei.contentsensor.IImeService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

public class ContentSensorStandInService extends Service {
    private static final CopyOnWriteArrayList<IImeListener> listeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<String> pages = new CopyOnWriteArrayList<>();
    private static volatile String dialogue;

    private final IImeService.Stub binder = new IImeService.Stub() {
        @Override
        public void registerListener(IImeListener callback) {
            if (callback != null && !listeners.contains(callback)) {
                listeners.add(callback);
            }
        }

        @Override
        public void unregisterListener(IImeListener callback) {
            listeners.remove(callback);
        }

        @Override
        public void setInputMode(int state) {
            if (state == 0 && dialogue != null) {
                deliver(dialogue);
            }
        }

        @Override
        public String queryString(String key) {
            int seen = key != null && key.matches("\\d+") ? Integer.parseInt(key) : 0;
            int shown = pages.size();
            if (seen >= shown) {
                return null;
            }
            try {
                JSONArray texts = new JSONArray();
                for (String page : pages.subList(seen, shown)) {
                    texts.put(new JSONObject().put("dialogues", new JSONObject(page).optJSONArray("dialogue")));
                }
                return new JSONObject().put("tag", String.valueOf(shown)).put("texts", texts).toString();
            } catch (JSONException e) {
                return null;
            }
        }
    };

    /** The dialogue now on screen, as DialogText JSON. */
    public static void show(String dialogTextJson) {
        dialogue = dialogTextJson;
        if (dialogTextJson != null) {
            pages.add(dialogTextJson);
            deliver(dialogTextJson);
        }
    }

    private static void deliver(String text) {
        for (IImeListener listener : listeners) {
            try {
                listener.onInputText(text);
            } catch (RuntimeException e) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
