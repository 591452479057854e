/*
 * Plays the platform's part for LatinIME in a Robolectric test. The constructor builds an activity
 * with one EditText, creates the service, binds it to the editor's input connection, adds the
 * input view under the editor and lays the window out. Touches are MotionEvents given to the input
 * view at places worked out from the views' screen locations, so whatever view lies on top
 * receives them. Every touch ends with idle(), which alternates looper runs, clock steps and short
 * sleeps so results from worker threads are posted back. text(), composing(), candidates() and
 * spellings() then read the editor and the bars as they stand.
 */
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
import android.widget.PopupWindow;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWordParam;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.ui.view.CustomKeyboardView;
import com.huawei.inputmethod.intelligent.ui.view.HorizontalCandidateView;
import com.huawei.inputmethod.intelligent.ui.view.VerticalCandidateView;
import com.huawei.inputmethod.intelligent.util.CommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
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
    /**
     * The EditText creates this connection itself, so the commits and composing spans made by the
     * input method land in the Editable that text() and composing() read.
     */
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
        // onCreateInputConnection fills editorInfo from the editor's input type and options. The
        // package name is added afterwards.
        inputConnection = editText.onCreateInputConnection(editorInfo);
        editorInfo.packageName = activity.getPackageName();
        // The service is created first, then its InputMethod interface is bound to the editor's
        // connection and input is started; the input view is created only after that.
        ime = Robolectric.buildService(LatinIME.class).create().get();
        InputMethod method = ime.onCreateInputMethodInterface();
        method.bindInput(new InputBinding(inputConnection, null, 0, 0));
        method.startInput(inputConnection, editorInfo);
        inputView = ime.onCreateInputView();
        // The input view joins the activity's own layout below the editor, so one layout pass
        // measures both and touches can be dispatched straight to it.
        root.addView(inputView);
        // onStartInputView runs once the view is attached, and layout() then gives it real sizes
        // before any key is looked up.
        ime.onStartInputView(editorInfo, false);
        layout();
    }

    /** Starts the input method on an editor of the given input type. */
    public static ImeHost start(int inputType) {
        // IME_ACTION_DONE is the action used when the caller gives none.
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
        // Width is exact and height is at most the display, so the root keeps its natural height.
        // Laying it out from (0, 0) at that height gives every view the screen locations the touch
        // helpers use.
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
        // An empty list as the argument means the wait ends as soon as the bar shows any word, or
        // after 40 rounds.
        awaitChange(new ArrayList<String>());
    }

    /** Lets the main looper run until the bar no longer shows {@code words}, for a few seconds at most: the answers
     * of the other apps and of the server come some time after what asked for them. */
    public void awaitChange(List<String> words) {
        // At most 40 rounds of idle(). Each round sleeps eight times for 15 ms, so the wait lasts
        // about 4.8 s of real time and moves the shadow clock 16 s at worst.
        for (int i = 0; i < 40 && candidates().equals(words); i++) {
            idle();
        }
    }

    /** Lets the main looper run what is due, and the clock move on a little. */
    public void idle() {
        // Eight runs move the shadow clock 400 ms in all and sleep about 120 ms of real time, so
        // delayed messages fall due and worker threads can post back between runs. The final run
        // handles what arrived during the last sleep.
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper();
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            try {
                // the candidate tasks run on the app's worker threads and post back to the main looper
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public CustomKeyboardView keyboardView() {
        // Every test finds the keyboard under keyboardView9Keys, whatever layout it shows. findKey
        // and middleOf both go through this view.
        return (CustomKeyboardView) inputView.findViewById(R.id.keyboardView9Keys);
    }

    /** The key code for a key named on the command line: a letter or digit, or a named key. */
    public static int codeOf(String name) {
        // Named keys map to fixed codes. Any other one-character name maps to its lower-case char
        // value, so "A" gives 97 and "2" gives 50, and longer names are parsed as integers, so
        // "-108" gives -108. A longer name that is not a number throws NumberFormatException.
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
        // A tap keeps the finger down for 40 ms of shadow clock without running the looper in
        // between.
        return press(code, () -> ShadowSystemClock.advanceBy(Duration.ofMillis(40)));
    }

    /** Holds the key whose first code is {@code code} down for {@code millis} ms, letting its timers run, then lifts. */
    public boolean hold(int code, long millis) {
        return press(code, () -> {
            // The main looper runs after every 10 ms of clock, so long-press and repeat timers
            // fire as they fall due. A 1200 ms hold makes 120 such steps.
            for (long t = 0; t < millis; t += 10) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                ShadowLooper.idleMainLooper();
            }
        });
    }

    /** Puts a finger on the middle of the key whose first code is {@code code}, runs {@code whileDown}, then lifts.
     * The touches go to the input view at the key's place, as the screen delivers them: to whatever view lies on top. */
    private boolean press(int code, Runnable whileDown) {
        Keyboard.Key key = findKey(code);
        // No event is sent when the current keyboard has no key with this code.
        if (key == null) {
            return false;
        }
        // Laying out again before reading positions keeps the key's place current after any view
        // change since the last touch.
        layout();
        float[] at = middleOf(key);
        // Down and up share one down time, so they form one gesture. The up's event time is read
        // after whileDown has moved the clock.
        long down = SystemClock.uptimeMillis();
        dispatch(down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        whileDown.run();
        dispatch(down, MotionEvent.ACTION_UP, at[0], at[1]);
        idle();
        return true;
    }

    /** The middle of {@code key} in the input view (the input method's window). */
    public float[] middleOf(Keyboard.Key key) {
        // Key coordinates are relative to the keyboard view. A key at x 100 with width 60 has its
        // middle at x 130 there, which is then converted into the input view's space.
        return inInputView(keyboardView(), key.getX() + key.getWidth() / 2f, key.getY() + key.getHeight() / 2f);
    }

    /** The place ({@code x}, {@code y}) of {@code view} (of the input view's window or another) in the input view. */
    private float[] inInputView(View view, float x, float y) {
        int[] at = new int[2];
        int[] window = new int[2];
        // Both views' screen locations are read, and their difference plus (x, y) places the point
        // in the input view. A view in another window, such as a popup item, is placed the same
        // way.
        view.getLocationOnScreen(at);
        inputView.getLocationOnScreen(window);
        return new float[] {at[0] - window[0] + x, at[1] - window[1] + y};
    }

    /** Whether a finger put on the middle of {@code key} reaches the keyboard view rather than another view lying
     * over the key; the finger is then taken away (cancelled), so the key does nothing. */
    public boolean keyboardTakesTouchOf(Keyboard.Key key) {
        boolean[] reached = {false};
        // The listener records the touch and returns true, so the keyboard view's own handling is
        // skipped for these events. The listener is removed after the cancel.
        keyboardView().setOnTouchListener((view, event) -> reached[0] = true);
        float[] at = middleOf(key);
        long down = SystemClock.uptimeMillis();
        dispatch(down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // Ending with CANCEL rather than UP closes the gesture without the key firing.
        dispatch(down, MotionEvent.ACTION_CANCEL, at[0], at[1]);
        keyboardView().setOnTouchListener(null);
        return reached[0];
    }

    /** Touches the {@code index}th word (from 0) on the candidate bar in the middle of its text, where the bar draws
     * it; false when the bar has no such word. */
    public boolean touchWord(int index) {
        // The bounds are checked against candidates(), which reads the same bar's suggestions, so
        // the index matches the list used below.
        if (index < 0 || index >= candidates().size()) {
            return false;
        }
        layout();
        HorizontalCandidateView bar = ime.getCandidateViewContainer().getCurrentShowCandidateView();
        CandidateWordParam param = bar.getSuggestions().get(index).getParam();
        // The word's positions are in the bar's content space, so the bar's scroll is subtracted.
        // For example, left 300 and width 80 with a scroll of 200 gives x 140 within the bar.
        touchAt(bar, param.getLeft() + param.getMaxWidth() / 2 - bar.getScrollX(), bar.getHeight() / 2f);
        return true;
    }

    /** Touches the {@code index}th spelling (from 0) of the 9-key spelling list in the middle of its row; false when
     * the list shows no such spelling. */
    public boolean touchSpelling(int index) {
        if (index < 0 || index >= spellings().size()) {
            return false;
        }
        View list = inputView.findViewById(R.id.candidatesVert);
        layout();
        // The row height is the theme's item height passed through CommonUtils.scaleWidth. With 40
        // px rows and no scroll, index 2 lands at y 100, the middle of the third row.
        float row = CommonUtils.scaleWidth(ime.getThemeManager().getKeyboardDimenInfo().getCandidateVertItemHeight());
        touchAt(list, list.getWidth() / 2f, row * index + row / 2 - list.getScrollY());
        return true;
    }

    /** Holds the language key until the switch bubble shows, slides onto the item named {@code name} and lifts;
     * false when the bubble has no such item. */
    public boolean pickFromSwitchBubble(String name) {
        layout();
        // The current keyboard must have a language key (code -120), since findKey's result is
        // used here without a check.
        float[] at = middleOf(findKey(-120));
        long down = SystemClock.uptimeMillis();
        dispatch(down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // 80 steps of 10 ms hold the key for 800 ms of shadow clock, running the looper each time
        // so the long-press bubble can appear.
        for (int i = 0; i < 80; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            ShadowLooper.idleMainLooper();
        }
        PopupWindow bubble = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> items = new ArrayList<>();
        // There may be no popup at all, and then items stays empty.
        if (bubble != null) {
            bubble.getContentView().findViewsWithText(items, name, View.FIND_VIEWS_WITH_TEXT);
        }
        // Without a matching item, the gesture is cancelled at the key and false is returned. With
        // one, the finger moves to the first match's middle and lifts there.
        int action = MotionEvent.ACTION_CANCEL;
        if (!items.isEmpty()) {
            at = inInputView(items.get(0), items.get(0).getWidth() / 2f, items.get(0).getHeight() / 2f);
            dispatch(down, MotionEvent.ACTION_MOVE, at[0], at[1]);
            action = MotionEvent.ACTION_UP;
        }
        dispatch(down, action, at[0], at[1]);
        idle();
        return !items.isEmpty();
    }

    /** Puts a finger on {@code view} at ({@code x}, {@code y}) of its own and lifts it, the touches given to the input
     * view at that place; the screen draws while the finger is on it (the bar and the spelling list find the touched
     * word as they draw). */
    private void touchAt(View view, float x, float y) {
        float[] at = inInputView(view, x, y);
        // The bitmap only serves as a canvas for the two draw passes; its pixels are never read.
        Canvas screen = new Canvas(Bitmap.createBitmap(inputView.getWidth(), inputView.getHeight(), Bitmap.Config.ARGB_8888));
        long down = SystemClock.uptimeMillis();
        dispatch(down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        inputView.draw(screen);
        // As in touch(), 40 ms of shadow clock pass between down and up.
        ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        dispatch(down, MotionEvent.ACTION_UP, at[0], at[1]);
        inputView.draw(screen);
        idle();
    }

    /** Gives the input view a touch at ({@code x}, {@code y}) of its own, as the screen does: the event's raw place
     * is on the screen. */
    private void dispatch(long down, int action, float x, float y) {
        int[] window = new int[2];
        inputView.getLocationOnScreen(window);
        // The event is built at screen coordinates so its raw place is on the screen, then offset
        // back into the input view's own space. With the view at screen y 1200, a touch at (50,
        // 30) has raw (50, 1230) and local (50, 30).
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + window[0], y + window[1], 0);
        event.offsetLocation(-window[0], -window[1]);
        inputView.dispatchTouchEvent(event);
    }

    public Keyboard.Key findKey(int code) {
        Keyboard keyboard = keyboardView().getKeyboard();
        // Before any keyboard is set on the view this returns null, so touch() and hold() return
        // false.
        if (keyboard == null) {
            return null;
        }
        for (Keyboard.Key key : keyboard.getKeys()) {
            int[] codes = key.getCodes();
            // a key that types its text (code 0), such as handwriting's ， and 。, is named by its label
            if (codes != null && codes.length > 0 && (codes[0] == code
                    || codes[0] == 0 && key.getLabel() != null && key.getLabel().toString().equals(String.valueOf((char) code)))) {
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
        // The span's start and end may come in either order, so min and max put them in order. A
        // value of -1 for either means there is no span, which gives an empty string.
        int start = BaseInputConnection.getComposingSpanStart(editable);
        int end = BaseInputConnection.getComposingSpanEnd(editable);
        return start < 0 || end < 0 ? "" : editable.subSequence(Math.min(start, end), Math.max(start, end)).toString();
    }

    /** The words on the candidate bar, as the bar draws them. */
    public List<String> candidates() {
        List<String> words = new ArrayList<>();
        HorizontalCandidateView bar = ime.getCandidateViewContainer().getCurrentShowCandidateView();
        // When no bar is shown, or the bar has no suggestions list, the result is an empty list.
        List<CandidateWord> list = bar == null ? null : bar.getSuggestions();
        if (list != null) {
            for (CandidateWord word : list) {
                // The order follows getSuggestions(), so an index here is also an index into the
                // bar's suggestions, which pick() and touchWord() rely on.
                words.add(String.valueOf(word.resolveText()));
            }
        }
        return words;
    }

    /** The spellings the 9-key spelling list shows, none where it is not shown. */
    public List<String> spellings() {
        List<String> spellings = new ArrayList<>();
        VerticalCandidateView list = (VerticalCandidateView) inputView.findViewById(R.id.candidatesVert);
        // isShown() is false when the list or any of its ancestors is hidden. A hidden list
        // therefore reports nothing even if it still holds suggestions.
        if (list.isShown()) {
            for (CandidateWord word : list.getSuggestions()) {
                spellings.add(word.getContent().toString());
            }
        }
        return spellings;
    }

    /** Saves a picture of the input view. */
    public void savePng(String path) throws IOException {
        layout();
        // The height is at least 1 because Bitmap.createBitmap rejects a zero size, which a
        // collapsed input view would give.
        Bitmap bitmap = Bitmap.createBitmap(inputView.getWidth(), Math.max(1, inputView.getHeight()),
                Bitmap.Config.ARGB_8888);
        inputView.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless and ignores the quality value. The stream is closed by
            // try-with-resources even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
