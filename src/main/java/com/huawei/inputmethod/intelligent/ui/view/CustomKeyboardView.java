/*
 * Draws a keyboard, turns touches into key presses and sends the resulting text or key codes to
 * the LatinIME service, with preview bubbles and a popup mini keyboard along the way. setKeyboard
 * snapshots the keys into mKeys and sets up the shared static PointerTracker, the KeyDetector, the
 * proximity threshold and the hot spots. onTouchEvent then passes each pointer to its tracker,
 * which calls back through the DrawingProxy methods: setKeyPressed, updateKeyState,
 * detectAndSendKey, showPopupAt and onLongPress. Key resolution in getKeyIndexForTouch reads fixed
 * positions in mKeys, so the layout order of keys is part of its contract. Redraws go through
 * mKeysDirty and mDirtyKeys; without hardware acceleration they are drawn into an offscreen bitmap
 * that is copied to the screen.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Trace;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.Keyboard;
import com.huawei.inputmethod.intelligent.KeyboardSwitcher;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.LatinKeyboard;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.ime.EditWord;
import com.huawei.inputmethod.intelligent.model.bean.SoftKeyType;
import com.huawei.inputmethod.intelligent.model.constant.Constant;
import com.huawei.inputmethod.intelligent.model.constant.KmxLanguage;
import com.huawei.inputmethod.intelligent.model.out.imagine.ImagineEngine;
import com.huawei.inputmethod.intelligent.model.storage.prefs.GuidePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.model.touch.QwertyKeyboardHotSpot;
import com.huawei.inputmethod.intelligent.model.touch.TouchModel;
import com.huawei.inputmethod.intelligent.report.HwReportManager;
import com.huawei.inputmethod.intelligent.ui.theme.NineKeyboardTheme;
import com.huawei.inputmethod.intelligent.ui.theme.QwertyKeyboardTheme;
import com.huawei.inputmethod.intelligent.ui.theme.ThemeManager;
import com.huawei.inputmethod.intelligent.ui.view.bubble.DrawingProxy;
import com.huawei.inputmethod.intelligent.ui.view.bubble.KeyDetector;
import com.huawei.inputmethod.intelligent.ui.view.bubble.MasterKeyPreviewChoreographer;
import com.huawei.inputmethod.intelligent.ui.view.bubble.PointerTracker;
import com.huawei.inputmethod.intelligent.ui.view.bubble.TimerHandler;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.KeyClickEffectUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.NumberUtil;
import com.huawei.inputmethod.intelligent.util.Tools;
import com.huawei.inputmethod.intelligent.util.TypefaceManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The type Custom keyboard view.
 */
public class CustomKeyboardView extends KeyboardView implements DrawingProxy {
    private static final String LOG_TAG = "CustomKeyboardView";

    // Key codes for which a second pointer going down is not handled.
    private static final List<Integer> specialKeyCodes = Arrays.asList(
            -118,
            -120,
            -302,
            -130,
            32,
            10,
            -119,
            -301,
            -1);

    /**
     * Divisor in getSurroundingKeys, which assumes a row of ten keys. For a 1080 px view with 100
     * px keys it gives a gap of (1080 - 1000) / 10 = 8 px.
     */
    private static final int BASE_TEN = 10;
    /**
     * Applied to the average key size in updateKeyDistances before the result is squared into
     * mProximityThreshold.
     */
    private static final float MAGNIFICATION_FACTOR = 1.4f;
    /**
     * The what-code of the only message ActionHandler acts on; handleKeyOutput removes any queued
     * copy before sending a new one.
     */
    private static final int MSG_COMBINE_LETTERS = 0x900;
    /**
     * With LETTER_A_ASCII_CODE this forms the inclusive range 'a'..'z' that isLetterKey,
     * drawLetterKey and getSurroundingKeys use to spot lowercase letter keys.
     */
    private static final int LETTER_Z_ASCII_CODE = 122;
    private static final int LETTER_A_ASCII_CODE = 97;
    /**
     * In landscape, keys whose primary code is at or above this value take the flag-bit
     * preselection branch in showNineKeyPopup and showNineKeyBubble.
     */
    private static final int SPACED_ASCII_CODE_OFFSET = 1000;

    /**
     * Static, so every instance shares it, the popup mini keyboard included; it serializes
     * setShiftState and setCapsLockState across all views.
     */
    private static final Object keyboardLock = new Object();

    /**
     * Assigned by setService. handleTouchEvent calls it without a null check, so setService must
     * run before any touch arrives.
     */
    private LatinIME mService;

    private Keyboard mKeyboard;

    private KeyboardView.OnKeyboardActionListener mKeyboardActionListener;

    /**
     * Created in initFromAttributes and given to the preview choreographer; addPreviewViewToRoot
     * moves it into the window's content view each time this view is attached.
     */
    private RelativeLayout mPreviewPlacerView;

    private Paint mLabelPaint;

    /**
     * Refreshed by updateWindowLocation just before a short bubble hint is shown.
     */
    private int[] mWindowLocation = new int[2];

    /**
     * While true, drawKeyboard lays a translucent black rectangle over the whole view.
     * showPopupKeyboard sets it and dismissPopupKeyboard clears it.
     */
    private boolean mKeyboardDisabled;

    private PopupWindow mPopupWindow;

    private View mPopupContentView;

    /**
     * The CustomKeyboardView inside the popup content; either found in a cached view or created by
     * createPopupView.
     */
    private CustomKeyboardView mPopupKeyboard;

    /**
     * Popup content views keyed by the key that opened them. Both setKeyboard and releaseResources
     * clear it, because the keys belong to the keyboard they came from.
     */
    private Map<Keyboard.Key, View> mPopupViewCache;

    private int mPopupLayoutResId;

    private int mPopupBackgroundResId = 0;

    /**
     * Popup origin relative to this view; showPopupKeyboard sets it before adding the window
     * offset.
     */
    private int mPopupX;

    private int mPopupY;

    /** Whether the keyboard is in nine keyboard mode or not. */
    private boolean mIsNineKeyMode = false;

    /**
     * A squared distance in pixels, compared directly with Key.squaredDistanceFrom in
     * findNearestKey, so no square root is ever taken.
     */
    private int mProximityThreshold;

    private boolean mProximityCorrectOn;

    /**
     * Defaults to 0.2, which drawKeyboard turns into alpha (int)(0.2 * 255) = 51, i.e. the colour
     * 0x33000000. A backgroundDimAmount attribute can replace it.
     */
    private float mBackgroundDimAmount;

    /**
     * setKeyboard resets it to -1. Any other value makes getKeyIndexForTouch use findNearestKey
     * instead of the zone logic.
     */
    private int mLastKeyIndex = -1;

    /**
     * Distances kept sorted in step with the allKeys array in findNearestKey. It has 48 slots, the
     * same size dispatchKeyCodes gives its keyCodes array.
     */
    private final int[] mDistances = new int[48];

    private boolean mPreviewEnabled = true;

    /**
     * The language the space key was last themed for. drawKeyContent compares it with the
     * switcher's language to decide whether the space key needs drawKeyWithTheme, which then
     * updates it.
     */
    private KmxLanguage mCurrentKeyboardLangState = KmxLanguage.CS_LANG_ENGLISH;

    private ThemeManager mThemeManager;

    private Paint mCenterPaint;

    private Paint.FontMetrics mFontMetrics;

    private KeyboardSwitcher mKeyboardSwitcher;

    private TypefaceManager mTypefaceManager;

    /**
     * Base for the fixed key positions this class reads: 9, 12 (COMPOSITE_INDEX + 3), 18, 26 and
     * 27. They are only correct if the keyboard lists its keys in the expected order.
     */
    private static final int COMPOSITE_INDEX = 9;

    /**
     * Keys waiting for a single-key redraw. Ignored while mKeysDirty is set, and cleared at the
     * end of drawKeyboard.
     */
    private final HashSet<Keyboard.Key> mDirtyKeys = new HashSet<>(16);

    /**
     * Reused for every clip in drawKeyboard so no Rect is allocated per dirty key.
     */
    private final Rect mClipRect = new Rect();

    /**
     * Set in setKeyboard to whether the keyboard is of the main type; isGestureInProgress returns
     * it.
     */
    private boolean mSymbolsInterceptEvents = false;

    private KeyDetector mKeyPressDetector;

    private MasterKeyPreviewChoreographer mMasterKeyPreviewChoreographer;

    /**
     * Snapshot of mKeyboard.getKeys() taken in setKeyboard. Every key index used in hit testing
     * and findNearestKey indexes this array.
     */
    private Keyboard.Key[] mKeys;

    /** Whether the whole keyboard needs to be redrawn. **/
    private boolean mKeysDirty;

    /**
     * Canvas used only without hardware acceleration. It draws into mBufferBitmap, which
     * ensureBuffer recreates when the view size changes.
     */
    private Canvas mDrawingBuffer;

    private Bitmap mBufferBitmap;

    private QwertyKeyboardHotSpot mHotSpots = null;

    /**
     * Height of the current keyboard, taken in setKeyboard; onMeasure uses it as the measured
     * height.
     */
    private int mKeyboardHeight;

    // Commits the pending output text of keys
    private final Handler mActionHandler = new ActionHandler(this);

    /**
     * The context passed to the constructor, used for resources in the drawing helpers.
     */
    private Context mAppContext;

    /** Handed on to the popup keyboard when it is shown. **/
    private boolean mIgnoreMultitouch = false;

    /**
     * Text from text-output keys that has built up since the last code key. ActionHandler commits
     * it in slices starting at mLastCommitOffset.
     */
    private final StringBuilder mPendingTexts = new StringBuilder(16);

    /**
     * Index in mPendingTexts up to which text has been committed. handleKeyOutput resets it to 0
     * together with the buffer.
     */
    private int mLastCommitOffset;

    /**
     * Location of this view in the window, filled by showPopupKeyboard to turn key coordinates
     * into window coordinates for the popup.
     */
    private final int[] mWindowOffset = new int[2];

    /**
     * Holds the view only weakly, so a queued commit cannot keep a detached view alive. Created
     * with the no-argument Handler constructor, it runs on the looper of the thread that builds
     * the view.
     */
    private static class ActionHandler extends Handler {
        private WeakReference<CustomKeyboardView> mViewRef;

        ActionHandler(CustomKeyboardView view) {
            mViewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == mViewRef) {
                return;
            }

