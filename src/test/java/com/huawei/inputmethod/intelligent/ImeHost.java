package com.huawei.inputmethod.intelligent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWordParam;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.ui.view.CustomKeyboardView;
import com.huawei.inputmethod.intelligent.ui.view.HorizontalCandidateView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for the input method under Robolectric, as Android would: creates LatinIME, binds it
 * to an EditText of an activity, shows its input view under the editor and touches its keys.
 */
public final class ImeHost {
    public final LatinIME ime;
    public final Activity activity;
    public final EditText editText;
    public final EditorInfo editorInfo = new EditorInfo();
    public final InputConnection inputConnection;
    public final View inputView;

    private ImeHost(int inputType, int imeOptions) {
        // the user agrees to the privacy statement first, as on a first start
        ProtocolPref.getInstance().setPrivacyProtocolAgreed(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(activity);
        editText.setInputType(inputType);
        editText.setImeOptions(imeOptions);
        root.addView(editText);
        activity.setContentView(root);
        editText.requestFocus();
        inputConnection = editText.onCreateInputConnection(editorInfo);
        editorInfo.packageName = activity.getPackageName();
        ime = Robolectric.buildService(LatinIME.class).create().get();
        InputMethod method = ime.onCreateInputMethodInterface();
        method.bindInput(new InputBinding(inputConnection, null, 0, 0));
        method.startInput(inputConnection, editorInfo);
        inputView = ime.onCreateInputView();
        root.addView(inputView);
        ime.onStartInputView(editorInfo, false);
        layout();
    }

    /** Starts the input method on an editor of the given input type. */
    public static ImeHost start(int inputType) {
        return new ImeHost(inputType, EditorInfo.IME_ACTION_DONE);
    }

    /** Starts the input method on an editor of the given input type and action. */
    public static ImeHost start(int inputType, int imeOptions) {
        return new ImeHost(inputType, imeOptions);
    }

    /** Measures and lays out the activity's window with the input view in it, as the framework would. */
    public void layout() {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, width, root.getMeasuredHeight());
        idle();
    }

    /** The user leaves the keyboard and taps the field again: Android finishes the input view and starts it again
     * on the same editor; the main looper runs until the bar shows its words (or a few seconds). */
    public void startInputViewAgain() {
        ime.onFinishInputView(false);
        ime.onStartInputView(editorInfo, false);
        layout();
        awaitChange(new ArrayList<String>());
    }

    /** Lets the main looper run until the bar no longer shows {@code words}, for a few seconds at most: the answers
     * of the other apps and of the server come some time after what asked for them. */
    public void awaitChange(List<String> words) {
        for (int i = 0; i < 40 && candidates().equals(words); i++) {
            idle();
        }
    }

    /** Lets the main looper run what is due, and the clock move on a little. */
    public void idle() {
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper();
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            try {
                // the candidate tasks run on the app's worker threads and post back to the main looper
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public CustomKeyboardView keyboardView() {
        return (CustomKeyboardView) inputView.findViewById(R.id.keyboardView9Keys);
    }

    /** The key code for a key named on the command line: a letter or digit, or a named key. */
    public static int codeOf(String name) {
        switch (name) {
            case "space": return 32;
            case "delete": return -5;
            case "enter": return 10;
            case "shift": return -1;
            case "symbol": return -302;
            case "lang": return -120;
            case "voice": return -103;
            case "back": return -301;
            case "lock": return -114;
            default: return name.length() == 1 ? Character.toLowerCase(name.charAt(0)) : Integer.parseInt(name);
        }
    }

    /** Touches the key of the current keyboard whose first code is {@code code}; false when it has none. */
    public boolean touch(int code) {
        return press(code, () -> ShadowSystemClock.advanceBy(Duration.ofMillis(40)));
    }

    /** Holds the key whose first code is {@code code} down for {@code millis} ms, letting its timers run, then lifts. */
    public boolean hold(int code, long millis) {
        return press(code, () -> {
            for (long t = 0; t < millis; t += 10) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                ShadowLooper.idleMainLooper();
            }
        });
    }

    /** Puts a finger on the middle of the key whose first code is {@code code}, runs {@code whileDown}, then lifts. */
    private boolean press(int code, Runnable whileDown) {
        Keyboard.Key key = findKey(code);
        if (key == null) {
            return false;
        }
        layout();
        CustomKeyboardView view = keyboardView();
        float x = key.getX() + key.getWidth() / 2f;
        float y = key.getY() + key.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        whileDown.run();
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        return true;
    }

    /** Touches the {@code index}th word (from 0) on the candidate bar in the middle of its text, where the bar draws
     * it; false when the bar has no such word. */
    public boolean touchWord(int index) {
        if (index < 0 || index >= candidates().size()) {
            return false;
        }
        layout();
        HorizontalCandidateView bar = ime.getCandidateViewContainer().getCurrentShowCandidateView();
        CandidateWordParam param = bar.getSuggestions().get(index).getParam();
        float x = param.getLeft() + param.getMaxWidth() / 2 - bar.getScrollX();
        float y = bar.getHeight() / 2f;
        // the screen draws the bar while the finger is on it; the bar finds the touched word as it draws
        Canvas screen = new Canvas(Bitmap.createBitmap(bar.getWidth(), Math.max(1, bar.getHeight()), Bitmap.Config.ARGB_8888));
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.draw(screen);
        ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        bar.draw(screen);
        idle();
        return true;
    }

    public Keyboard.Key findKey(int code) {
        Keyboard keyboard = keyboardView().getKeyboard();
        if (keyboard == null) {
            return null;
        }
        for (Keyboard.Key key : keyboard.getKeys()) {
            int[] codes = key.getCodes();
            if (codes != null && codes.length > 0 && codes[0] == code) {
                return key;
            }
        }
        return null;
    }

    public String text() {
        return editText.getText().toString();
    }

    public String composing() {
        Editable editable = editText.getText();
        int start = BaseInputConnection.getComposingSpanStart(editable);
        int end = BaseInputConnection.getComposingSpanEnd(editable);
        return start < 0 || end < 0 ? "" : editable.subSequence(Math.min(start, end), Math.max(start, end)).toString();
    }

    /** The words on the candidate bar, as the bar draws them. */
    public List<String> candidates() {
        List<String> words = new ArrayList<>();
        HorizontalCandidateView bar = ime.getCandidateViewContainer().getCurrentShowCandidateView();
        List<CandidateWord> list = bar == null ? null : bar.getSuggestions();
        if (list != null) {
            for (CandidateWord word : list) {
                words.add(String.valueOf(word.resolveText()));
            }
        }
        return words;
    }

    /** Saves a picture of the input view. */
    public void savePng(String path) throws IOException {
        layout();
        Bitmap bitmap = Bitmap.createBitmap(inputView.getWidth(), Math.max(1, inputView.getHeight()),
                Bitmap.Config.ARGB_8888);
        inputView.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