            CustomKeyboardView view = mViewRef.get();
            if (view == null) {
                return;
            }
            if (msg == null) {
                return;
            }
            // arg1 is the buffer length when the message was sent. Text from the last commit
            // offset up to that length is committed and the offset moves forward. Example: buffer
            // "ab", offset 0, arg1 2 commits "ab" and sets the offset to 2; after "c" is appended,
            // arg1 3 commits "c". If a code key reset the buffer in between, its length is below
            // arg1 and nothing is committed.
            if (msg.what == MSG_COMBINE_LETTERS) {
                StringBuilder textBuilder = view.mPendingTexts;
                int targetLength = msg.arg1;
                if (textBuilder.length() >= targetLength) {
                    String updatedString = textBuilder.substring(view.mLastCommitOffset, targetLength);
                    view.mLastCommitOffset = targetLength;
                    view.onCommitKey(updatedString);
                }
            }
        }
    }

    /**
     * Instantiates a new Custom keyboard view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CustomKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    /**
     * Instantiates a new Custom keyboard view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public CustomKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAppContext = context;
        initFromAttributes(context, attrs);
        setLongClickable(true);
        initCenterPaint();
        mHotSpots = new QwertyKeyboardHotSpot();
    }

    /**
     * The context must be the LatinIME service, since its theme manager is read through a cast.
     * PointerTracker.init is static and registers this view as the drawing proxy, so the most
     * recently built view receives the tracker callbacks.
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        mPreviewPlacerView = new RelativeLayout(context, attrs);
        mFontMetrics = new Paint.FontMetrics();
        mTypefaceManager = ChocolateApp.getInstance().getTypefaceManager();
        mThemeManager = ((LatinIME) context).getThemeManager();
        PointerTracker.init(context, new TimerHandler(this), this);
        float hysteresisDistance = getResources().getDimensionPixelSize(R.dimen.config_key_hysteresis_distance);
        float hysteresisDistanceForSliding = getResources().getDimensionPixelSize(
                R.dimen.config_key_hysteresis_distance_for_sliding_modifier);
        mKeyPressDetector = new KeyDetector(this, hysteresisDistance, hysteresisDistanceForSliding);
        mMasterKeyPreviewChoreographer = new MasterKeyPreviewChoreographer(this, mPreviewPlacerView);
        mPopupLayoutResId = R.layout.keyboard_popup_keyboard;
        mBackgroundDimAmount = 0.2f;
        // Only attributes whose value is a resource reference are read. Literal values return 0
        // from getAttributeResourceValue and keep the defaults set above.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            int nameResource = attrs.getAttributeNameResource(i);
            int valueResource = attrs.getAttributeResourceValue(i, 0);
            if (nameResource != 0 && valueResource != 0) {
                if (nameResource == android.R.attr.backgroundDimAmount) {
                    mBackgroundDimAmount = context.getResources().getDimension(valueResource);
                } else if (nameResource == android.R.attr.popupLayout) {
                    mPopupLayoutResId = valueResource;
                }
            }
        }
        mIgnoreMultitouch = false;
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setBackgroundDrawable(null);
        mLabelPaint = new Paint();
        mLabelPaint.setAntiAlias(true);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setAlpha(255);
        mPopupViewCache = new HashMap<>(16);
    }

    /**
     * Returns true in the Chinese, stroke, handwriting, pure or standard modes when x is left of
     * twice the rounded swipe-zone width and y is above the top of key 12. Example: on a 1080 px
     * screen with ratio 0.05, each rounded term is 54, so x < 108 qualifies.
     * getKeyIndicesByXYIndex then maps the touch to no key.
     */
    private boolean isInSwipeZone(int x, int y) {
        if (mKeyboardSwitcher == null) {
            return false;
        }
        boolean isMatchKeyboard = mKeyboardSwitcher.isChineseMode()
                || mKeyboardSwitcher.isChineseStrokeMode()
                || mKeyboardSwitcher.isHandwriteMode()
                || mKeyboardSwitcher.isChineseHandwriteMode()
                || mKeyboardSwitcher.isPureMode()
                || mKeyboardSwitcher.isStandardMode();
        if (isMatchKeyboard && mThemeManager != null && x < Math.round(ChocolateApp.getInstance().getScreenWidth()
                * mThemeManager.getKeyboardDimenInfo().getSwipeZoneRatio())
                + Math.round(ChocolateApp.getInstance().getScreenWidth()
                * mThemeManager.getKeyboardDimenInfo().getSwipeZoneRatio())) {
            if (mKeys != null && mKeys.length > COMPOSITE_INDEX + 3
                    && y < mKeys[COMPOSITE_INDEX + 3].getY()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Among the candidate letter keys whose row contains y, keeps the last key whose left edge is
     * within keyGap of x and the last whose right edge is within keyGap. Returns {rightEdgeKey,
     * leftEdgeKey}, each -1 if not found. Example: gap 8 and x 205 between keys spanning 100..200
     * and 200..300 returns {first key, second key}. Returns an empty array when either input is
     * null.
     */
    private int[] getSurroundingKeys(int x, int y, int[] allKeys) {
        int leftEdgeKey = -1;
        int rightEdgeKey = -1;
        if (allKeys == null || mKeys == null) {
            return new int[0];
        }
        Keyboard.Key firstKey = mKeys[0];
        final int keyGap = (getWidth() - firstKey.getWidth() * BASE_TEN) / BASE_TEN;
        for (int kc : allKeys) {
            if (kc < 0) {
                continue;
            }

            if (null != mKeys[kc] && mKeys[kc].getCodes()[0] >= LETTER_A_ASCII_CODE
                    && mKeys[kc].getCodes()[0] <= LETTER_Z_ASCII_CODE) {
                if (Math.abs(x - mKeys[kc].getX()) < keyGap
                        && y > mKeys[kc].getY()
                        && y < mKeys[kc].getY() + mKeys[kc].getHeight()) {
                    leftEdgeKey = kc;
                }
                if (Math.abs(x - mKeys[kc].getX() - mKeys[kc].getWidth()) < keyGap
                        && y > mKeys[kc].getY()
                        && y < mKeys[kc].getY() + mKeys[kc].getHeight()) {
                    rightEdgeKey = kc;
                }
            }
        }
        return new int[] {rightEdgeKey, leftEdgeKey};
    }

    /**
     * Returns false whenever no bubble is shown; setKeyPressed then draws the key in its pressed
     * state instead. In text-entry mode the bubble shows the key's text, otherwise its label. Keys
     * without popup characters get a bubble only on symbol input.
     */
    private boolean showShortBubbleHint(Keyboard.Key key) {
        if (!mPreviewEnabled || mKeyboardSwitcher == null) {
            return false;
        }
        if (mKeyboardSwitcher.isChineseMode()
                || mKeyboardSwitcher.isChineseStrokeMode()
                || mKeyboardSwitcher.isPureMode()
                || mKeyboardSwitcher.isHandwriteMode()
                || mKeyboardSwitcher.isChineseHandwriteMode()) {
            return false;
        }
        if (key == null) {
            return false;
        }
        if (key.getPopupCharacters() == null && !mKeyboardSwitcher.isSymbolInput()) {
            return false;
        }
        boolean isShow = false;
        Trace.beginSection("showShortBubbleHint");
        updateWindowLocation();
        if (mMasterKeyPreviewChoreographer != null) {
            if (mKeyboardSwitcher.isTextEntryMode()) {
                isShow = mMasterKeyPreviewChoreographer.showKeyPreview(key,
                        key.getText(),
                        false,
                        false);
            } else {
                isShow = mMasterKeyPreviewChoreographer.showKeyPreview(key,
                        key.getLabel(),
                        false,
                        false);
            }
        }
        Trace.endSection();
        return isShow;
    }

    /**
     * A null key just hides the keyboard-switch bubble. In full-screen handwriting it first
     * dismisses the candidate popup if it is showing, or else cancels the service's pending
     * update. This path needs mService and mKeyboardSwitcher to be set.
     */
    private boolean showVerticalPreview(Keyboard.Key key) {
        Logger.logDebug(LOG_TAG, "enter showVerticalPreview key:" + (key == null));

        if (mMasterKeyPreviewChoreographer == null) {
            Logger.logInfo(LOG_TAG, "showVerticalPreview mMasterKeyPreviewChoreographer is null.");
            return false;
        }

        if (key == null) {
            mMasterKeyPreviewChoreographer.hideSkbSwitchBubble(true);
            return false;
        }
        if (KeyboardStatePref.getInstance().isFullScreenHandwrite()) {
            if (mService.isCandidatePopupShowing()) {
                mService.dismissHandWritePopup();
                mMasterKeyPreviewChoreographer.updateSkbSwitchBubble(false);
            } else {
                mService.cancelPendingUpdate();
            }
        }

        mMasterKeyPreviewChoreographer.showSkbSwitchBubble(key,
                mKeyboardSwitcher.getCurrentInfo().getKeyboardMode());
        Logger.logDebug(LOG_TAG, "exit showVerticalPreview");

        return true;
    }

    /**
     * Only re-enables and repaints the keyboard when the popup was actually showing, so calling it
     * with no popup has no effect.
     */
    private void dismissPopupKeyboard() {
        Logger.logDebug(LOG_TAG, "dismissPopupKeyboard");

        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mKeyboardDisabled = false;
            invalidateKeyboard();
        }
    }

    private void initCenterPaint() {
        mCenterPaint = new Paint();
        mCenterPaint.setAntiAlias(true);
        mCenterPaint.setAlpha(255);
        mCenterPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The close button's click reaches onClick, which dismisses the popup. The popup keyboard's
     * actions go through MiniKeyboardKeyboardActionListener to this view's listener.
     */
    private void setKeyboardLongPressListener(View v) {
        if (v != null) {
            v.setOnClickListener(this);
        }

        if (mPopupKeyboard != null) {
            mPopupKeyboard.setOnKeyboardActionListener(new MiniKeyboardKeyboardActionListener());
        }
    }

    /**
     * A view can have only one parent, and addView throws if it already has one, so the placer
     * view is removed from any earlier parent before it is added to the content view.
     */
    private void addPreviewViewToRoot() {
        View rootView = getRootView();
        if (rootView == null) {
            Logger.logWarn(LOG_TAG, "Cannot find root view");
            return;
        }
        ViewGroup decorView = rootView.findViewById(android.R.id.content);
        if (decorView == null) {
            Logger.logWarn(LOG_TAG, "Cannot find content view to add DrawingPreviewPlacerView");
            return;
        }
        if (mPreviewPlacerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mPreviewPlacerView.getParent()).removeView(mPreviewPlacerView);
        }
        decorView.addView(mPreviewPlacerView);
    }

    /**
     * Invalidate all keys.
     */
    private void invalidateAllKeys() {
        mDirtyKeys.clear();
        mKeysDirty = true;
        invalidate(0, 0, getWidth(), getHeight());
    }

    @Override
    public void invalidateKeyboard() {
        Looper mainLooper = Looper.getMainLooper();
        if (Thread.currentThread() == mainLooper.getThread()) {
            invalidateAllKeys();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    invalidateAllKeys();
                }
            });
        }
    }

    /**
     * Hot spots are used only on the main keyboard type and never in password mode.
     */
    private boolean usesHotSpots() {
        return null != mKeyboardSwitcher && mKeyboardSwitcher.isMainType()
                && !mKeyboardSwitcher.isPasswordMode();
    }

    private boolean isCompositionMode() {
        return null != mKeyboardSwitcher && (mKeyboardSwitcher.isChineseMode()
                || mKeyboardSwitcher.isHandwriteMode()
                || mKeyboardSwitcher.isChineseStrokeMode()
                || mKeyboardSwitcher.isChineseHandwriteMode());
    }

    private void updateWindowLocation() {
        getLocationInWindow(mWindowLocation);
    }

    /**
     * Ensure buffer is true or false.
     *
     * @return the boolean
     */
    private boolean ensureBuffer() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return false;
        }

        if (null == mBufferBitmap || mBufferBitmap.getWidth() != width
                || mBufferBitmap.getHeight() != height) {
            mDrawingBuffer = new Canvas();
            recycleBuffer();
            mBufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            return true;
        }
        return false;
    }

    private void recycleBuffer() {
        if (mBufferBitmap != null && !mBufferBitmap.isRecycled()) {
            mBufferBitmap.recycle();
            mBufferBitmap = null;
        }
    }

    @Override
    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    @Override
    protected KeyboardView.OnKeyboardActionListener getOnKeyboardActionListener() {
        return mKeyboardActionListener;
    }

    /**
     * Gets service.
     *
     * @return mService latin ime
     */
    public LatinIME getService() {
        return mService;
    }

    /**
     * Update shift state.
     */
    public void updateShiftState() {
        if (mKeyboardSwitcher != null && mKeyboardSwitcher.isSymbolPanel()) {
            if (mKeyboard instanceof LatinKeyboard) {
                ((LatinKeyboard) mKeyboard).updateShiftKeys();
                invalidateKeyboard();
            }
        }
    }

    /**
     * Update latin keyboard.
     */
    public void updateLatinKeyboard() {
        if (mKeyboard instanceof LatinKeyboard) {
            ((LatinKeyboard) mKeyboard).updateKeys();
            invalidateKeyboard();
        }
    }

    /**
     * Invalidate action key.
     */
    public void invalidateActionKey() {
        if (null == mKeys) {
            return;
        }
        // Seek Action Key and Invalidate it if found
        for (int i = mKeys.length - 1; i > 0; i--) {
            if (((LatinKeyboard.LatinKey) mKeys[i]).getCodes()[0]
                    == -130 && mDrawingBuffer != null) {
                invalidateKeyAt(i);
                break;
            }
        }
    }

    /**
     * Is shifted boolean.
     *
     * @return boolean boolean
     */
    public boolean isShifted() {
        if (mKeyboard != null) {
            return mKeyboard.isShifted();
        }
        return false;
    }

    /**
     * Is skb switch bubble showing boolean.
     *
     * @return boolean boolean
     */
    public boolean isSkbSwitchBubbleShowing() {
        return null != mMasterKeyPreviewChoreographer && mMasterKeyPreviewChoreographer.isSkbSwitchBubbleShowing();
    }

    /**
     * Is popup showing boolean.
     *
     * @return boolean boolean
     */
    public boolean isPopupShowing() {
        if (mPopupWindow != null) {
            return mPopupWindow.isShowing();
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addPreviewViewToRoot();
    }

    @Override
    public void onClick(View v) {
        dismissPopupKeyboard();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResources();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Trace.beginSection("Keyboard_onDraw");
        if (null == canvas) {
            Trace.endSection();
            return;
        }

        if (canvas.isHardwareAccelerated()) {
            Trace.endSection();
            drawKeyboard(canvas);
            return;
        }

        boolean hasNewKeyboardOrNewDrawingData = mKeysDirty || !mDirtyKeys.isEmpty();
        if (hasNewKeyboardOrNewDrawingData || mBufferBitmap == null) {
            // A freshly made bitmap is blank, so the whole keyboard is marked dirty before drawing
            // into it.
            if (ensureBuffer()) {
                mKeysDirty = true;
                mDrawingBuffer.setBitmap(mBufferBitmap);
            }
            Logger.logInfo(LOG_TAG, "onDrawKeyboard without hardwareAccelerated");
            drawKeyboard(mDrawingBuffer);
        }
        if (null != mBufferBitmap) {
            canvas.drawBitmap(mBufferBitmap, 0, 0, null);
        }
        Trace.endSection();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mKeyboard != null) {
            int width = mKeyboard.getMinWidth();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec) < width + 10
                    ? MeasureSpec.getSize(widthMeasureSpec) : width, mKeyboardHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mKeyboard != null) {
            mKeyboard.resize(w);
        }

        recycleBuffer();
    }

    /**
     * On touch event boolean.
     *
     * @param event the event
     * @return the boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null == event) {
            Logger.logDebug(LOG_TAG, "onTouchEvent event is null");
            return true;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            performClick();
        }

        return handleTouchEvent(event);
    }

    /**
     * Is shift locked boolean.
     *
     * @return boolean boolean
     */
    public boolean isShiftLocked() {
        if (mKeyboard instanceof LatinKeyboard) {
            return ((LatinKeyboard) mKeyboard).isShiftLocked();
        }
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Is caps locked boolean.
     *
     * @return boolean boolean
     */
    public boolean isCapsLocked() {
        if (mKeyboard != null) {
            return mKeyboard.isCapsLocked();
        }
        return false;
    }

    /**
     * Sets keyboard.
     *
     * @param keyboard the keyboard
     */
    @Override
    public void setKeyboard(Keyboard keyboard) {
        if (keyboard == null) {
            return;
        }

        // A setting value of 1 selects nine-key mode; any other value selects the full layout.
        int isNineKeyModel = ChocolateApp.getInstance().getSettingValue();
        mIsNineKeyMode = isNineKeyModel == 1;
        // Tracker events stay blocked until the next ACTION_DOWN, which handleTouchEvent uses to
        // unblock them.
        PointerTracker.setEventsBlocked(true);
        // In case there is no key released event for the undergoing popups
        if (mMasterKeyPreviewChoreographer != null) {
            mMasterKeyPreviewChoreographer.dismissAllPreviews();
        }
        boolean keyboardIsMain = mKeyboardSwitcher != null && mKeyboardSwitcher.isMainType();
        mSymbolsInterceptEvents = keyboardIsMain;
        mKeyboard = keyboard;

        //Provide the key board gap
        boolean needKeyboardGap = mKeyboardSwitcher != null && (!mIsNineKeyMode) && (mKeyboardSwitcher.isNumericKeyboard()
                || mKeyboardSwitcher.isEnglishMode());

        //Transfer information to PointerTracker
        int gap = mKeyboard.getHorizontalGap();
        int gapVertical = mKeyboard.getVerticalGap();
        if (needKeyboardGap) {
            // Compound assignment on an int truncates: a gap of 5 becomes 7 and a gap of 10
            // becomes 15.
            gap *= 1.5;
            gapVertical *= 1.5;
        }
        PointerTracker.setTouchOffset(gap, gapVertical);
        List keys = mKeyboard.getKeys();
        // mKeys must be set before updateKeyDistances and the hot-spot setup below, both of which
        // read it.
        mKeys = (Keyboard.Key[]) keys.toArray(new Keyboard.Key[keys.size()]);
        Logger.logDebug(LOG_TAG, "setKeyboard(), mKeys.length:" + mKeys.length);
        mKeyboardHeight = mKeyboard.getHeight();
        mKeyPressDetector.setKeyboard(keyboard);
        PointerTracker.setKeyDetector(mKeyPressDetector);
        requestLayout();
        // Hint to reallocate the keys if there are any
        invalidateKeyboard();
        //Update the key distances
        updateKeyDistances(keyboard);
        // Cached popup views are tied to keys of the old keyboard.
        if (!Tools.isEmptyMap(mPopupViewCache)) {
            mPopupViewCache.clear();
        }
        mLastKeyIndex = -1;
        if (mKeyboardSwitcher != null && keyboardIsMain) {
            int screenWidth = ChocolateApp.getInstance().getScreenWidth();
            if (mHotSpots != null && !mIsNineKeyMode && usesHotSpots()) {
                // Hot spots are built only for the main, non-password, non-nine-key keyboard, from
                // the new keys, the screen width and the keyboard height.
                mHotSpots.initialize(mKeys, screenWidth, mKeyboardHeight);
            }
        }
    }

    /**
     * Averages min(width, height) + gap over all keys, multiplies by 1.4 and squares the result.
     * Example: 30 keys of min size 100 with gap 8 give a sum of 3240; 3240 * 1.4 / 30 = 151.2,
     * truncated to 151, squared to 22801. With no keys, or a negative sum, the previous threshold
     * stays.
     */
    private void updateKeyDistances(Keyboard keyboard) {
        if (keyboard == null) {
            return;
        }
        final Keyboard.Key[] keys = mKeys;
        if (keys == null) {
            return;
        }
        int length = keys.length;
        int dimensionSum = 0;
        for (Keyboard.Key key : keys) {
            dimensionSum += NumberUtil.min(key.getWidth(), key.getHeight()) + key.getGap();
        }
        if (dimensionSum >= 0 && length != 0) {
            mProximityThreshold = (int) (dimensionSum * MAGNIFICATION_FACTOR / length);
            mProximityThreshold = mProximityThreshold * mProximityThreshold;
        }
    }

    /**
     * Sets the shift state of the keyboard.
     *
     * @param shifted the shifted
     * @return whether the state changed
     */
    public boolean setShiftState(boolean shifted) {
        synchronized (keyboardLock) {
            if (mKeyboard != null && mKeyboard.setShifted(shifted)) {
                invalidateKeyboard();
                return true;
            }
            return false;
        }
    }

    /**
     * Sets the caps lock state of the keyboard.
     *
     * @param capsLocked the caps locked
     * @return whether the state changed
     */
    public boolean setCapsLockState(boolean capsLocked) {
        synchronized (keyboardLock) {
            if (mKeyboard != null && mKeyboard.setCapsLocked(capsLocked)) {
                invalidateKeyboard();
                return true;
            }
            return false;
        }
    }

    void setKeyboardDisable(boolean disable) {
        mKeyboardDisabled = disable;
        invalidateKeyboard();
    }

    /**
     * Sets keyboard switcher.
     *
     * @param keyboardSwitcher the keyboard switcher
     */
    public void setKeyboardSwitcher(KeyboardSwitcher keyboardSwitcher) {
        mKeyboardSwitcher = keyboardSwitcher;
    }

    /**
     * Sets on keyboard action listener.
     *
     * @param listener the listener
     */
    @Override
    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        // Also registered with the static PointerTracker, so tracker events reach the same
        // listener as this view's own callbacks.
        mKeyboardActionListener = listener;
        PointerTracker.setKeyboardActionListener(listener);
    }

    /**
     * Sets popup win text commit listener.
     *
     * @param listener the listener
     */
    public void setPopupWinTextCommitListener(NineKeysPopupWindow.PopupWinTextCommitListener listener) {
        if (mMasterKeyPreviewChoreographer != null) {
            mMasterKeyPreviewChoreographer.setNineKeysCommitListener(listener);
        }
    }

    /**
     * Sets preview enabled.
     *
     * @param previewEnabled the preview enabled
     */
    @Override
    public void setPreviewEnabled(boolean previewEnabled) {
        mPreviewEnabled = previewEnabled;
    }

    /**
     * Sets proximity correction enabled.
     *
     * @param enabled the enabled
     */
    @Override
    public void setProximityCorrectionEnabled(boolean enabled) {
        mProximityCorrectOn = enabled;
    }

    /**
     * Sets service.
     *
     * @param service the service
     */
    public void setService(LatinIME service) {
        mService = service;

        if (mMasterKeyPreviewChoreographer != null) {
            mMasterKeyPreviewChoreographer.setCommitListener((BubbleHint.OnCommitBalloonHintListener) mService);
        }
    }

    /**
     * Sets the view that shows this one as its popup keyboard; keys go to the same service.
     *
     * @param parent the parent keyboard view
     */
    public void setPopupParent(CustomKeyboardView parent) {
        setKeyboardSwitcher(parent.mKeyboardSwitcher);
        setService(parent.mService);
    }

    /**
     * Sets shift locked.
     *
     * @param shiftLocked the shift locked
     */
    public void setShiftLocked(boolean shiftLocked) {
        if (isShiftLocked() != shiftLocked) {
            if (mKeyboard instanceof LatinKeyboard) {
                ((LatinKeyboard) mKeyboard).setShiftLocked(shiftLocked);
                invalidateKeyboard();
            }
        }
    }

    /**
     * Sets vertical balloon hint commit listener.
     *
     * @param listener the listener
     */
    public void setVerticalBalloonHintCommitListener(SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener listener) {
        if (mMasterKeyPreviewChoreographer != null) {
            mMasterKeyPreviewChoreographer.setSkbSwitchCommitListener(listener);
        }
    }

    /**
     * Swipe left.
     */
    @Override
    public void swipeLeft() {
        if (mService != null) {
            mService.cancelPopupBubble();
        }
        OnKeyboardActionListener listener = mKeyboardActionListener;
        if (listener != null) {
            listener.swipeLeft();
        }
    }

    /**
     * Swipe right.
     */
    @Override
    public void swipeRight() {
        if (mService != null) {
            mService.cancelPopupBubble();
        }
        OnKeyboardActionListener listener = mKeyboardActionListener;
        if (listener != null) {
            listener.swipeRight();
        }
    }

    /**
     * Swipe down.
     */
    @Override
    protected void swipeDown() {
        OnKeyboardActionListener listener = mKeyboardActionListener;
        if (listener != null) {
            listener.swipeDown();
        }
    }

    @Override
    protected void swipeUp() {
        OnKeyboardActionListener listener = mKeyboardActionListener;
        if (listener != null) {
            listener.swipeUp();
        }
    }

    /**
     * Gets the index of the key at the touch position.
     *
     * @param x       the x
     * @param y       the y
     * @param allKeys the all keys
     * @return int int
     */
    public int getKeyIndexForTouch(int x, int y, int[] allKeys) {
        // TouchModel's prediction wins when it is enabled and returns a key. Otherwise hot spots
        // decide on the full main keyboard, nearest-key search runs when a last key index is set,
        // in landscape, or on the symbol panel, and the zone logic in getKeyIndicesByXYIndex
        // handles everything else.
        Trace.beginSection("isValid");
        if (TouchModel.isEnabled()) {
            Trace.endSection();
            Trace.beginSection("getMaxProCharsIndex");
            int keyIndex = TouchModel.predictKeyIndex(x, y);
            Trace.endSection();
            if (-1 != keyIndex) {
                return keyIndex;
            }

        }
        Trace.endSection();

        int keyIndex;
        if (!mIsNineKeyMode && usesHotSpots()) {
            keyIndex = getKeyIndicesFromHotSpots(x, y);
        } else if (mLastKeyIndex != -1) {
            keyIndex = findNearestKey(x, y, allKeys);
        } else if (CommonUtils.isLandscape()) {
            keyIndex = findNearestKey(x, y, allKeys);
        } else if (mKeyboardSwitcher != null && mKeyboardSwitcher.isSymbolPanel()) {
            keyIndex = findNearestKey(x, y, allKeys);
        } else {
            keyIndex = getKeyIndicesByXYIndex(x, y, allKeys);
        }
        return keyIndex;
    }

    /**
     * Checks in order: swipe zone gives -1; in English, numeric, URI or email mode, the
     * bottom-right area gives 27 and the nine-key area gives 9; the gap after key 2 gives 3; then
     * English swipe resolution; finally nearest-key search. An index found by resolveSwipeKey also
     * clears the imagine engine's text.
     */
    private int getKeyIndicesByXYIndex(int x, int y, int[] allKeys) {
        int keyIndex;
        if (isInSwipeZone(x, y)) {
            return -1;
        }
        int[] newKeys = mKeyboard.getNearestKeys(x, y);
        if (mKeyboardSwitcher != null) {
            if (mKeyboardSwitcher.isEnglishMode() || mKeyboardSwitcher.isNumericKeyboard()
                    || mKeyboardSwitcher.isUriMode() || mKeyboardSwitcher.isEmailMode()) {
                if (isInBottomRightArea(x, y)) {
                    return COMPOSITE_INDEX * 3;
                }
                if (isInNineKeyArea(x, y)) {
                    return COMPOSITE_INDEX;
                }
            }
            if (isInSecondKeyArea(x, y) && mKeys != null) {
                return 3;
            }

            int keyCode = resolveSwipeKey(x, y, newKeys);
            if (keyCode != -1 && mService != null) {
                mService.getImagineEngine().setText("");
                keyIndex = keyCode;
            } else {
                keyIndex = findNearestKey(x, y, allKeys);
            }
        } else {
            keyIndex = findNearestKey(x, y, allKeys);
        }
        return keyIndex;
    }

    /**
     * True when x is at or right of key 9's left edge minus key 8's gap, and y lies between 0 and
     * key 9's bottom. There is no right bound. Example: key 9 at x 972 and key 8 gap 8 cover every
     * x from 964 up.
     */
    private boolean isInNineKeyArea(int x, int y) {
        if (null != mKeys && mKeys.length > COMPOSITE_INDEX) {
            Keyboard.Key pKey = mKeys[COMPOSITE_INDEX];
            if (pKey == null) {
                return false;
            }
            final int leftTopX = pKey.getX();
            final int leftTopY = pKey.getY();
            final int height = pKey.getHeight();

            final int leftBottomY = leftTopY + height;
            final int rightTopX = leftTopX - mKeys[COMPOSITE_INDEX - 1].getGap();
            if (x < rightTopX || y < 0 || y > leftBottomY) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * True strictly between the bottom of key 18 and the bottom of key 27, right of key 26's right
     * edge. Example: key 18 bottom 220, key 27 bottom 440 and key 26 ending at x 960 cover y
     * 221..439 with x above 960.
     */
    private boolean isInBottomRightArea(int x, int y) {
        if (null == mKeys) {
            return false;
        }
        Keyboard.Key keyDelete = mKeys[COMPOSITE_INDEX * 3];
        Keyboard.Key keyL = mKeys[COMPOSITE_INDEX * 2];
        Keyboard.Key keyP = mKeys[COMPOSITE_INDEX * 2 + 8];
        int leftY = keyL.getY() + keyL.getHeight();
        int leftX = keyP.getX() + keyP.getWidth();
        final int rightY = keyDelete.getY() + keyDelete.getHeight();
        if (y > leftY && y < rightY && x > leftX) {
            return true;
        }
        return false;
    }

    /**
     * Only English mode resolves ambiguous touches, and only for zone type 1.
     */
    private int resolveSwipeKey(int x, int y, int[] newKeys) {
        if (mKeyboardSwitcher == null || !mKeyboardSwitcher.isEnglishMode()) {
            return -1;
        }
        int type = classifyHotSpotZone(x, y, newKeys);
        if (type == 1) {
            return resolveAmbiguousKey(x, y, newKeys);
        }
        return -1;
    }

    /**
     * Returns 0 if a candidate contains the point, or if a candidate's lowercase label is not
     * found in the alphabet string. Otherwise the rows of keys 0, 10 and 20 set the bands. Example
     * with rows 0..100, 110..210, 220..320 and key 28 at 330: y 105 or 325 gives 2 (a vertical
     * gap), y 150 gives 1 (in a row but inside no candidate, so a horizontal gap), y 340 gives -1.
     */
    private int classifyHotSpotZone(int x, int y, int[] newKeys) {
        if (newKeys == null || mKeys == null) {
            return -1;
        }
        for (int keyCode : newKeys) {
            if (keyCode < 0) {
                continue;
            }
            Keyboard.Key key = mKeys[keyCode];
            if (key.isInside(x, y)) {
                return 0;
            }
            if (key.getLabel() == null
                    || !"abcdefghijklmnopqrstuvwxyz".contains(
                    key.getLabel().toString().toLowerCase(Locale.ENGLISH))) {
                return 0;
            }
        }
        Keyboard.Key nextKey = mKeys[0];
        Keyboard.Key nextKey10 = mKeys[10];
        Keyboard.Key nextKey20 = mKeys[20];
        Keyboard.Key nextKey28 = mKeys[28];
        int topZone = nextKey.getY() + nextKey.getHeight();
        int middleZoneTop = nextKey10.getY();
        int middleZoneLow = nextKey10.getY() + nextKey10.getHeight();
        int lowZoneTop = nextKey20.getY();
        int lowZoneLow = nextKey20.getY() + nextKey20.getHeight();
        if (y < nextKey28.getY()) {
            if ((y > topZone && y < middleZoneTop)
                    || (y > middleZoneLow && y < lowZoneTop)
                    || (y > lowZoneLow)) {
                return 2;
            }
            return 1;
        }
        return -1;
    }

    /**
     * Returns the key containing the point if any, else the closest key within the threshold, else
     * -1. When allKeys is given it is filled in order of distance with each qualifying key's
     * codes. Callers pass a 48-slot array like mDistances.
     */
    private int findNearestKey(int x, int y, int[] allKeys) {
        int insideKey = -1;
        int closestKey = -1;
        int closestKeyDist = mProximityThreshold + 1;
        Arrays.fill(mDistances, Integer.MAX_VALUE);
        int[] nearestKeyIndices = mKeyboard.getNearestKeys(x, y);
        final Keyboard.Key[] keys = mKeys;
        for (int keyIndex : nearestKeyIndices) {
            final Keyboard.Key key = keys[keyIndex];
            int dist = 0;
            boolean isInside = key.isInside(x, y);
            if (isInside) {
                insideKey = keyIndex;
            }

            // The distance is computed only when proximity correction is on. Otherwise dist stays
            // 0 and only a containing key qualifies.
            if ((mProximityCorrectOn && (dist = key.squaredDistanceFrom(x, y)) < mProximityThreshold)
                    || isInside) {
                // Find insertion point
                final int nCodes = key.getCodes().length;
                if (dist < closestKeyDist) {
                    closestKeyDist = dist;
                    closestKey = keyIndex;
                }

                if (allKeys == null) {
                    continue;
                }

                // Insertion sort. The first slot with a larger distance opens room for nCodes
                // entries in both arrays. Example: key A (distance 50) goes to slot 0; key B
                // (distance 20) then takes slot 0 and pushes A to slot 1.
                for (int j = 0; j < mDistances.length; j++) {
                    if (mDistances[j] > dist) {
                        // Make space for nCodes codes
                        System.arraycopy(mDistances, j, mDistances, j + nCodes,
                                mDistances.length - j - nCodes);
                        System.arraycopy(allKeys, j, allKeys, j + nCodes,
                                allKeys.length - j - nCodes);
                        for (int c = 0; c < nCodes; c++) {
                            allKeys[j + c] = key.getCodes()[c];
                            mDistances[j + c] = dist;
                        }
                        break;
                    }
                }
            }
        }

        return insideKey == -1 ? closestKey : insideKey;
    }

    /**
     * 处理长按事件.
     *
     * @param key 长按的键值
     * @return boolean 是否消费掉事件
     */
    private boolean onLanguageKeyLongPress(Keyboard.Key key) {
        boolean ret = false;
        if (key.getCodes()[0] == -120) {
            GuidePref.getInstance().setLanguageKeyGuided();
            return showVerticalPreview(key);
        } else {
            CharSequence popupCharacters = key.getPopupCharacters();
            // The last character of the alternate set is dropped to match.
            if (!Settings.getInstance().isQwertyKeyboardSymbolsVisible() && null != key.getAlternatePopupCharacters()) {
                // when the symbols are hidden the last character is ignored
                popupCharacters = key.getAlternatePopupCharacters().subSequence(0,
                        key.getAlternatePopupCharacters().length() - 1);
            }
            if (TextUtils.isEmpty(popupCharacters)) {
                return false;
            }
            if (null == mKeyboardSwitcher) {
                return false;
            }
            if (mKeyboardSwitcher.isChineseMode()
                    || mKeyboardSwitcher.isChineseStrokeMode()) {
                ret = showNineKeyPopup(popupCharacters, key);
            } else if (mKeyboardSwitcher.isHandwriteMode() || mKeyboardSwitcher.isChineseHandwriteMode()) {
                ret = showNineKeyBubble(popupCharacters, key);
            } else if (mKeyboardSwitcher.isPureMode()) {
                ret = showCharSequenceBubble(popupCharacters, key);
            } else {
                int i = popupCharacters.length();
                if (i <= 2) {
                    ret = mMasterKeyPreviewChoreographer.showKeyPreview(key,
                            popupCharacters, false, false);
                    if (BubbleHint.shouldSelectFirst(key)) {
                        mMasterKeyPreviewChoreographer.dismissShownPreview(key, 0);
                    } else {
                        mMasterKeyPreviewChoreographer.dismissShownPreview(key, (i - 1));
                    }
                } else {
                    if (i <= 1) {
                        return false;
                    }
                    try {
                        ret = mMasterKeyPreviewChoreographer.showKeyPreview(key,
                                popupCharacters.subSequence(0, i - 1), false, false);
                        // If the last character is not a digit, the error is logged, and ret keeps
                        // whatever showKeyPreview returned.
                        mMasterKeyPreviewChoreographer.dismissShownPreview(key, Integer.parseInt(
                                String.valueOf(popupCharacters.charAt(i - 1))));
                    } catch (NumberFormatException e) {
                        Logger.logError(LOG_TAG, "showLongPressBubbleHint:NumberFormatException");
                    }
                }
            }
        }
        return ret;
    }

    /**
     * In Chinese, handwriting, stroke or pure mode with more than 17 keys, true inside key 2's
     * gap: x from its right edge to right edge plus gap, and y within its height, all bounds
     * inclusive. Example: key 2 spanning x 200..300 with gap 8 covers x 300..308. Needs
     * mKeyboardSwitcher to be set.
     */
    private boolean isInSecondKeyArea(int x, int y) {
        if (null == mKeys) {
            return false;
        }
        Keyboard.Key key2 = null;
        int keyLen = mKeys.length;
        boolean isChinese = mKeyboardSwitcher.isChineseMode() || mKeyboardSwitcher.isHandwriteMode()
                || mKeyboardSwitcher.isChineseHandwriteMode() || mKeyboardSwitcher.isChineseStrokeMode();
        if ((isChinese || mKeyboardSwitcher.isPureMode()) && keyLen > 17) {
            key2 = mKeys[2];
        }
        if (null == key2) {
            return false;
        }

        final int x2 = key2.getX();
        final int y2 = key2.getY();

        final int leftTopX2 = x2 + key2.getWidth();

        final int rightTopX2 = leftTopX2 + key2.getGap();
        final int rightBottomY2 = y2 + key2.getHeight();

        if (x >= leftTopX2 && x <= rightTopX2 && y >= y2
                && y <= rightBottomY2) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first candidate whose hot spot contains the point; -1 with a debug log when none
     * does.
     */
    private int getKeyIndicesFromHotSpots(int x, int y) {
        int pressedKeyIndex = -1;
        final Keyboard.Key[] pKeys = mKeys;
        final int[] pressedKeyCandidates = mKeyboard.getNearestKeys(x, y);
        final int keyCount = pressedKeyCandidates.length;
        for (int i = 0; i < keyCount; i++) {
            pressedKeyIndex = pressedKeyCandidates[i];
            Keyboard.Key key = pKeys[pressedKeyIndex];
            if (mHotSpots.isInHotSpot(key, x, y)) {
                break;
            }
            pressedKeyIndex = -1;
        }
        if (pressedKeyIndex == -1) {
            Logger.logDebug(LOG_TAG, "Fatal error getKeyIndicesFromHotSpots ["
                    + x + "," + y + "] is:" + pressedKeyIndex);
        }
        return pressedKeyIndex;
    }

    /**
     * Strictly left of base's left edge and strictly inside its vertical span.
     */
    private boolean isLeftOfKey(Keyboard.Key base, int x, int y) {
        if (null == base) {
            return false;
        }
        int baseX = base.getX();
        int baseY = base.getY();
        int bottomY = baseY + base.getHeight();
        return x < baseX && y > baseY && y < bottomY;
    }

    /**
     * Sets latin caps state.
     *
     * @param shifted the shifted
     */
    public void setLatinCapsState(boolean shifted) {
        if (mKeyboard instanceof LatinKeyboard) {
            ((LatinKeyboard) mKeyboard).setCapsState(shifted);
            invalidateKeyboard();
        }
    }

    /**
     * While a full redraw is pending the key is already covered. Otherwise it is queued and only
     * its rectangle is invalidated.
     */
    private void markKeyDirty(Keyboard.Key key) {
        if (null == key) {
            return;
        }

        if (!mKeysDirty) {
            mDirtyKeys.add(key);
            int left = key.getX();
            int top = key.getY();
            invalidate(left, top, left + key.getWidth(), top + key.getHeight());
        }
    }

    /**
     * Nothing is shown without previews, a key, or popup characters.
     */
    private void showSlidePopup(Keyboard.Key key) {
        Logger.logInfo(LOG_TAG, "enter show26SlidePopWndUp");
        if (!mPreviewEnabled) {
            return;
        }

        if (key == null) {
            return;
        }

        CharSequence popupCharacters = key.getPopupCharacters();
        if (!Settings.getInstance().isQwertyKeyboardSymbolsVisible() && null != key.getAlternatePopupCharacters()) {
            popupCharacters = key.getAlternatePopupCharacters();
        }

        if (popupCharacters == null) {
            return;
        }
        int pressKeyPos = 0;
        try {
            // The preselected character is the last one for short sets, and the fourth one
            // otherwise. That character is a digit giving the index into popupCharacters.
            if (popupCharacters.length() <= 3) {
                // A failed parse leaves pressKeyPos at 0, so the first character is preselected.
                // Example: "ab1" selects 'b'; "abc2de" selects 'c'.
                pressKeyPos = Integer.parseInt(String.valueOf(
                        popupCharacters.charAt(popupCharacters.length() - 1)));
            } else {
                pressKeyPos = Integer.parseInt(String.valueOf(popupCharacters.charAt(3)));
            }
        } catch (NumberFormatException e) {
            Logger.logError(LOG_TAG, "show26SlidePopWndUp:NumberFormatException");
        }

        // When symbols are visible, the slide text is preferred, then the sub label, then the
        // preselected popup character.
        String popupStr = Settings.getInstance().isQwertyKeyboardSymbolsVisible()
                ? (!TextUtils.isEmpty(key.getSlideText()) ? key.getSlideText().toString()
                : (!TextUtils.isEmpty(key.getSubLabel()) ? key.getSubLabel().toString() :
                String.valueOf(popupCharacters.charAt(pressKeyPos))))
                : String.valueOf(popupCharacters.charAt(pressKeyPos));

        if (null != mMasterKeyPreviewChoreographer) {
            mMasterKeyPreviewChoreographer.showKeyPreview(key, popupStr, isCompositionMode(), true, popupStr);
        }
    }

    /**
     * On commit key.
     *
     * @param text the text
     */
    private void onCommitKey(String text) {
        if (mService == null) {
            Logger.logInfo(LOG_TAG, "handleDigitAndSymbol mService is null.");
            return;
        }
        if ("0123456789".contains(text)) {
            if (mService.isHandWriteActive() && mKeyboardSwitcher.isNumberMode()) {
                if (mService.isComposing() && mService.getEditWord().isCursorMoved()) {
                    Logger.logDebug(LOG_TAG, "onCommitSelect(), set EditWordState.MIX_INPUT");
                    mService.setEditWordState(EditWord.EditWordState.MIX_INPUT);
                    mService.getEditWord().getSegments().clear();
                }
                if (mService.isInputLengthExceeded()) {
                    Logger.logWarn(LOG_TAG, "onCommitSelect the length of inputted text more than limit");
                    return;
                }
                mService.getEditWord().addCharacter(mService.getInputMode(), text.charAt(0), 0, 0);
                mService.updateCandidates();
            } else {
                mService.commitText(text);
            }
        } else {
            if (text.equals("'") && mService.isHandWriteActive() && !mService.isApostropheAllowed()) {
                return;
            }
            if (mService.isInputLengthExceeded()) {
                Logger.logWarn(LOG_TAG, "onCommitSelect the length of inputted text more than limit");
                return;
            }
            if (mService.isComposing()
                    && (mService.getEditWord().isCurrentState(EditWord.EditWordState.CURSOR_MOVE)
                    || mService.getEditWord().isPreviousState(EditWord.EditWordState.CURSOR_MOVE))) {
                Logger.logDebug(LOG_TAG, "onCommitSelect(), set EditWordState.MIX_INPUT");
                mService.setEditWordState(EditWord.EditWordState.MIX_INPUT);
                mService.getEditWord().getSegments().clear();
            }
            mService.inputText(text);
        }
    }

    /**
     * Only hides the keyboard-switch bubble after the delay, and only when it is showing.
     */
    public void showPreviewDelayed(int delay) {
        if (isSkbSwitchBubbleShowing()) {
            if (null != mMasterKeyPreviewChoreographer) {
                mMasterKeyPreviewChoreographer.hideSkbSwitchBubbleDelayed(delay);
            }
        }
    }

    /**
     * Keys with text add it to the pending buffer and queue one combining message; key code keys
     * are dispatched and then reset the buffer and offset. Because only the latest message
     * survives and it carries the full length, two text keys "x" and "y" pressed before the
     * handler runs are committed together as "xy".
     */
    private void handleKeyOutput(Keyboard.Key key, int x, int y) {
        if (null != key.getText()) {
            String successiveString = key.getText().toString();
            mPendingTexts.append(successiveString);
            // Only the latest pending message is kept, earlier ones are removed.
            mActionHandler.removeMessages(MSG_COMBINE_LETTERS);
            Message pending = mActionHandler.obtainMessage();
            pending.what = MSG_COMBINE_LETTERS;
            pending.arg1 = mPendingTexts.length();
            mActionHandler.sendMessage(pending);
            if (mKeyboardActionListener != null) {
                mKeyboardActionListener.onRelease(-1);
            }
            if (null != mService) {
                mService.onKeyHandled(key);
            }
            if (mKeyboardSwitcher != null) {
                int mode = mKeyboardSwitcher.getCurrentMode();
                HwReportManager.getInstance()
                        .reportKeyPress(
                                successiveString, mode,
                                1);
            }
        } else {
            dispatchKeyCodes(key, x, y);
        }
        if (null == key.getText()) {
            if (null != mPendingTexts) {
                mPendingTexts.setLength(0);
            }
            // A message still queued at this point finds the buffer shorter than its arg1 and
            // commits nothing.
            mLastCommitOffset = 0;
        }
    }

    /**
     * Is right of key boolean.
     *
     * @param base the base
     * @param x    the x
     * @param y    the y
     * @return the boolean
     */
    private boolean isRightOfKey(Keyboard.Key base, int x, int y) {
        if (null == base) {
            return false;
        }
        int baseX = base.getX();
        int baseY = base.getY();
        int bottomY = baseY + base.getHeight();
        return x > baseX + base.getWidth() && y > baseY && y < bottomY;
    }

    /**
     * Dismiss preview.
     *
     * @param x the x
     * @param y the y
     */
    public void dismissPreview(int x, int y) {
        if (null != mMasterKeyPreviewChoreographer) {
            mMasterKeyPreviewChoreographer.hideSkbSwitchBubble(false);
        }
    }

    /**
     * Whether the current keyboard is the main type.
     *
     * @return boolean boolean
     */
    @Override
    public boolean isGestureInProgress() {
        return mSymbolsInterceptEvents;
    }

    /**
     * True when the first code is -5, the code isKeyActive accepts as delete.
     */
    private boolean isDeleteKey(Keyboard.Key key) {
        return isKeyCode(key, -5);
    }

    /**
     * Draws the key with the theme of the current language.
     *
     * @param paint  the paint
     * @param canvas the canvas
     * @param key    the key
     */
    private void drawKeyWithTheme(Paint paint, Canvas canvas, LatinKeyboard.LatinKey key) {
        if (mTypefaceManager != null) {
            if (null != mKeyboardSwitcher && mKeyboardSwitcher.getLanguage() == KmxLanguage.CS_LANG_ENGLISH) {
                key.getSoftKeyType().setTypeface(mTypefaceManager.getTypeface(0));
            } else {
                key.getSoftKeyType().setTypeface(mTypefaceManager.getTypeface(4));
            }
        }
        if (mThemeManager != null) {
            key.getSoftKeyType().setTextSize((float) mThemeManager.getCommonTheme().getSpaceTextSize());
            key.getSoftKeyType().setTextColor(mThemeManager.getNineKeyboardTheme().getKeyTextColor());
        }
        if (null != mKeyboardSwitcher) {
            mCurrentKeyboardLangState = mKeyboardSwitcher.getLanguage();
        }
        drawTextKey(paint, canvas, key);
    }

    /**
     * Draws every key when a full redraw is pending or the canvas is hardware accelerated.
     * Otherwise only dirty keys are redrawn, each clipped to its rectangle shifted by the view
     * padding, with that area cleared and the background repainted under it. Finally the dim
     * overlay is drawn and the dirty state is reset.
     */
    private void drawKeyboard(Canvas canvas) {
        boolean drawSingleKey = !mKeysDirty && !mDirtyKeys.isEmpty();
        final boolean drawKeyBackgroundToBitmap = canvas.isHardwareAccelerated();

        final Keyboard.Key[] keys = mKeys;
        final Paint paint = mLabelPaint;
        Drawable drawableBg = getBackground();

        if (!drawSingleKey || drawKeyBackgroundToBitmap) {  // full keyboard
            if (!drawKeyBackgroundToBitmap && drawableBg != null) { // not hardware acceleration
                canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                drawableBg.draw(canvas);
            }
            for (Keyboard.Key key : keys) {
                drawKeyChecked(canvas, paint, key);
            }
        } else {    // single key
            for (Keyboard.Key dirtyTemp : mDirtyKeys) {
                // Dirty keys can belong to a keyboard replaced after they were marked.
                if (!mKeyboard.containsKey(dirtyTemp)) {
                    continue;
                }
                if (drawableBg != null) {
                    int x = dirtyTemp.getX() + getPaddingLeft();
                    int y = dirtyTemp.getY() + getPaddingTop();
                    mClipRect.set(x, y, x + dirtyTemp.getWidth(), y + dirtyTemp.getHeight());
                    canvas.save();
                    canvas.clipRect(mClipRect);
                    canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    drawableBg.draw(canvas);
                    canvas.restore();
                }
                drawKeyChecked(canvas, paint, dirtyTemp);
            }
        }

        if (mKeyboardDisabled) {
            paint.setColor(((int) (mBackgroundDimAmount * 0xFF)) << 24);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }

        mDirtyKeys.clear();
        mKeysDirty = false;
    }

    /**
     * drawKeyContent moves the canvas to the key origin, and this translation moves it back. Keys
     * that are not LatinKey are logged and skipped.
     */
    private void drawKeyChecked(Canvas canvas, Paint paint, Keyboard.Key key) {
        try {
            drawKeyContent(paint, canvas, (LatinKeyboard.LatinKey) key);
            canvas.translate(-key.getX(), -key.getY());
        } catch (ClassCastException e) {
            Logger.logError(LOG_TAG, "cast key type ClassCastException");
        }
    }

    /**
     * Scales the sub icon down to fit the key, centres it horizontally and places it at the
     * theme's top offset. Example: a 40 px icon on a 100 px key is drawn at x 30.
     */
    private void drawKeySubIconCenter(LatinKeyboard.LatinKey latinKey, Canvas canvas) {
        final int requiredWidth = latinKey.getSubIcon().getIntrinsicWidth();
        final int requiredHeight = latinKey.getSubIcon().getIntrinsicHeight();

        int drawWidth = requiredWidth;
        int drawHeight = requiredHeight;

        if (requiredWidth > latinKey.getWidth()) {
            drawWidth = latinKey.getWidth();
        }
        if (requiredHeight > latinKey.getHeight()) {
            drawHeight = latinKey.getHeight();
        }
        final int drawX = (latinKey.getWidth() - drawWidth) / 2;
        if (mThemeManager == null) {
            Logger.logInfo(LOG_TAG, "drawKeySubIconCenter themeManager is null.");
            return;
        }
        final int drawY = mThemeManager.getQwertyKeyboardTheme().getSubIconCenterTop();
        canvas.translate(drawX, drawY);
        latinKey.getSubIcon().setBounds(0, 0, drawWidth, drawHeight);
        latinKey.getSubIcon().draw(canvas);
        canvas.translate(-drawX, -drawY);
    }

    /**
     * Closes previews and the popup, cancels every static tracker and frees the bitmap. The next
     * onDraw without hardware acceleration therefore allocates a new one.
     */
    @Override
    public void releaseResources() {
        super.releaseResources();
        if (mMasterKeyPreviewChoreographer != null) {
            mMasterKeyPreviewChoreographer.dismissAllPreviews();
        }
        dismissPopupKeyboard();
        PointerTracker.cancelAllTrackers();
        recycleBuffer();
        mDrawingBuffer = null;
        if (!Tools.isEmptyMap(mPopupViewCache)) {
            mPopupViewCache.clear();
        }
    }

    /**
     * A second pointer is refused while any tracked key is special. With candidates enabled,
     * ACTION_DOWN unblocks events that setKeyboard blocked. A down or cancel while the switch
     * bubble is showing only hides the bubble and is not consumed; other events go to the tracker
     * of the acting pointer's id. With candidates disabled the service is cancelled.
     */
    private boolean handleTouchEvent(MotionEvent me) {
        int action = me.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            if (hasSpecialPointer(me)) {
                return false;
            }
        }
        if (mService.isCandidateEnabled()) {
            if (action == MotionEvent.ACTION_DOWN) {
                PointerTracker.setEventsBlocked(false);
            }
            int pointerIndex = me.getActionIndex();
            if ((action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_POINTER_DOWN
                    || action == MotionEvent.ACTION_CANCEL) && isSkbSwitchBubbleShowing()) {
                mMasterKeyPreviewChoreographer.hideSkbSwitchBubble(false);
                return false;
            }
            PointerTracker tracker = PointerTracker.getTracker(me.getPointerId(pointerIndex));
            tracker.processMotionEvent(me, mKeyPressDetector);
            return true;
        }
        mService.onCancelled();
        return true;
    }

    /**
     * On the shifted or caps-locked symbol panel, later checks override earlier ones. With codes
     * [a, b, c, d]: caps only gives c, shift only gives b, both give d. The nearby candidates fill
     * a -1-padded array of 48 codes, then onKey2 and onRelease are sent.
     */
    private void dispatchKeyCodes(Keyboard.Key key, int x, int y) {
        int primaryCode = key.getCodes()[0];
        if (mKeyboardSwitcher != null && mKeyboardSwitcher.isSymbolPanel() && (isShifted() || isCapsLocked())) {
            if (mKeyboard.isCapsLocked() && key.getCodes().length > 2) {
                primaryCode = key.getCodes()[2];
            }
            if (mKeyboard.isShifted() && key.getCodes().length > 1) {
                primaryCode = key.getCodes()[1];
            }
            if (mKeyboard.isCapsLocked() && mKeyboard.isShifted() && key.getCodes().length > 3) {
                primaryCode = key.getCodes()[3];
            }
        }
        int[] keyCodes = new int[48];
        Trace.beginSection("getKeyIndices");
        Arrays.fill(keyCodes, -1);
        findNearestKey(x, y, keyCodes);
        Trace.endSection();

        Trace.beginSection("onKey");
        if (mKeyboardActionListener != null) {
            mKeyboardActionListener.onKey2(primaryCode, keyCodes, x, y);
        }
        Trace.endSection();

        if (mKeyboardActionListener != null) {
            mKeyboardActionListener.onRelease(primaryCode);
        }
    }

    /**
     * Translates to the key origin, and drawKeyChecked undoes it. A space key after a language
     * change takes the themed path and returns. Content goes in priority order: letter, number or
     * participle, icon, label. A sub icon sits top-right on the space key, or is centred in
     * English and number modes.
     */
    private void drawKeyContent(Paint paint, Canvas canvas, LatinKeyboard.LatinKey latinKey) {
        if (null == latinKey) {
            return;
        }
        if (latinKey.getSoftKeyType() == null) {
            return;
        }
        if (mKeyboardSwitcher == null) {
            return;
        }
        canvas.translate(latinKey.getX(), latinKey.getY());
        if (latinKey.getCodes()[0] == 32) {
            if (mCurrentKeyboardLangState.equals(mKeyboardSwitcher.getLanguage())) {
                drawKeyBackground(latinKey, canvas);
            } else {
                drawKeyWithTheme(paint, canvas, latinKey);
                return;
            }
        } else {
            drawKeyBackground(latinKey, canvas);
        }

        String label = latinKey.getLabel() == null
                ? null : latinKey.getLabel().toString();
        if (isLetterKey(latinKey)) {
            if (mKeyboardSwitcher.isShiftedMode() || mKeyboardSwitcher.isCapsLockMode()) {
                drawLetterKey(canvas, latinKey, true);
            } else {
                drawLetterKey(canvas, latinKey, mKeyboard.isCapsLocked());
            }
        } else if (isNumberOrParticipleKey(latinKey)) {
            drawNumberKey(canvas, latinKey);
        } else if (latinKey.getIcon() != null) {
            drawKeyIcon(latinKey, canvas);
        } else if (label != null) {
            drawKeyLabel(paint, canvas, latinKey);
        }

        if (latinKey.getSubIcon() != null) {
            if (latinKey.getCodes()[0] == 32) {
                drawKeySubIcon(latinKey, canvas);
            } else if (mKeyboardSwitcher.isEnglishMode() || mKeyboardSwitcher.isNumberMode()) {
                drawKeySubIconCenter(latinKey, canvas);
            }
        }
    }

    @Override
    public boolean isNineKeyMode() {
        return mIsNineKeyMode;
    }

    /**
     * Needs a service that is not blocking long presses. Haptic feedback plays only when a popup
     * or bubble was shown.
     */
    @Override
    public boolean onLongPress(Keyboard.Key popupKey) {
        Logger.logDebug(LOG_TAG, "onKeyLongPressed BEGIN");
        if (null != mService && !mService.isLongPressBlocked()) {
            final boolean result = onLanguageKeyLongPress(popupKey);
            if (result) {
                KeyClickEffectUtil.performLongPressEffect();
            }
            return result;
        }
        return false;
    }

    /**
     * Hide preview if showing.
     */
    public boolean hidePreviewIfShowing(boolean delayed) {
        if (isSkbSwitchBubbleShowing() && null != mMasterKeyPreviewChoreographer) {
            mMasterKeyPreviewChoreographer.hideSkbSwitchBubble(delayed);
            return true;
        }
        return false;
    }

    /**
     * Preselects the position of the key's digit: code '5' (53) minus '0' (48) gives "5", and its
     * index in the popup text is used, or -1 if it is absent.
     */
    private boolean showCharSequenceBubble(CharSequence popupTexts, Keyboard.Key key) {
        if (popupTexts != null && popupTexts.length() > 1) {
            if (null != mMasterKeyPreviewChoreographer) {
                mMasterKeyPreviewChoreographer.showKeyPreview(key, popupTexts, true, false);
                int index = popupTexts.toString().indexOf(String.valueOf(key.getCodes()[0] - '0'));
                mMasterKeyPreviewChoreographer.dismissShownPreview(key, index);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true even when the key has no popup resource. The popup sits above the key with its
     * right edge on the key's right edge. Example: key x 900, width 100, popup 300×150, key y 200
     * gives origin (700, 50) before the window offset and padding are added. The keyboard is then
     * dimmed.
     */
    @Override
    protected boolean showPopupKeyboard(Keyboard.Key popupKey) {
        int popupKeyboardId = popupKey.getPopupResId();

        // if no popup keyboard, never mind...
        if (0 == popupKeyboardId) {
            return true;
        }

        // unless we already have it
        mPopupContentView = null;
        if (!Tools.isEmptyMap(mPopupViewCache)) {
            mPopupContentView = mPopupViewCache.get(popupKey);
        }
        if (null == mPopupContentView) {
            createPopupView(popupKeyboardId, popupKey);
        } else {
            mPopupKeyboard = mPopupContentView.findViewById(android.R.id.keyboardView);
        }
        getLocationInWindow(mWindowOffset);

        mPopupX = popupKey.getX();
        mPopupY = popupKey.getY();

        // popup panel is shown above the popup key, aligned to its right edge
        if (mPopupContentView != null) {
            mPopupX = mPopupX + popupKey.getWidth() - mPopupContentView.getMeasuredWidth();
            mPopupY -= mPopupContentView.getMeasuredHeight();

            final int wx = mPopupX + mPopupContentView.getPaddingRight() + mWindowOffset[0];
            final int wy = mPopupY + mPopupContentView.getPaddingBottom() + mWindowOffset[1];

            if (mPopupKeyboard != null) {
                mPopupKeyboard.dismissPreview(wx < 0 ? 0 : wx, wy);
                mPopupKeyboard.setCapsLockState(isCapsLocked());
                mPopupKeyboard.mIgnoreMultitouch = mIgnoreMultitouch;
            }
            if (mPopupWindow != null) {
                mPopupWindow.setContentView(mPopupContentView);
                mPopupWindow.setWidth(mPopupContentView.getMeasuredWidth());
                mPopupWindow.setHeight(mPopupContentView.getMeasuredHeight());
                mPopupWindow.setAttachedInDecor(false);
                mPopupWindow.showAtLocation(this, Gravity.NO_GRAVITY, wx, wy);
            }
        }

        // Disable keyboard while mini keyboard is showing
        mKeyboardDisabled = true;
        invalidateKeyboard();
        return true;
    }

    /**
     * Key -108 shows '7' for preview type 1 and '1' otherwise. Other keys show their code minus
     * '0' as a decimal, so 53 shows "5".
     */
    private void showNumberPreview(Keyboard.Key key, int previewType) {
        String popupStr;
        if (key.getCodes()[0] == -108) {
            if (previewType == 1) {
                popupStr = String.valueOf('7');
            } else {
                popupStr = String.valueOf('1');
            }
        } else {
            popupStr = String.valueOf(key.getCodes()[0] - '0');
        }

        if (null != mMasterKeyPreviewChoreographer) {
            mMasterKeyPreviewChoreographer.showNineKeysPopup(key, key.getCodes()[0], popupStr);
        }
    }

    /**
     * Unlike drawKeyBackground, it does not apply the key's pressed state.
     */
    private void drawKeyBackgroundIcon(Canvas canvas, LatinKeyboard.LatinKey key) {
        Drawable background = key.getSoftKeyType().getBackground();
        background.setBounds(0, 0, key.getWidth(), key.getHeight());
        background.draw(canvas);
    }

    /**
     * The label is upper-cased under caps lock, and the symbol panel uses getKeyLabelForDisplay
     * instead. Codes -125, -108, 0 and 10 are themed before drawing, and -108 replaces the label.
     * Needs mThemeManager; mKeyboardSwitcher is checked by drawKeyContent.
     */
    private void drawKeyLabel(Paint paint, Canvas canvas, LatinKeyboard.LatinKey key) {
        if (key == null) {
            return;
        }
        String label = null == key.getLabel() ? null
                : toUpperCaseIfNeeded(key.getLabel()).toString();
        if (mKeyboardSwitcher.isSymbolPanel()) {
            label = getKeyLabelForDisplay(key);
        }
        if (label == null) {
            return;
        }

        final SoftKeyType softKeyType = key.getSoftKeyType();
        final NineKeyboardTheme nineKeyboardTheme = mThemeManager.getNineKeyboardTheme();

        switch (key.getCodes()[0]) {
            case -125:
                applySymbolKeyTheme(key, nineKeyboardTheme);
                break;
            case -108:
                label = applyParticipleTheme(softKeyType, nineKeyboardTheme);
                break;
            case 0:
                drawPeriodSubLabel(canvas, key);
                break;
            case 10:
                applyEnterKeyTheme(key, nineKeyboardTheme);
                break;
            default:
                break;
        }

        drawKeyText(paint, canvas, key, label);
    }

    /**
     * Only Chinese, stroke and handwriting modes restyle the key, using typeface 4 and the small
     * text size.
     */
    private void applySymbolKeyTheme(LatinKeyboard.LatinKey key, NineKeyboardTheme nineKeyboardTheme) {
        if (mKeyboardSwitcher == null) {
            return;
        }
        if (mKeyboardSwitcher.isChineseMode() || mKeyboardSwitcher.isChineseStrokeMode()
                || mKeyboardSwitcher.isHandwriteMode()
                || mKeyboardSwitcher.isChineseHandwriteMode()) {
            if (mTypefaceManager != null) {
                key.getSoftKeyType().setTypeface(mTypefaceManager.getTypeface(4));
            }
            key.getSoftKeyType().setTextSize((float) nineKeyboardTheme.getSmallTextSize());
            key.getSoftKeyType().setTextColor(nineKeyboardTheme.getKeyTextColor());
        }
    }

    /**
     * Compares the two arrays from getFreqAndStartIndex. Empty arrays or both first entries -1
     * give -1; a single -1 loses; equal first entries go to the smaller or equal second entry;
     * opposite signs favour winner1; equal signs favour the larger magnitude; a zero gives
     * winner3. Example: [5,2] against [3,0] gives winner1; [4,3] against [4,1] gives winner2.
     */
    private int pickBetterKey(int[] i1, int[] i2, int winner1, int winner2, int winner3) {
        if (i1.length == 0 || i2.length == 0 || (i1[0] == -1 && i2[0] == -1)) {
            return -1;
        } else if (i2[0] == -1) {
            return winner1;
        } else if (i1[0] == -1) {
            return winner2;
        } else if (i1[0] == i2[0]) {
            return (i1[1] <= i2[1]) ? winner1 : winner2;
        } else if ((i1[0] > 0 && i2[0] < 0) || (i1[0] < 0 && i2[0] > 0)) {
            return winner1;
        } else if ((i1[0] > 0 && i2[0] > 0) || (i1[0] < 0 && i2[0] < 0)) {
            return (Math.abs(i1[0]) > Math.abs(i2[0])) ? winner1 : winner2;
        }
        return winner3;
    }

    /**
     * Key code 10, which drawKeyLabel themes as the enter key, gets its drawable state. The icon
     * is centred horizontally and vertically within the background's padded area. Example: height
     * 120, padding top 10 and bottom 6, icon 40 gives drawY (120 + 10 - 6 - 40) / 2 = 42.
     */
    private void drawKeyIcon(LatinKeyboard.LatinKey key, Canvas canvas) {
        Drawable icon = key.getIcon();
        if (key.getCodes()[0] == 10) {
            icon.setState(key.getCurrentDrawableState());
        }
        int iconWidth = icon.getIntrinsicWidth();
        int iconHeight = icon.getIntrinsicHeight();
        int drawX = (key.getWidth() - iconWidth) / 2;
        Rect paddingRect = new Rect(0, 0, 0, 0);
        key.getSoftKeyType().getBackground().getPadding(paddingRect);
        int drawY = (key.getHeight() + paddingRect.top - paddingRect.bottom - iconHeight) / 2;
        canvas.translate(drawX, drawY);
        icon.setBounds(0, 0, iconWidth, iconHeight);
        icon.draw(canvas);
        canvas.translate(-drawX, -drawY);
    }

    /**
     * Sets of one character or fewer return false. A bubble appears only in landscape for codes of
     * 1000 and up, preselecting 1 unless flag bit 0 is set. All other cases return true without
     * showing anything.
     */
    private boolean showNineKeyBubble(CharSequence popupTexts, Keyboard.Key key) {
        if (popupTexts.length() <= 1) {
            return false;
        }
        if (CommonUtils.isLandscape() && key.getCodes()[0] >= SPACED_ASCII_CODE_OFFSET) {
            if (null != mMasterKeyPreviewChoreographer) {
                mMasterKeyPreviewChoreographer.showKeyPreview(key, popupTexts, true, false);
                int pressKeyPos = !isFlagBitSet(key.getFlags()) ? 1 : 0;
                mMasterKeyPreviewChoreographer.dismissShownPreview(key, pressKeyPos);
            }
        }
        return true;
    }

    private boolean isFlagBitSet(int flags) {
        return (flags & 1) != 0;
    }

    /**
     * A touch left of key 10 or right of key 18 maps straight to that key. Otherwise a side with
     * only one neighbour wins outright. With neighbours on both sides, each label (or "#" when
     * missing) is appended in lowercase to the imagine engine's text and pickBetterKey decides.
     * Returns -1, which leads to nearest-key search, when the engine has no text.
     */
    private int resolveAmbiguousKey(int x, int y, int[] newKeys) {
        if (newKeys == null || mKeys == null) {
            return -1;
        }

        Keyboard.Key keyL = mKeys[10];
        Keyboard.Key keyP = mKeys[18];
        if (isLeftOfKey(keyL, x, y)) {
            return 10;
        } else if (isRightOfKey(keyP, x, y)) {
            return 18;
        }
        int[] nearestKeys = getSurroundingKeys(x, y, newKeys);
        int length = nearestKeys.length;
        Keyboard.Key[] keysNearby = new Keyboard.Key[2];
        for (int i = 0; i < length; i++) {
            if (nearestKeys[i] >= 0) {
                keysNearby[i] = mKeys[nearestKeys[i]];
            }
        }

        if (keysNearby[0] == null && keysNearby[1] == null) {
            return -1;
        }

        if (keysNearby[0] == null) {
            return nearestKeys[1];
        } else if (keysNearby[1] == null) {
            return nearestKeys[0];
        }
        // Each side of the sliding line has a candidate

        CharSequence tab1;
        CharSequence tab2;
        if ((tab1 = keysNearby[0].getLabel()) == null) {
            tab1 = "#";
        }
        if ((tab2 = keysNearby[1].getLabel()) == null) {
            tab2 = "#";
        }

        if (mService == null) {
            return -1;
        }

        ImagineEngine imagineEngine = mService.getImagineEngine();
        if (imagineEngine != null && !TextUtils.isEmpty(imagineEngine.getText())) {
            return pickBetterKey(imagineEngine.getFreqAndStartIndex(imagineEngine.getText()
                            + tab1.toString().toLowerCase(Locale.ENGLISH)),
                    imagineEngine.getFreqAndStartIndex(imagineEngine.getText()
                            + tab2.toString().toLowerCase(Locale.ENGLISH)),
                    nearestKeys[0],
                    nearestKeys[1],
                    -1);
        }

        return -1;
    }

    /**
     * Builds the popup keyboard from the key's popup characters, with this view's horizontal
     * padding, or else from the resource alone. It measures the content with this view's size as
     * an AT_MOST bound, so showPopupKeyboard can read the measured size, and caches the view under
     * the key.
     */
    private void createPopupView(int popupKeyboardId, Keyboard.Key popupKey) {
        mPopupContentView = LayoutInflater.from(getContext()).inflate(mPopupLayoutResId, null);
        if (mPopupBackgroundResId != 0) {
            mPopupContentView.setBackgroundResource(mPopupBackgroundResId);
        }

        mPopupKeyboard = (CustomKeyboardView) mPopupContentView.findViewById(
                android.R.id.keyboardView);
        setKeyboardLongPressListener(mPopupContentView.findViewById(android.R.id.closeButton));
        Keyboard popupKeyboard = popupKey.getPopupCharacters() != null
                ? new Keyboard(getContext(), popupKeyboardId, popupKey
                .getPopupCharacters(), -1, getPaddingLeft() + getPaddingRight())
                : new Keyboard(getContext(), popupKeyboardId);
        if (mPopupKeyboard != null) {
            mPopupKeyboard.setKeyboard(popupKeyboard);
            mPopupKeyboard.setPopupParent(this);
        }

        mPopupContentView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));

        if (mPopupViewCache != null) {
            mPopupViewCache.put(popupKey, mPopupContentView);
        }
    }

    /**
     * Shifted without caps, labels in the first set are replaced by codes[1] as a char;
     * caps-locked keys with more than two codes show codes[2]. Labels in the second set get a
     * fixed character prepended. Labels in the first special set shrink to 0.8 of the special size
     * in landscape, and labels in the second take the special size.
     */
    private String getKeyLabelForDisplay(LatinKeyboard.LatinKey latinKey) {
        String label = null;
        if (null == latinKey.getLabel()) {
            return label;
        }
        label = latinKey.getLabel().toString();
        if (mKeyboard.isShifted() && !mKeyboard.isCapsLocked() && latinKey.getCodes().length > 1) {
            final String needProcessingString = "\u0f72\u0f74\u0f7a\u0f7c\u0f62\u0f61";
            if (needProcessingString.contains(label)) {
                label = String.valueOf((char) latinKey.getCodes()[1]);
            }
        } else if (mKeyboard.isCapsLocked() && latinKey.getCodes().length > 2) {
            label = String.valueOf((char) latinKey.getCodes()[2]);
        }

        final String needProcessingString = "\u0f72\u0f7a\u0f7c\u0f80\u0f7b\u0f7d";
        if (needProcessingString.contains(label)) {// for combination sign.
            label = "\u25CC" + label;
        }

        final String special = "\u0f3c\u0f3d\u0f12\u0f08";
        if (special.contains(label) && CommonUtils.isLandscape()) {
            latinKey.getSoftKeyType().setTextSize(mThemeManager.getCommonTheme().getSpecialSymbolTextSize() * 0.8f);
        } else {
            final String special2 = "\u0f63\u0f5e\u0f54\u0f53";
            if (special2.contains(label)) {
                latinKey.getSoftKeyType().setTextSize((float) mThemeManager.getCommonTheme().getSpecialSymbolTextSize());
            }
        }

        return label;
    }

    /**
     * Upper-cases only under caps lock, and only labels of up to two characters that start with a
     * lowercase letter.
     */
    private CharSequence toUpperCaseIfNeeded(CharSequence label) {
        if (mKeyboard.isCapsLocked() && null != label && label.length() <= 2
                && Character.isLowerCase(label.charAt(0))) {
            label = label.toString().toUpperCase(Locale.ENGLISH);
        }
        return label;
    }

    /**
     * In landscape, codes of 1000 and up need more than one character and preselect by flag bit.
     * Other sets longer than one end in a digit index: "abc2" shows "abc" with index 2, and a
     * non-digit ends the call with false. A single character is shown with index 0.
     */
    private boolean showNineKeyPopup(CharSequence popupTexts, Keyboard.Key key) {
        int pressKeyPos;
        String popStr = popupTexts.toString();

        if (CommonUtils.isLandscape() && key.getCodes()[0] >= SPACED_ASCII_CODE_OFFSET) {
            if (popupTexts.length() <= 1) {
                return false;
            }
            pressKeyPos = !isFlagBitSet(key.getFlags()) ? 1 : 0;
        } else if (popupTexts.length() > 1) {
            int lastIndex = popupTexts.length() - 1;
            popStr = popupTexts.subSequence(0, lastIndex).toString();
            try {
                pressKeyPos = Integer.parseInt(String.valueOf(popupTexts.charAt(lastIndex)));
            } catch (NumberFormatException e) {
                Logger.logError(LOG_TAG, "showNineKeyboardPop NumberFormatException");
                return false;
            }
        } else {
            pressKeyPos = 0;
        }

        if (TextUtils.isEmpty(popStr) && "null".equals(popStr)) {
            return false;
        }

        if (null != mMasterKeyPreviewChoreographer) {
            mMasterKeyPreviewChoreographer.showKeyPreview(key, popStr, true, false);
            mMasterKeyPreviewChoreographer.dismissShownPreview(key, pressKeyPos);
        }

        return true;
    }

    /**
     * Keys with an empty code array never match.
     */
    private boolean isKeyCode(Keyboard.Key key, int keyCode) {
        if (null == key) {
            return false;
        }
        int[] keyCodes = key.getCodes();
        return (keyCodes.length > 0 && keyCodes[0] == keyCode);
    }

    /**
     * Forwards the actions of the popup keyboard to the main listener and closes the popup.
     */
    private class MiniKeyboardKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {

        @Override
        public void onKey2(int primaryCode, int[] keyCodes, int x, int y) {
            if (mKeyboardActionListener != null) {
                mKeyboardActionListener.onKey2(primaryCode, keyCodes, x, y);
            }
            dismissPopupKeyboard();
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            if (mKeyboardActionListener != null) {
                mKeyboardActionListener.onKey(primaryCode, keyCodes);
            }
            dismissPopupKeyboard();
        }

        @Override
        public void onText(CharSequence text) {
            if (mKeyboardActionListener != null) {
                mKeyboardActionListener.onText(text);
            }
            dismissPopupKeyboard();
        }

        @Override
        public void onGestureStart() {

        }

        @Override
        public void onPress(int primaryCode) {
            if (mKeyboardActionListener != null) {
                mKeyboardActionListener.onPress(primaryCode);
            }
        }

        @Override
        public void onRelease(int primaryCode) {
            if (mKeyboardActionListener != null) {
                mKeyboardActionListener.onRelease(primaryCode);
            }
        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void onModeChange(int type) {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void swipeUp() {

        }

        @Override
        public void onGestureEnd() {

        }

        @Override
        public void onGestureCancelled() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void onRelease() {
            if (mKeyboardActionListener != null) {
                mKeyboardActionListener.onRelease();
            }
        }

        @Override
        public void startDeleteRepeat(int delay) {
            if (mKeyboardActionListener != null) {
                mKeyboardActionListener.startDeleteRepeat(delay);
            }
        }

        @Override
        public void onSwipeDelete() {
            if (mKeyboardActionListener != null) {
                mKeyboardActionListener.onSwipeDelete();
            }
        }

        @Override
        public void onDeleteKeyUp() {
            if (mKeyboardActionListener != null) {
                mKeyboardActionListener.onDeleteKeyUp();
            }
        }

        @Override
        public void onRepeatKey() {
            if (mKeyboardActionListener != null) {
                mKeyboardActionListener.onRepeatKey();
            }
        }
    }

    /**
     * Applies number colours and typeface 0, then size and typeface for the current mode. Outside
     * nine-key mode it draws the sub label centred in the theme's sub-text area, then the trimmed
     * label at the key centre. Returns before drawing when the theme manager or switcher is
     * missing.
     */
    private void drawNumberKey(Canvas canvas, LatinKeyboard.LatinKey key) {
        final SoftKeyType softKeyType = key.getSoftKeyType();
        if (mThemeManager == null) {
            Logger.logInfo(LOG_TAG, "drawNumberKey themeManager is null.");
            return;
        }
        final NineKeyboardTheme nineKeyboardTheme = mThemeManager.getNineKeyboardTheme();
        softKeyType.setTextColor(nineKeyboardTheme.getNumberTextColor());
        if (mTypefaceManager != null) {
            softKeyType.setSubTypeface(mTypefaceManager.getTypeface(0));
            softKeyType.setTypeface(mTypefaceManager.getTypeface(0));
        }
        softKeyType.setSubTextColor(nineKeyboardTheme.getSubTextColor());
        softKeyType.setSubTextMarginEnd(nineKeyboardTheme.getSubTextMarginEnd());
        softKeyType.setSubTextOffsetY(nineKeyboardTheme.getSubTextOffsetY());

        int centerTextIconOriginY = mThemeManager.getQwertyKeyboardTheme().getSubTextAreaHeight();
        if (mKeyboardSwitcher == null) {
            Logger.logInfo(LOG_TAG, "drawNumberKey mKeyboardSwitcher is null.");
            return;
        }
        if (mKeyboardSwitcher.isChineseMode() || mKeyboardSwitcher.isChineseStrokeMode()) {
            applyNumberKeyTheme(key, softKeyType, nineKeyboardTheme);
        } else if (mKeyboardSwitcher.isHandwriteMode() || mKeyboardSwitcher.isChineseHandwriteMode()) {
            if (mTypefaceManager != null) {
                softKeyType.setTypeface(mTypefaceManager.getTypeface(4));
            }
            if (CommonUtils.isLandscape()) {
                softKeyType.setTextSize((float) nineKeyboardTheme.getLandscapeTextSize());
            } else {
                softKeyType.setTextSize((float) nineKeyboardTheme.getHandwriteTextSize());
            }
        }
        if (!mIsNineKeyMode && !TextUtils.isEmpty(key.getSubLabel())) {
            drawKeySubLabel(canvas, centerTextIconOriginY, key.getWidth() / 2, key);
        }

        if (!TextUtils.isEmpty(key.getLabel())) {
            drawCenteredText(canvas, softKeyType.getTypeface(), softKeyType.getTextSize(),
                    softKeyType.getTextColor(), key.getLabel().toString().trim(),
                    key.getWidth() / 2.0f, key.getHeight() / 2.0f);
        }
    }

    /**
     * Key -108 is relabelled according to orientation, Chinese mode and handwriting state.
     * Afterwards the landscape or number text size applies to every key.
     */
    private void applyNumberKeyTheme(LatinKeyboard.LatinKey key, SoftKeyType softKeyType,
                                     NineKeyboardTheme nineKeyboardTheme) {
        if (key.getCodes()[0] == -108 && mKeyboardSwitcher != null && mTypefaceManager != null) {
            if (CommonUtils.isLandscape()) {
                if (mKeyboardSwitcher.isChineseMode()) {
                    softKeyType.setTypeface(mTypefaceManager.getTypeface(4));
                    key.setLabel(getResources().getString(R.string.label_participle_key));
                    key.setAlternateLabel((CharSequence) null);
                }
            } else {
                if (mKeyboardSwitcher.isChineseMode()) {
                    if (mService != null && mService.isHandWriteActive()) {
                        softKeyType.setTypeface(mTypefaceManager.getTypeface(4));
                        softKeyType.setTextSize((float) nineKeyboardTheme.getSmallTextSize());
                        key.setLabel(mAppContext.getResources().getString(R.string.label_participle_key));
                    } else {
                        softKeyType.setTextSize((float) nineKeyboardTheme.getParticipleTextSize());
                        softKeyType.setTypeface(mTypefaceManager.getTypeface(0));
                        key.setLabel(mAppContext.getResources().getString(R.string.label_participle_key_normal));
                    }
                } else {
                    softKeyType.setTypeface(mTypefaceManager.getTypeface(0));
                }
            }
        }
        if (CommonUtils.isLandscape()) {
            softKeyType.setTextSize((float) nineKeyboardTheme.getLandscapeTextSize());
        } else {
            softKeyType.setTextSize((float) nineKeyboardTheme.getNumberTextSize());
        }
    }

    /**
     * Chinese handwriting uses typeface 4, the small size and the shortcut-symbols label.
     * Otherwise it uses the participle size, typeface 0 and the normal label. The label is null
     * when mAppContext is missing.
     */
    @NonNull
    private String applyParticipleTheme(SoftKeyType softKeyType, NineKeyboardTheme nineKeyboardTheme) {
        String label;
        Logger.logInfo(LOG_TAG, "draw PARTICIPAL_KEY_CODE");
        if (mKeyboardSwitcher != null && mKeyboardSwitcher.isChineseMode() && mService != null
                && mService.isHandWriteActive()) {
            if (mTypefaceManager != null) {
                softKeyType.setTypeface(mTypefaceManager.getTypeface(4));
            }
            softKeyType.setTextSize((float) nineKeyboardTheme.getSmallTextSize());
            label = mAppContext != null
                    ? mAppContext.getResources().getString(R.string.label_participle_key_shortcut_symbols) : null;
        } else {
            softKeyType.setTextSize((float) nineKeyboardTheme.getParticipleTextSize());
            if (mTypefaceManager != null) {
                softKeyType.setTypeface(mTypefaceManager.getTypeface(0));
            }
            label = mAppContext != null
                    ? mAppContext.getResources().getString(R.string.label_participle_key) : null;
        }
        Logger.logDebug(LOG_TAG, "draw PARTICIPAL_KEY_CODE label:" + label);
        return label;
    }

    /**
     * The first size is replaced by the next-label size or reset, depending on whether the key's
     * label equals LatinKeyboard's entry label for the enter_key_label_next array. The label is
     * non-null here because drawKeyLabel returns early on null. Text colour follows the pressed
     * state.
     */
    private void applyEnterKeyTheme(LatinKeyboard.LatinKey key, NineKeyboardTheme nineKeyboardTheme) {
        if (mTypefaceManager != null) {
            key.getSoftKeyType().setTypeface(mTypefaceManager.getTypeface(4));
        }
        key.getSoftKeyType().setTextSize((float) nineKeyboardTheme.getEnterTextSize());
        String nextLabel = null;
        if (mKeyboard instanceof LatinKeyboard) {
            String[] nextLabels = getContext().getResources().getStringArray(R.array.enter_key_label_next);
            nextLabel = ((LatinKeyboard) mKeyboard).getEntryKeyLabel(nextLabels);
        }
        if (!TextUtils.isEmpty(nextLabel) && nextLabel.equals(key.getLabel().toString())) {
            key.getSoftKeyType().setTextSize((float) nineKeyboardTheme.getEnterNextTextSize());
        } else {
            key.getSoftKeyType().setTextSize((float) nineKeyboardTheme.getEnterTextSize());
        }
        if (mThemeManager != null) {
            if (key.isPressed()) {
                key.getSoftKeyType().setTextColor(mThemeManager.getCommonTheme().getEnterPressedTextColor());
            } else {
                key.getSoftKeyType().setTextColor(mThemeManager.getCommonTheme().getEnterTextColor());
            }
        }
    }

    /**
     * Draws nothing, not even the background, when the label is null.
     */
    private void drawTextKey(Paint paint, Canvas canvas, LatinKeyboard.LatinKey key) {
        String label = (String) key.getLabel();
        if (label != null) {
            drawKeyBackgroundIcon(canvas, key);
            drawKeyText(paint, canvas, key, label);

            if (key.getSubIcon() != null) {
                drawKeySubIcon(key, canvas);
            }
        }
    }

    /**
     * Chinese QWERTY mode offsets x from the centre and uses its own y offset; other modes centre
     * x. Draws only when both managers are present.
     */
    private void drawPeriodSubLabel(Canvas canvas, LatinKeyboard.LatinKey key) {
        if (key.getSubLabel() != null) {
            float drawX;
            float drawY;
            if (mKeyboardSwitcher != null && mKeyboardSwitcher.isChineseQwertyMode()) {
                drawX = key.getWidth() / 2.0f + mAppContext.getResources().getDimensionPixelOffset(
                        R.dimen.qwerty_subtext_period_x_offset);
                drawY = mAppContext.getResources().getDimension(R.dimen.qwerty_subtext_period_y_offset);
            } else {
                drawX = key.getWidth() / 2.0f;
                drawY = mAppContext.getResources().getDimensionPixelOffset(
                        R.dimen.qwerty_subtext_period_y_offset_en);
            }
            if (mTypefaceManager != null && mThemeManager != null) {
                drawCenteredText(canvas, mTypefaceManager.getTypeface(0), key.getSoftKeyType().getTextSize(),
                        mThemeManager.getQwertyKeyboardTheme().getSubTextColor(), key.getSubLabel().toString(),
                        drawX, drawY);
            }
        }
    }

    /**
     * Centres the text vertically in the padded area: height 120 with padding 10 and 6 gives
     * round(104 / 2) + 10 = 62. Horizontal centring uses the measured bounds with LEFT alignment,
     * and the alignment is restored afterwards because mLabelPaint is shared and set to CENTER.
     */
    private void drawKeyText(Paint paint, Canvas canvas,
                             LatinKeyboard.LatinKey key, String label) {
        SoftKeyType keyType = key.getSoftKeyType();
        paint.setColor(keyType.getTextColor());
        paint.setTextSize(keyType.getTextSize());
        Typeface typeface = keyType.getTypeface() != null ? keyType.getTypeface() : Typeface.DEFAULT;
        paint.setTypeface(typeface);
        Rect paddingRect = new Rect(0, 0, 0, 0);
        key.getSoftKeyType().getBackground().getPadding(paddingRect);
        final int centerYPos = Math.round(
                (key.getHeight() - paddingRect.top - paddingRect.bottom) * 1.0f / 2.0f) + paddingRect.top;
        int baseline = CommonUtils.getTextBaseline(centerYPos, paint);

        if (null != label) {
            Rect rect = new Rect();
            paint.getTextBounds(label, 0, label.length(), rect);
            float xTextPos = (key.getWidth() - rect.width()) / Constant.FLOAT_TWO - rect.left;
            Paint.Align oldAlign = paint.getTextAlign();
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, xTextPos, baseline, paint);
            paint.setTextAlign(oldAlign);
        }
    }

    /**
     * A letter key has a primary code in 'a'..'z' and sits on the main keyboard type.
     */
    private boolean isLetterKey(LatinKeyboard.LatinKey key) {
        return key.getCodes()[0] >= LETTER_A_ASCII_CODE && key.getCodes()[0] <= LETTER_Z_ASCII_CODE
                && mKeyboardSwitcher != null && mKeyboardSwitcher.isMainType();
    }

    /**
     * Rewrites the key's own label in upper or lower case, so the stored label changes each draw.
     * Screen mode 2 uses the landscape size for both cases. When symbols are visible outside
     * nine-key mode, the sub label is centred at width - marginEnd - spacing / 2, e.g. 100 - 10 -
     * 4 / 2 = 88.
     */
    private void drawLetterKey(Canvas canvas, LatinKeyboard.LatinKey key, boolean shouldUppercase) {
        if (key.getCodes()[0] >= LETTER_A_ASCII_CODE && key.getCodes()[0] <= LETTER_Z_ASCII_CODE) {
            if (key.getLabel() == null) {
                return;
            }
            if (shouldUppercase) {
                key.setLabel(key.getLabel().toString().toUpperCase(Locale.ENGLISH));
            } else {
                key.setLabel(key.getLabel().toString().toLowerCase(Locale.ENGLISH));
            }

            final SoftKeyType softKeyType = key.getSoftKeyType();
            if (mThemeManager == null) {
                return;
            }
            final QwertyKeyboardTheme qwertyKeyboardTheme = mThemeManager.getQwertyKeyboardTheme();
            if (mTypefaceManager != null) {
                softKeyType.setTypeface(mTypefaceManager.getTypeface(qwertyKeyboardTheme.getLetterTypefaceStyle()));
                softKeyType.setSubTypeface(mTypefaceManager.getTypeface(qwertyKeyboardTheme.getSubTypefaceStyle()));
            }

            softKeyType.setSubTextColor(qwertyKeyboardTheme.getSubTextColor());
            softKeyType.setSubTextMarginEnd(qwertyKeyboardTheme.getSubTextMarginEnd());
            softKeyType.setSubTextSize(qwertyKeyboardTheme.getSubTextSize());
            softKeyType.setSubTextOffsetY(qwertyKeyboardTheme.getSubTextOffsetY());

            int subTextSpacing = qwertyKeyboardTheme.getSubTextSpacing();
            int centerTextIconOriginY = qwertyKeyboardTheme.getSubTextAreaHeight();
            if (mService == null) {
                Logger.logInfo(LOG_TAG, "drawLetterKey mService is null.");
                return;
            }
            int textSize1;
            int textSize2;
            if (mService.getScreenMode() == 2) {
                textSize1 = qwertyKeyboardTheme.getLandscapeTextSize();
                textSize2 = qwertyKeyboardTheme.getLandscapeTextSize();
            } else {
                textSize1 = qwertyKeyboardTheme.getUpperCaseTextSize();
                textSize2 = qwertyKeyboardTheme.getLowerCaseTextSize();
            }

            softKeyType.setTextSize(shouldUppercase ? (float) textSize1 : textSize2);

            if (!mIsNineKeyMode && Settings.getInstance().isQwertyKeyboardSymbolsVisible()) {
                if (!TextUtils.isEmpty(key.getSubLabel())) {
                    int originX = key.getWidth() - key.getSoftKeyType().getSubTextMarginEnd() - subTextSpacing / 2;
                    int originY = centerTextIconOriginY;
                    drawKeySubLabel(canvas, originY, originX, key);
                }
            }

            drawCenteredText(canvas, softKeyType.getTypeface(), softKeyType.getTextSize(), softKeyType.getTextColor(),
                    key.getLabel().toString(), key.getWidth() / 2.0f, key.getHeight() / 2.0f);
        }
    }

    /**
     * Applies only in Chinese, stroke and handwriting modes, to key -108 or a digit code '0'..'9'.
     */
    private boolean isNumberOrParticipleKey(LatinKeyboard.LatinKey key) {
        return mKeyboardSwitcher != null && (mKeyboardSwitcher.isChineseMode()
                || mKeyboardSwitcher.isChineseStrokeMode()
                || mKeyboardSwitcher.isHandwriteMode()
                || mKeyboardSwitcher.isChineseHandwriteMode())
                && (key.getCodes()[0] == -108
                || (key.getCodes()[0] >= '0' && key.getCodes()[0] <= '9'));
    }

    /**
     * Find key by code keyboard . key.
     *
     * @param keyCode the key code
     * @return the keyboard . key
     */
    public Keyboard.Key getKeyByCode(int keyCode) {
        if (null != mKeys) {
            for (Keyboard.Key key : mKeys) {
                if (key.getCodes()[0] == keyCode) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * Invalidate key at.
     *
     * @param keyIndex the key index
     */
    @Override
    public void invalidateKeyAt(int keyIndex) {
        if (null != mKeys && !mKeysDirty && 0 <= keyIndex && keyIndex < mKeys.length) {
            markKeyDirty(mKeys[keyIndex]);
        }
    }

    /**
     * Places the sub icon against the key's right edge, inset by the theme margin: width 100,
     * margin 8 and icon 20 give drawX 72.
     */
    private void drawKeySubIcon(LatinKeyboard.LatinKey latinKey, Canvas canvas) {
        final int requiredWidth = latinKey.getSubIcon().getIntrinsicWidth();
        final int requiredHeight = latinKey.getSubIcon().getIntrinsicHeight();

        int drawWidth = requiredWidth;
        int drawHeight = requiredHeight;

        if (requiredWidth > latinKey.getWidth()) {
            drawWidth = latinKey.getWidth();
        }
        if (requiredHeight > latinKey.getHeight()) {
            drawHeight = latinKey.getHeight();
        }
        if (mThemeManager == null) {
            Logger.logInfo(LOG_TAG, "drawKeySubIcon themeManager is null.");
            return;
        }
        final int marginEnd = mThemeManager.getQwertyKeyboardTheme().getSubIconMarginEnd();
        final int drawY = mThemeManager.getQwertyKeyboardTheme().getSubIconTop();
        final int drawX = latinKey.getWidth() - marginEnd - drawWidth;
        canvas.translate(drawX, drawY);
        latinKey.getSubIcon().setBounds(0, 0, drawWidth, drawHeight);
        latinKey.getSubIcon().draw(canvas);
        canvas.translate(-drawX, -drawY);
    }

    /**
     * Applies the key's current drawable state and resets the bounds only when they differ from
     * the key size.
     */
    private void drawKeyBackground(LatinKeyboard.LatinKey key, Canvas canvas) {
        if (key == null) {
            return;
        }
        SoftKeyType softKeyType = key.getSoftKeyType();
        if (softKeyType == null) {
            return;
        }
        Drawable background = softKeyType.getBackground();
        background.setState(key.getCurrentDrawableState());
        Rect bounds = background.getBounds();
        if (key.getWidth() != bounds.right || key.getHeight() != bounds.bottom) {
            background.setBounds(0, 0, key.getWidth(), key.getHeight());
        }
        background.draw(canvas);
    }

    /**
     * Allocates a new Paint on each call. The offset centres the glyph box on centerY: ascent -30
     * and descent 8 give centerY + 11.
     */
    private void drawCenteredText(Canvas canvas, Typeface typeface, float textSize, int color, String text,
                                  float centerX, float centerY) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        Paint.FontMetrics metrics = new Paint.FontMetrics();
        paint.getFontMetrics(metrics);
        canvas.drawText(text, centerX, centerY + (-metrics.ascent - metrics.descent) / 2.0f, paint);
    }

    /**
     * Centres the text box in the sub-text area, then adds the theme offset: area 40, ascent -20,
     * descent 5 give (40 - 25) / 2 + 20 = 27.5. mCenterPaint aligns to CENTER, so originX is the
     * text's centre.
     */
    private void drawKeySubLabel(Canvas canvas, int areaHeight, int originX, LatinKeyboard.LatinKey key) {
        Paint paint = mCenterPaint;
        if (paint != null) {
            paint.setTypeface(key.getSoftKeyType().getSubTypeface());
            mCenterPaint.setTextSize(key.getSoftKeyType().getSubTextSize());
            mCenterPaint.setColor(key.getSoftKeyType().getSubTextColor());
            mCenterPaint.getFontMetrics(mFontMetrics);
        }
        Paint.FontMetrics fontMetrics = mFontMetrics;
        if (fontMetrics != null) {
            float descent = fontMetrics.descent;
            float ascent = fontMetrics.ascent;
            float baseline = (areaHeight - (descent - ascent)) / 2.0f - ascent
                    + key.getSoftKeyType().getSubTextOffsetY();
            if (mCenterPaint != null) {
                canvas.drawText(key.getSubLabel().toString(), originX, baseline, mCenterPaint);
            }
        }
    }

    /**
     * Chinese and stroke modes use number preview type 0, and handwriting modes type 1, both only
     * when number previews are enabled. The main and symbol types show the slide popup. Everything
     * else returns false.
     */
    private boolean showSlidePopupKey(Keyboard.Key key) {
        if (mKeyboardSwitcher == null) {
            return false;
        }
        if (mKeyboardSwitcher.isChineseMode() || mKeyboardSwitcher.isChineseStrokeMode()) {
            if (CommonUtils.isNumberPreviewEnabled()) {
                showNumberPreview(key, 0);
                return true;
            }
        } else if (mKeyboardSwitcher.isHandwriteMode() || mKeyboardSwitcher.isChineseHandwriteMode()) {
            if (CommonUtils.isNumberPreviewEnabled()) {
                showNumberPreview(key, 1);
                return true;
            }
        } else if (mKeyboardSwitcher.isMainType() || mKeyboardSwitcher.isSymbolType()) {
            showSlidePopup(key);
            return true;
        }
        return false;
    }

    /**
     * The motion event is unused. Nine-key mode never shows sliding previews.
     */
    @Override
    public boolean showPopupAt(MotionEvent me, Keyboard.Key key) {
        Logger.logDebug(LOG_TAG, "showSlidingKeyInputPreview BEGIN: "
                + (key == null ? "oldKey is null " : "oldKey is not null"));
        if (null == key) {
            return false;
        }
        if (mIsNineKeyMode) {
            return false;
        }
        return showSlidePopupKey(key);
    }

    /**
     * Always dismisses all previews, then reports whether the old tracker still has a current key.
     */
    @Override
    public boolean isTrackerActive(PointerTracker oldTracker) {
        Logger.logDebug(LOG_TAG, "dismissSlidingKeyInputPreview BEGIN: "
                + (oldTracker == null ? "tracker is null " : oldTracker.getCurrentKey() == null
                ? " key is null " : "key is not null"));

        if (null != mMasterKeyPreviewChoreographer) {
            mMasterKeyPreviewChoreographer.dismissAllPreviews();
        }

        return oldTracker != null && oldTracker.getCurrentKey() != null;
    }

    @Override
    public void onTouchEventWithKey(MotionEvent me, int elapsedTime, int touchType, Keyboard.Key key) {
        if (null == key) {
            return;
        }
        if (mMasterKeyPreviewChoreographer != null) {
            mMasterKeyPreviewChoreographer.setSelectedViewInMoving(key, me, elapsedTime, touchType);
        }
    }

    @Override
    public void cancelLongPress() {
        if (null != mService) {
            mService.onHandWriteSessionEnd();
        }
    }

    @Override
    public void cancelLongPress2() {
    }

    /**
     * Releases and repaints a pressed key. When the touch is neither inside nor tracking, the
     * preview closes after 100. A showing switch bubble is hidden if allowed. The preview is
     * updated with delay 0 when inside and 150 when only tracking. While tracking, the nine-key
     * popup's selection is committed before the popup is dismissed.
     */
    @Override
    public void updateKeyState(Keyboard.Key key, boolean isTracking, boolean isInside, boolean inButton) {
        Logger.logDebug(LOG_TAG, "onKeyReleased BEGIN");
        if (null != key && key.isPressed()) {
            key.onReleased(true);
            markKeyDirty(key);
        }
        if (null != mMasterKeyPreviewChoreographer && !isInside && !isTracking) {
            mMasterKeyPreviewChoreographer.dismissKeyPreview(key, 100);
        }
        if (isSkbSwitchBubbleShowing()) {
            if (null != mMasterKeyPreviewChoreographer && mMasterKeyPreviewChoreographer.canShowSkbSwitchBubble()) {
                mMasterKeyPreviewChoreographer.hideSkbSwitchBubble(true);
            }
        }
        if (isInside || isTracking) {
            int delay = isInside ? 0 : 150;
            if (null != mMasterKeyPreviewChoreographer) {
                mMasterKeyPreviewChoreographer.updateKeyPreview(key, true, delay);
            }
            if (null != mService) {
                mService.onKeyHandled(key);
            }
        }
        if (null != mMasterKeyPreviewChoreographer && isTracking) {
            mMasterKeyPreviewChoreographer.commitNineKeysPopup();
            mMasterKeyPreviewChoreographer.dismissNineKeysPopup();
        }

        Logger.logDebug(LOG_TAG, "onKeyReleased END");
    }

    /**
     * Only keys -302, -118 and the delete key (-5) return true.
     */
    @Override
    public boolean isKeyActive(Keyboard.Key oldKey) {
        if (oldKey == null) {
            return false;
        }
        int[] codes = oldKey.getCodes();
        if (codes.length <= 0) {
            return false;
        }
        if (codes[0] != -302 && codes[0] != -118 && !isDeleteKey(oldKey)) {
            return false;
        }
        Logger.logInfo(LOG_TAG, "will sendKeyClickEventOnDownEvent");
        return true;
    }

    /**
     * Reports true for the main keyboard type in nine-key mode, whatever previews are showing.
     */
    @Override
    public boolean isPreviewShowing() {
        if (mIsNineKeyMode && mKeyboardSwitcher != null && mKeyboardSwitcher.isMainType()) {
            return true;
        }
        return false;
    }

    /**
     * Dismisses all previews at once before showing the new key's short bubble, and always returns
     * true. Expects the choreographer to exist.
     */
    @Override
    public boolean isAdjacentKey(Keyboard.Key lastKey, Keyboard.Key newKey, Keyboard.Key touchedKey) {
        mMasterKeyPreviewChoreographer.dismissAllPreviewsImmediately();
        showShortBubbleHint(touchedKey);
        return true;
    }

    /**
     * onPress is sent first. Inside a key, the pressed state is drawn only when no short bubble
     * was shown; outside, it is always drawn.
     */
    @Override
    public void setKeyPressed(Keyboard.Key oldKey, boolean inside) {
        Trace.beginSection("onKeyPressed");
        if (oldKey == null) {
            Trace.endSection();
            return;
        }
        if (null != mKeyboardActionListener) {
            mKeyboardActionListener.onPress(oldKey.getCodes()[0]);
        }
        if (inside) {
            if (!showShortBubbleHint(oldKey)) {
                oldKey.onPressed();
                markKeyDirty(oldKey);
            }
        } else {
            oldKey.onPressed();
            markKeyDirty(oldKey);
        }
        Trace.endSection();
        Logger.logDebug(LOG_TAG, "onKeyPressed END");
    }

    /**
     * Checks the current key of each tracker from 0 to the pointer count against specialKeyCodes.
     */
    private boolean hasSpecialPointer(MotionEvent me) {
        int pc = me.getPointerCount();
        for (int i = 0; i < pc; i++) {
            Keyboard.Key key = PointerTracker.getTracker(i).getCurrentKey();
            if (key == null) {
                continue;
            }
            if (key.getCodes().length > 0) {
                int keyCode = key.getCodes()[0];
                if (specialKeyCodes.contains(keyCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every key the trackers send goes through handleKeyOutput, which splits text keys from code
     * keys.
     */
    @Override
    public void detectAndSendKey(Keyboard.Key touchedKey, int x, int y) {
        Logger.logDebug(LOG_TAG, "enter detectAndSendKey");
        Trace.beginSection("detectAndSend");
        handleKeyOutput(touchedKey, x, y);
        Trace.endSection();
        Logger.logDebug(LOG_TAG, "exit detectAndSendKey");
    }
}
