/*
 * Shows a popup bubble above a touched key, sizing up to three background pieces and a row of
 * one-character text views, and lets a horizontal slide pick one character. prepareBubbleView is
 * the entry point: it records the mode flags, picks a numeric style through chooseBubbleStyle,
 * lays out the backgrounds through layoutBubble (single-char qwerty, multi-char qwerty or
 * nine-key), rebuilds the text views and stores the layout state in a ViewInfoCache so a matching
 * later call can skip relayout. Each layout path leaves the window size and mBubbleCenterX/Y in
 * fields, which getPosX and getPosY subtract from the key position, so those two are only
 * meaningful after a prepare. updateSelectionBySlide and setSelectedIndex highlight one child and
 * report its text to the listener.
 */
package com.huawei.inputmethod.intelligent.ui.view.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.Keyboard.Key;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.ui.theme.BubbleTheme;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.KeyClickEffectUtil;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Base view of bubble.
 */
public class BubbleBaseView extends FrameLayout {
    private static final String TAG = BubbleBaseView.class.getSimpleName();
    private boolean mNineKeyMode = false;
    private boolean mSlideMode = false;
    private boolean mIsDigitKey = false;
    /**
     * Style code chosen per prepare: 1, 2, 10, 11, 12 are single-char qwerty styles, 4, 5, 6, 7,
     * 13 multi-char qwerty styles, and anything else, including 8, 9, 14 and the 0 returned
     * without a theme, goes through the nine-key layout.
     */
    private int mBubbleStyle = 1;
    private ViewGroup mBubbleRootView = null;
    private ViewGroup mBubbleContainer = null;
    private BubbleTheme mBubbleTheme = null;
    private int mTextColor;
    private int mColor;
    private int mSingleCharTextColor;
    /**
     * Number of text views built for the current bubble; a value of 1 turns off slide selection
     * and selects the single-char text size and color.
     */
    private int mBubbleCharCount = 0;
    /**
     * Horizontal offset inside the bubble that getPosX lines up with the key's center.
     */
    private int mBubbleCenterX = 0;
    /**
     * Vertical offset inside the bubble that getPosY subtracts from the key's bottom plus the
     * window offset.
     */
    private int mBubbleCenterY = 0;
    private int mBubbleWindowWidth = 0;
    private int mBubbleWindowHeight = 0;
    private OnUpdateSelectViewListener mListener = null;
    private View mBgLeft;
    private View mBgRight;
    private View mBgCenter;
    private View mBgAll;
    private CharSequence mCurTextView;
    /**
     * Written only by setSelectedIndex; an unpressed slide counts its steps from this index.
     */
    private int mLastSelectedIndex = 0;
    private int mSelectedIndex = 0;
    private Drawable mBgDrawable = null;
    private int mWindowYOffSet = 0;
    private int mBottomPadding = 0;
    /**
     * Layout state of the previous prepareBubbleView call; null until the first one, which then
     * always lays out.
     */
    private ViewInfoCache mViewInfoCache = null;
    /**
     * Set by getNineKeyBubbleStyle and read right after by layoutNineKeyBubble, so the two must
     * run in that order.
     */
    private boolean mIsLeftKey = false;
    /**
     * Overwritten by the edge checks and every layout path, so it holds whatever the last of them
     * stored; calcBubbleWidth reads it.
     */
    private int mTextPadding = 0;
    private int mBubbleMarginStart = 0;
    private int mBubbleMarginEnd = 0;
    private int mBubbleMarginNumStart = 0;
    private int mBubbleTextWidth = 0;
    private Typeface gBubbleTypeface;
    /**
     * Column index used by calcNumberPosition when the key tag gives none.
     */
    private static final int MIN_ARGUMENT = 0;
    /**
     * Column index used by calcNumberPosition when the last tag character is not a digit.
     */
    private static final int NUMBER_FORMAT_EXCEPTION = 0;

    /**
     * Interface for updating selected bubble view.
     */
    public interface OnUpdateSelectViewListener {
        /**
         * Interface method of click item listener.
         *
         * @param text target text
         */
        void onSelectedTextChanged(CharSequence text);
    }

    /**
     * Layout state of the last prepared bubble.
     */
    static class ViewInfoCache {
        /**
         * Each field copies the matching prepareBubbleView input or result.
         */
        private boolean mIsSlideCache;
        private boolean mIsNineKeyCache;
        private boolean mIsDigitCache;
        /**
         * -1 is not a value chooseBubbleStyle returns, so a default cache never looks like a real
         * style.
         */
        private int mStyleCache = -1;

        /**
         * Check whether both caches use a single-char style with the same slide mode.
         *
         * @param styleCache style cache
         * @return same return true, otherwise return false.
         */
        boolean isSameNineKeyStyle(ViewInfoCache styleCache) {
            // A missing previous cache means there is nothing to reuse.
            if (styleCache == null) {
                return false;
            }
            // Only the style class and slide flag are compared; the nine-key and digit flags are
            // ignored, so styles 1 and 12 without slide count as the same.
            return isSingleCharStyle(mStyleCache) && isSingleCharStyle(styleCache.mStyleCache)
                    && mIsSlideCache == styleCache.mIsSlideCache;
        }

        /**
         * Check whether view information is same as saved.
         *
         * @param viewInfo view information
         * @return same return true, otherwise return false.
         */
        boolean isSameViewInfo(ViewInfoCache viewInfo) {
            if (viewInfo == null) {
                return false;
            }
            // All four fields must match for the previous layout to be kept.
            return (mIsSlideCache == viewInfo.mIsSlideCache) && (mIsNineKeyCache == viewInfo.mIsNineKeyCache)
                    && (mIsDigitCache == viewInfo.mIsDigitCache) && (mStyleCache == viewInfo.mStyleCache);
        }
    }

    /**
     * Background sizes, resources and text container position of the bubble.
     */
    private static class BgParamForBubble {
        /**
         * Width of the right background piece; the middle piece takes the key width and the left
         * piece takes the rest.
         */
        private int mBgRightWidth;
        private int mBgLeftWidth;
        /**
         * Start and top margins of the text container inside the bubble.
         */
        private int mContainerX;
        private int mContainerY;
        /**
         * Background resource ids stay -1 when no theme is set or the style has no case in the
         * builder.
         */
        private int mBgRightResId = -1;
        private int mBgLeftResId = -1;
        private int mBgMiddleResId = -1;
    }

    /**
     * The context must be a LatinIME because initBubble casts it; theme values are read before the
     * layout is inflated.
     */
    public BubbleBaseView(@NonNull Context context) {
        super(context);
        initBubble(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout to this FrameLayout and returns this
        // view, so the root field refers to the bubble itself.
        mBubbleRootView = (ViewGroup)inflater.inflate(R.layout.bubble_single_view, this);

        mBgLeft = mBubbleRootView.findViewById(R.id.single_left_bg);
        mBgCenter = mBubbleRootView.findViewById(R.id.single_middle_bg);
        mBgRight = mBubbleRootView.findViewById(R.id.single_right_bg);
        mBubbleContainer = (ViewGroup) mBubbleRootView.findViewById(R.id.single_bubble_container);
        mBgAll = mBubbleRootView.findViewById(R.id.all_bg);
    }

    private void loadThemeValues(Context context) {
        // Added into every center Y and into getPosY, so it cancels out of the final bubble top in
        // most paths.
        mWindowYOffSet = context.getResources().getDimensionPixelOffset(R.dimen.qwerty_bubble_window_y_offset);
        if (mBubbleTheme != null) {
            mTextColor = mBubbleTheme.getTextColor();
            mColor = mBubbleTheme.getSelectedTextColor();
            mSingleCharTextColor = mBubbleTheme.getSingleCharTextColor();

            // Background given to the highlighted text view by setSelectedIndex and
            // switchSelectedView.
            mBgDrawable = context.getDrawable(mBubbleTheme.getSelectedTextBg());
        }
    }

    /**
     * Returns 8 when the key ends before the separation point, 9 when it starts after it, and 14
     * when it straddles it; without a theme it returns 0. Example: screen 1080 and ratio 0.5 give
     * a point of 540, so a key at x 100 with width 300 ends at 400 and gets style 8.
     */
    private int getNineKeyBubbleStyle(Key key) {
        int keyRight = key.getX() + key.getWidth();
        // Despite its name this holds the full screen width; it is halved only in the one-hand
        // test below.
        int halfWidth = ChocolateApp.getInstance().getScreenWidth();
        float separationPoint;
        if (mBubbleTheme == null) {
            Logger.info(TAG, "judgeNineKeySide mBubbleTheme is null.");
            return 0;
        }
        separationPoint = mBubbleTheme.getNineKeySeparationRatio();
        // In one-hand mode a key ending in the left half of the screen uses the left ratio and is
        // marked as a left key for the layout step.
        if (CommonUtils.isOneHandMode() && keyRight < halfWidth / 2) {
            separationPoint = mBubbleTheme.getNineKeyLeftSeparationRatio();
            mIsLeftKey = true;
        } else {
            mIsLeftKey = false;
        }
        float separationPointValue = separationPoint * halfWidth;
        int keyStyle = 14;
        if (keyRight < separationPointValue) {
            keyStyle = 8;
        } else if (key.getX() > separationPointValue) {
            keyStyle = 9;
        }
        return keyStyle;
    }

    /**
     * Nine-key bubbles use only the middle background piece, with the end margin on both sides of
     * the width.
     */
    private void layoutNineKeyBubble(Key key, CharSequence keyLabel) {
        int windowWidth = ChocolateApp.getInstance().getScreenWidth();
        if (mBgLeft != null) {
            mBgLeft.setVisibility(GONE);
        }
        if (mBgRight != null) {
            mBgRight.setVisibility(GONE);
        }

        int keyLength = keyLabel.length();
        if (mBubbleTheme != null) {
            mBubbleWindowHeight = mBubbleTheme.getNineKeyBubbleHeight();
            mTextPadding = mBubbleTheme.getMultiCharTextPadding();
        }
        // Padding is set above first because calcBubbleWidth reads mTextPadding.
        calcBubbleWidth(keyLength, mBubbleMarginEnd, mBubbleMarginEnd);
        switch (mBubbleStyle) {
            case 8: {
                if (CommonUtils.isOneHandMode()) {
                    if (mIsLeftKey) {
                        // Center X equal to the key's center makes getPosX return the parent's
                        // left edge, so the bubble starts at the keyboard's left side.
                        mBubbleCenterX = key.getX() + key.getWidth() / 2;
                    } else {
                        // Half the bubble width makes getPosX center the bubble over the key.
                        mBubbleCenterX = mBubbleWindowWidth / 2;
                    }
                } else {
                    mBubbleCenterX = key.getX() + key.getWidth() / 2;
                }
                break;
            }
            case 9: {
                if (CommonUtils.isOneHandMode()) {
                    if (mIsLeftKey) {
                        mBubbleCenterX = mBubbleWindowWidth / 2;

                    } else {
                        // getPosX then yields parent x + screen width - bubble width, so the
                        // bubble's right edge meets the screen's right edge. Example: screen 1080,
                        // bubble 300 gives a left of parent x + 780.
                        mBubbleCenterX = key.getX() + key.getWidth() / 2 - windowWidth + mBubbleWindowWidth;
                    }
                } else {
                    mBubbleCenterX = key.getX() + key.getWidth() / 2 - windowWidth + mBubbleWindowWidth;
                }
                break;
            }
            case 14: {
                // Centered on the key when it straddles the separation point.
                mBubbleCenterX = Math.round(mBubbleWindowWidth * 1.0f / 2.0f);
                break;
            }
            default:
                // other style
                break;
        }

        if (mBubbleTheme != null) {
            int bgMiddleResId = mBubbleTheme.getNineKeyMiddleBg();
            setBackgroundLayout(mBgCenter, mBubbleWindowWidth, mBubbleWindowHeight, bgMiddleResId);
            setLayoutParamsFrameLayout(mBubbleContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL,
                    new Rect(0, mBubbleTheme.getNineKeyContainerMarginTop(), 0, 0));
        }

        // With the key height included, getPosY works out to parent y + key y - bubble height, so
        // the bubble sits right above the key.
        mBubbleCenterY = key.getHeight() + mBubbleWindowHeight + mWindowYOffSet;
    }

    /**
     * Multi-char qwerty bubble: the middle piece is exactly as wide as the key and the side pieces
     * fill the rest of the window width.
     */
    private void layoutQwertyBubble(Key key, CharSequence keyLabel) {
        mBgLeft.setVisibility(VISIBLE);
        mBgRight.setVisibility(VISIBLE);
        int keyWidth = key.getWidth();

        int keyLength = keyLabel.length();
        if (mBubbleTheme != null) {
            mBubbleWindowHeight = mBubbleTheme.getQwertyBubbleHeight();
            mTextPadding = mBubbleTheme.getMultiCharTextPadding();
        }

        // buildBgParam also sets mBubbleWindowWidth through calcBubbleWidth, which the side widths
        // depend on.
        BgParamForBubble mBgParam = buildBgParam(keyLength, keyWidth, key);
        setLayoutParamsFrameLayout(mBubbleContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START,
                new Rect(mBgParam.mContainerX, mBgParam.mContainerY, 0, 0));
        setBackgroundLayout(mBgRight, mBgParam.mBgRightWidth, mBubbleWindowHeight, mBgParam.mBgRightResId);
        setBackgroundLayout(mBgLeft, mBgParam.mBgLeftWidth, mBubbleWindowHeight, mBgParam.mBgLeftResId);
        setBackgroundLayout(mBgCenter, keyWidth, mBubbleWindowHeight, mBgParam.mBgMiddleResId);
        // Without the key height, getPosY gives parent y + key bottom - bubble height, so this
        // bubble overlaps the key.
        mBubbleCenterY = mBubbleWindowHeight + mWindowYOffSet;
        // Left piece width plus half the key width is the middle of the middle piece, which
        // getPosX puts over the key center.
        mBubbleCenterX = mBgParam.mBgLeftWidth + keyWidth / 2;
    }

    /**
     * Slide mode hides the side pieces and uses the centered slide layout; otherwise a three-piece
     * layout like the multi-char one is built with single-char padding and height.
     */
    private void setBgForQwertySingleChar(Key key) {
        mBgLeft.setVisibility(mSlideMode ? GONE : VISIBLE);
        mBgRight.setVisibility(mSlideMode ? GONE : VISIBLE);
        if (mBubbleTheme != null) {
            mTextPadding = mBubbleTheme.getSingleCharTextPadding();
        }
        if (mSlideMode) {
            setBgForSlide(key);
        } else {
            int keyWidth = key.getWidth();
            if (mBubbleTheme != null) {
                mBubbleWindowHeight = mBubbleTheme.getSingleCharBubbleHeight();
            }
            // createSingleCharParam sets mBubbleWindowWidth as a side effect, so it must run
            // before the backgrounds are sized.
            BgParamForBubble mBgParam = createSingleCharParam(keyWidth);
            setLayoutParamsFrameLayout(mBubbleContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START,
                    new Rect(mBgParam.mContainerX, mBgParam.mContainerY, 0, 0));
            setBackgroundLayout(mBgRight, mBgParam.mBgRightWidth, mBubbleWindowHeight, mBgParam.mBgRightResId);
            setBackgroundLayout(mBgLeft, mBgParam.mBgLeftWidth, mBubbleWindowHeight, mBgParam.mBgLeftResId);
            setBackgroundLayout(mBgCenter, keyWidth, mBubbleWindowHeight, mBgParam.mBgMiddleResId);
            mBubbleCenterX = mBgParam.mBgLeftWidth + key.getWidth() / 2;
            mBubbleCenterY = mBubbleWindowHeight + mWindowYOffSet;
        }
    }

    /**
     * Slide bubbles have a fixed width and height from the theme and are shifted by half a key
     * width near either screen edge.
     */
    private void setBgForSlide(Key key) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mBgAll.getLayoutParams();
        params.gravity = Gravity.CENTER;
        mBgAll.setLayoutParams(params);
        final BubbleTheme theme = mBubbleTheme;
        if (theme == null) {
            Logger.info(TAG, "setBgForSlide mBubbleTheme is null.");
            return;
        }
        // Without a theme this method returns before sizing, leaving the previous sizes and center
        // in place.
        mBubbleWindowWidth = theme.getSlideBubbleWidth();
        mBubbleWindowHeight = mBubbleTheme.getSlideBubbleHeight();
        mBottomPadding = mBubbleTheme.getSlideBottomPadding();

        int bgMiddleResId = mBubbleTheme.getSlideMiddleBg();
        setBackgroundLayout(mBgCenter, mBubbleWindowWidth, mBubbleWindowHeight, bgMiddleResId);
        setLayoutParamsFrameLayout(mBubbleContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL,
                new Rect(0, mBubbleTheme.getContainerMarginTop(), 0, 0));

        int keyRight = key.getX() + key.getWidth();
        // Space from the key's left edge to the screen's right edge plus the key gap.
        int keyShift = ChocolateApp.getInstance().getScreenWidth() - key.getX() + key.getGap();
        // Bubble wider than the key's right edge: getPosX gives key right - width / 2. Example:
        // width 200, key x 0 and width 100 give center X 50 and a left edge at 0.
        if (mBubbleWindowWidth > keyRight) {
            mBubbleCenterX = Math.round(mBubbleWindowWidth * 1.0f / 2.0f) - key.getWidth() / 2;
        } else if ((keyShift < mBubbleWindowWidth)) {
            mBubbleCenterX = Math.round(mBubbleWindowWidth * 1.0f / 2.0f) + key.getWidth() / 2;
        } else {
            mBubbleCenterX = Math.round(mBubbleWindowWidth * 1.0f / 2.0f);
        }
        // Bottom padding lowers the bubble compared with the nine-key formula.
        mBubbleCenterY = key.getHeight() + mBubbleWindowHeight + mWindowYOffSet - mBottomPadding;
    }

    /**
     * Obtain bubble window's height.
     *
     * @return bubble window height
     */
    public int getBubbleWindowHeight() {
        return mBubbleWindowHeight;
    }

    /**
     * Obtain bubble window's width.
     *
     * @return bubble window width
     */
    public int getBubbleWindowWidth() {
        return mBubbleWindowWidth;
    }

    /**
     * Get input text contain rectangle in global.
     *
     * @return rectangle used of the input text
     */
    public Rect getGlobalTextContainerRect() {
        // Stays an empty rect when there is no container.
        Rect gTextContainerRect = new Rect();
        if (mBubbleContainer != null) {
            mBubbleContainer.getGlobalVisibleRect(gTextContainerRect);
        }
        return gTextContainerRect;
    }

    private void initBubble(Context context) {
        // Margins and text width come from the theme once here and are reused by every layout;
        // without a theme they stay 0.
        mBubbleTheme = ((LatinIME) context).getConfig().getBubbleTheme();
        if (mBubbleTheme != null) {
            mBubbleMarginNumStart = mBubbleTheme.getBubbleMarginNumStart();
            mBubbleMarginStart = mBubbleTheme.getBubbleMarginStart();
            mBubbleMarginEnd = mBubbleTheme.getBubbleMarginEnd();
            mBubbleTextWidth = mBubbleTheme.getBubbleTextWidth();
        }
        // Typeface index 0 is applied to every text view in applyTextStyle.
        gBubbleTypeface = ChocolateApp.getInstance().getTypefaceManager().getTypeface(0);
        loadThemeValues(context);
        initViews(context);
    }

    /**
     * Judge whether bit 0x2 is set in the key's flags.
     *
     * @param key current key
     * @return return true if the flag is set, otherwise return false
     */
    public static boolean isFlagTwoSet(Key key) {
        // A null key counts as not flagged.
        return key != null && (key.getFlags() & 2) != 0;
    }

    /**
     * Two-char labels always count as edge keys. Otherwise the key is at the right edge when the
     * space to the screen's right is smaller than the start margin plus padding, plus the key
     * width for longer labels; as a side effect mTextPadding is reset. Example: screen 1080, key x
     * 980 width 90 leaves 10, below a margin 20 plus padding 10.
     */
    private boolean isRightEdgeKeyStyle(Key touchKey, CharSequence label) {
        if (touchKey != null && label != null) {
            if (label.length() == 2) {
                return true;
            }
            int rightDiff = ChocolateApp.getInstance().getScreenWidth() - touchKey.getX() - touchKey.getWidth();
            BubbleTheme theme = mBubbleTheme;
            if ( theme == null) {
                Logger.info(TAG, "isUseQwertyRightEdgeKeyStyle mBubbleTheme is null.");
                return false;
            }
            int bubbleEdge;
            if (label.length() <= 1) {
                mTextPadding = mBubbleTheme.getSingleCharTextPadding();
                bubbleEdge = mBubbleMarginStart + mTextPadding;
            } else {
                mTextPadding = mBubbleTheme.getMultiCharTextPadding();
                bubbleEdge = mBubbleMarginStart + mTextPadding + touchKey.getWidth();
            }
            return rightDiff < bubbleEdge;
        }
        return false;
    }

    /**
     * Mirror of the right-edge test using the key's distance from the screen's left side; it also
     * resets mTextPadding.
     */
    private boolean isLeftEdgeKeyStyle(Key key, CharSequence label) {
        if (key != null && label != null) {
            if (label.length() == 2) {
                return true;
            }
            int bubbleKeySize;
            if (label.length() <= 1) {
                mTextPadding = mBubbleTheme.getSingleCharTextPadding();
                bubbleKeySize = mBubbleMarginStart + mTextPadding;
            } else {
                mTextPadding = mBubbleTheme.getMultiCharTextPadding();
                bubbleKeySize = mBubbleMarginStart + mTextPadding + key.getWidth();
            }
            return key.getX() < bubbleKeySize;
        }
        return false;
    }

    /**
     * Any style outside both qwerty sets falls through to the nine-key layout.
     */
    private void layoutBubble(Key key, CharSequence keyLabel) {
        if (isQwertySingleCharStyle()) {
            setBgForQwertySingleChar(key);
        } else if (isQwertyBubbleStyle()) {
            layoutQwertyBubble(key, keyLabel);
        } else {
            layoutNineKeyBubble(key, keyLabel);
        }
    }

    /**
     * Qwerty keys in the left half get 1 or 12 for single characters and 4 or 13 otherwise;
     * right-half keys get 2 or 12 and 5 or 13. A two-char label takes the multi-char branch, where
     * the edge test is always true, giving 4 or 5.
     */
    private int chooseBubbleStyle(Key touchedKey, CharSequence label) {
        int bubbleStyle;
        if (mNineKeyMode) {
            bubbleStyle = getNineKeyBubbleStyle(touchedKey);
        } else {
            // Compares the key's left edge with half the screen width.
            if (isKeyOnLeftHalf(touchedKey)) {
                if (isSingleChar(label)) {
                    if (isLeftEdgeKeyStyle(touchedKey, label)) {
                        bubbleStyle = 1;
                    } else {
                        bubbleStyle = 12;
                    }
                } else {
                    if (isLeftEdgeKeyStyle(touchedKey, label)) {
                        bubbleStyle = 4;
                    } else {
                        bubbleStyle = 13;
                    }
                }
            } else {
                if (isSingleChar(label)) {
                    if (isRightEdgeKeyStyle(touchedKey, label)) {
                        bubbleStyle = 2;
                    } else {
                        bubbleStyle = 12;
                    }
                } else {
                    if (isRightEdgeKeyStyle(touchedKey, label)) {
                        bubbleStyle = 5;
                    } else {
                        bubbleStyle = 13;
                    }
                }
            }
        }
        return bubbleStyle;
    }

    /**
     * Right-edge multi-char layout: the right piece is the start margin and the left piece takes
     * the rest; the text container starts after the end margin and padding.
     */
    private void fillRightEdgeParam(int keyLength, int keyWidth,
                                    BgParamForBubble param) {
        calcBubbleWidth(keyLength, mBubbleMarginEnd, mBubbleMarginStart);
        if (mBubbleTheme != null) {
            param.mBgLeftResId = mBubbleTheme.getMultiRightEdgeLeftBg();
            param.mBgRightResId = mBubbleTheme.getMultiRightEdgeRightBg();
            param.mBgMiddleResId = mBubbleTheme.getMultiRightEdgeMiddleBg();
        }
        param.mBgRightWidth = mBubbleMarginStart;
        // Subtracting the other two pieces keeps the three widths summing to the window width.
        param.mBgLeftWidth = mBubbleWindowWidth - param.mBgRightWidth - keyWidth;
        param.mContainerX = mBubbleMarginEnd + mTextPadding;
    }

    private boolean isKeyOnLeftHalf(Key touchedKey) {
        // Holds the full screen width; halved in the comparison.
        int halfWidth = ChocolateApp.getInstance().getScreenWidth();
        return (touchedKey.getX() < halfWidth / 2);
    }

    /**
     * The text container X centers the fixed text width over the key plus padding. Example for
     * style 2: end 10, key 90, padding 20, start 30 give width 150, right 30, left 30; with text
     * width 60 the container X is 10 + 25 = 35.
     */
    private BgParamForBubble createSingleCharParam(int keyWidth) {
        BgParamForBubble param = new BgParamForBubble();
        if (mBubbleTheme != null) {
            param.mContainerY = mBubbleTheme.getContainerMarginTop();
        }
        switch (mBubbleStyle) {
            case 2: {
                mBubbleWindowWidth = mBubbleMarginEnd + keyWidth + mTextPadding + mBubbleMarginStart;
                if (mBubbleTheme != null) {
                    param.mBgRightResId = mBubbleTheme.getSingleRightEdgeRightBg();
                    param.mBgLeftResId = mBubbleTheme.getSingleRightEdgeLeftBg();
                    param.mBgMiddleResId = mBubbleTheme.getSingleRightEdgeMiddleBg();
                }
                param.mBgRightWidth = mBubbleMarginStart;
                param.mBgLeftWidth = mBubbleWindowWidth - param.mBgRightWidth - keyWidth;
                param.mContainerX = mBubbleMarginEnd + (mTextPadding + keyWidth - mBubbleTextWidth) / 2;
                break;
            }
            case 1: {
                mBubbleWindowWidth = mBubbleMarginEnd + keyWidth + mTextPadding + mBubbleMarginStart;
                if (mBubbleTheme != null) {
                    param.mBgRightResId = mBubbleTheme.getSingleLeftEdgeRightBg();
                    param.mBgLeftResId = mBubbleTheme.getSingleLeftEdgeLeftBg();
                    param.mBgMiddleResId = mBubbleTheme.getSingleLeftEdgeMiddleBg();
                }
                param.mBgLeftWidth = mBubbleMarginStart;
                param.mBgRightWidth = mBubbleWindowWidth - param.mBgLeftWidth - keyWidth;
                param.mContainerX = mBubbleMarginStart + (mTextPadding + keyWidth - mBubbleTextWidth) / 2;
                break;
            }
            case 10:
            case 11:
            case 12: {
                // Centered style: key plus padding and end margin on each side. Example: key 90,
                // padding 10, end 10 give 130, side pieces 20 each and, with text width 60,
                // container X 35.
                mBubbleWindowWidth =
                        keyWidth + mTextPadding * 2 + mBubbleMarginEnd * 2;
                if (mBubbleTheme != null) {
                    param.mBgRightResId = mBubbleTheme.getSingleCenterRightBg();
                    param.mBgLeftResId = mBubbleTheme.getSingleCenterLeftBg();
                    param.mBgMiddleResId = mBubbleTheme.getSingleCenterMiddleBg();
                }
                param.mBgRightWidth = (mBubbleWindowWidth - keyWidth) / 2;
                param.mBgLeftWidth = (mBubbleWindowWidth - keyWidth) / 2;
                param.mContainerX = (mBubbleWindowWidth - mBubbleTextWidth) / 2;
                break;
            }
            // Any other style leaves the window width from earlier and the resource ids at -1.
            default:
                // other style
                break;
        }
        return param;
    }

    private static boolean isSingleChar(CharSequence chars) {
        // A null label counts as a single character.
        return (chars == null) || (chars.length() <= 1);
    }

    /**
     * Judge whether bit 0x1 is set in the key's flags.
     *
     * @param key current key
     * @return return true if the flag is set, otherwise return false
     */
    public static boolean isFlagOneSet(Key key) {
        // A null key counts as not flagged.
        return key != null && (key.getFlags() & 1) != 0;
    }

    /**
     * Same set as isSingleCharStyle, checked against the current style.
     */
    private boolean isQwertySingleCharStyle() {
        final boolean isEdgeStyle = mBubbleStyle == 1
                || mBubbleStyle == 2;
        final boolean isCenterVariant = mBubbleStyle == 10
                || mBubbleStyle == 11;
        final boolean isCenter = mBubbleStyle == 12;
        return isEdgeStyle || isCenterVariant || isCenter;
    }

    /**
     * Style 5 and 4 use the edge builders; 6, 7 and 13 use the centered resources with a left
     * piece sized by calcNumberPosition so a chosen column lines up with the key.
     */
    private BgParamForBubble buildBgParam(int keyLength, int keyWidth, final Key key) {
        BgParamForBubble param = new BgParamForBubble();
        if (mBubbleTheme != null) {
            param.mContainerY = mBubbleTheme.getContainerMarginTop();
        }
        switch (mBubbleStyle) {
            case 5: {
                fillRightEdgeParam(keyLength, keyWidth, param);
                break;
            }
            case 4: {
                fillLeftEdgeParam(keyLength, keyWidth, param);
                break;
            }
            case 6:
            case 7:
            case 13: {
                calcBubbleWidth(keyLength, mBubbleMarginEnd, mBubbleMarginEnd);
                if (mBubbleTheme != null) {
                    param.mBgLeftResId = mBubbleTheme.getMultiCenterLeftBg();
                    param.mBgRightResId = mBubbleTheme.getMultiCenterRightBg();
                    param.mBgMiddleResId = mBubbleTheme.getMultiCenterMiddleBg();
                }
                // mBubbleMarginNumStart is passed as the mKeyEndMargin parameter and
                // mBubbleMarginEnd as mKeyStartMargin.
                param.mBgLeftWidth =
                        calcNumberPosition(key,mBubbleTextWidth,mBubbleMarginNumStart,mBubbleMarginEnd,mTextPadding);
                // Right piece takes whatever the left piece and key leave of the window width.
                param.mBgRightWidth = mBubbleWindowWidth - param.mBgLeftWidth - keyWidth;
                param.mContainerX = mBubbleMarginEnd + mTextPadding;
                break;
            }
            default:
                // other style
                break;
        }
        return param;
    }

    /**
     * Left-edge multi-char layout: the left piece is the start margin, the right piece takes the
     * rest, and the text container starts after the start margin and padding.
     */
    private void fillLeftEdgeParam(int keyLength, int keyWidth, BgParamForBubble param) {
        calcBubbleWidth(keyLength, mBubbleMarginStart, mBubbleMarginEnd);
        if (mBubbleTheme != null) {
            param.mBgLeftResId = mBubbleTheme.getMultiLeftEdgeLeftBg();
            param.mBgRightResId = mBubbleTheme.getMultiLeftEdgeRightBg();
            param.mBgMiddleResId = mBubbleTheme.getMultiLeftEdgeMiddleBg();
        }
        param.mBgLeftWidth = mBubbleMarginStart;
        param.mBgRightWidth = mBubbleWindowWidth - param.mBgLeftWidth - keyWidth;
        param.mContainerX = mBubbleMarginStart + mTextPadding;
    }

    /**
     * Obtain the position Y for current key.
     *
     * @param parent parent component
     * @param currentKey current key
     * @return the position Y
     */
    public int getPosY(View parent, Key currentKey) {
        // Bubble top in window coordinates: parent y + key bottom + window offset -
        // mBubbleCenterY. A null parent leaves the parent coordinates at 0; a null key returns 0.
        final int[] coordinates = new int[2];
        if (parent != null) {
            parent.getLocationInWindow(coordinates);
        }
        if (currentKey == null) {
            Logger.info(TAG, "getPosY key is null.");
            return 0;
        }
        return coordinates[1] + currentKey.getY() + currentKey.getHeight() + mWindowYOffSet - mBubbleCenterY;
    }

    /**
     * Set selected text view.
     *
     * @param index text view's index
     */
    public void setSelectedIndex(int index) {
        // Highlights the child at index and makes it both the current and the slide base index; an
        // index with no child changes nothing.
        if (mBubbleContainer == null) {
            return;
        }
        TextView newSelectedView = (TextView) mBubbleContainer.getChildAt(index);
        if (newSelectedView == null) {
            return;
        }
        setTextViewHighlight(newSelectedView, mColor, mBgDrawable);
        mSelectedIndex = index;
        mLastSelectedIndex = index;
    }

    /**
     * Multi-char qwerty styles; these always relay out in prepareBubbleView.
     */
    private boolean isQwertyBubbleStyle() {
        final boolean isEdgeStyle = mBubbleStyle == 4
                || mBubbleStyle == 5;
        final boolean isCenterVariant = mBubbleStyle == 6
                || mBubbleStyle == 7;
        final boolean isCenter = mBubbleStyle == 13;
        return isEdgeStyle || isCenterVariant || isCenter;
    }

    /**
     * Resets the count, selection and current text but not mLastSelectedIndex; when reusing a
     * single-char bubble the existing child views are kept.
     */
    private void removeBubbleViews(boolean isNineKeySameType) {
        mBubbleCharCount = 0;
        mSelectedIndex = 0;
        mCurTextView = null;
        if (isNineKeySameType) {
            Logger.info(TAG, "no need to remove all keys:");
            return;
        }
        if (mBubbleContainer != null) {
            mBubbleContainer.removeAllViews();
        }
    }

    /**
     * Set bubble text view.
     *
     * @param key touched key
     * @param keyLabel shown key label
     * @param slideMode whether slide mode or not
     * @param nineKeyMode whether nine key mode or not
     * @param listener update select view listener
     */
    public void prepareBubbleView(Key key, CharSequence keyLabel,
                                  boolean slideMode, boolean nineKeyMode, OnUpdateSelectViewListener listener) {
        // A null key leaves the previous layout, views and cache untouched.
        if (key == null) {
            Logger.debug(TAG, "prepareBubbleView key is null");
            return;
        }
        mNineKeyMode = nineKeyMode;
        mSlideMode = slideMode;
        // Reads the first key code, so the key must have at least one code.
        mIsDigitKey = key.getCodes()[0] >= '0' && key.getCodes()[0] <= '9';
        mListener = listener;
        ViewInfoCache viewInfo = new ViewInfoCache();
        viewInfo.mIsNineKeyCache = nineKeyMode;
        viewInfo.mIsSlideCache = slideMode;
        viewInfo.mIsDigitCache = mIsDigitKey;
        mBubbleStyle = chooseBubbleStyle(key, keyLabel);
        viewInfo.mStyleCache = mBubbleStyle;
        // Layout is skipped only for a qwerty single-char style whose cached style, slide,
        // nine-key and digit flags all match; the previous window size and center are then kept.
        if (nineKeyMode || isQwertyBubbleStyle() || !viewInfo.isSameViewInfo(mViewInfoCache)) {
            layoutBubble(key, keyLabel);
        }

        // The single text view is reused when neither bubble is nine-key and both use single-char
        // styles with the same slide flag.
        boolean isNineKeySameStyle = !nineKeyMode && viewInfo.isSameNineKeyStyle(mViewInfoCache);
        removeBubbleViews(isNineKeySameStyle);

        updateBubbleText(key, keyLabel, isNineKeySameStyle);
        // Stored last so the next prepare compares against this call.
        mViewInfoCache = viewInfo;
    }

    /**
     * One text view per label character, except that a multi-char label on the "。" key with qwerty
     * symbols visible gets three fixed views.
     */
    private void updateBubbleText(Key key, CharSequence keyLabel, boolean isNineKeySameStyle) {
        LatinIME latinIME = LatinIME.getInstance();
        if (latinIME == null) {
            return;
        }
        // The fixed three-view row needs the "。" label, visible qwerty symbols and a label longer
        // than one character.
        if (key.getLabel() == null || !key.getLabel().equals("。")
                || !latinIME.getSettings().isQwertyKeyboardSymbolsVisible() || isSingleChar(keyLabel)) {
            // Set before views are added because applyTextStyle reads it.
            mBubbleCharCount = keyLabel.length();
            // Only the text of child 0 changes; its style and size stay from the earlier bubble.
            if (isNineKeySameStyle) {
                TextView textView = (TextView)mBubbleContainer.getChildAt(0);
                textView.setText(String.valueOf(keyLabel.charAt(0)));
                Logger.debug(TAG, "blowUpBalloon just update,setText");
                return;
            }
            for (int i = 0; i < mBubbleCharCount; i++) {
                // The last view gets no trailing margin.
                if (i == mBubbleCharCount - 1) {
                    addBubbleTextView(String.valueOf(keyLabel.charAt(i)), true);
                } else {
                    addBubbleTextView(String.valueOf(keyLabel.charAt(i)), false);
                }
            }
        } else {
            // Count 3 gives the fixed views the multi-char text style.
            mBubbleCharCount = 3;
            addBubbleTextView("……", false);
            addBubbleTextView("。", false);
            addBubbleTextView("…", false);
        }
    }

    /**
     * A count of 1 uses the single-char size and color; any other count uses the multi-char ones.
     */
    private void applyTextStyle(TextView textView) {
        TextPaint paint = textView.getPaint();
        paint.setTypeface(gBubbleTypeface);
        if (mBubbleCharCount == 1) {
            if (mBubbleTheme != null) {
                paint.setTextSize(mBubbleTheme.getSingleCharTextSize());
            }
            textView.setTextColor(mSingleCharTextColor);
        } else {
            BubbleTheme theme = mBubbleTheme;
            if (theme != null) {
                paint.setTextSize(theme.getMultiCharTextSize());
            }
            textView.setTextColor(mTextColor);
        }
    }

    /**
     * Each view has the fixed text width and, except the last, a right margin of the theme's text
     * margin, matching the slide step width.
     */
    private void addBubbleTextView(CharSequence text, boolean isLastView) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        if (!isLastView) {
            params.setMargins(0, 0, mBubbleTheme.getTextMargin(), 0);
        }
        textView.setLayoutParams(params);
        textView.setText(text);
        textView.setWidth(mBubbleTextWidth);

        if (mBubbleTheme != null) {
            textView.setHeight(mBubbleTheme.getTextHeight());
        }
        applyTextStyle(textView);
        if (mBubbleContainer != null) {
            mBubbleContainer.addView(textView);
        }
    }

    /**
     * Obtain the position X for current key.
     *
     * @param parent parent component
     * @param currentKey current key
     * @return the position X
     */
    public int getPosX(View parent, Key currentKey) {
        // Bubble left in window coordinates: parent x + key center - mBubbleCenterX; 0 for a null
        // key.
        final int[] coordinates = new int[2];
        if (parent != null) {
            parent.getLocationInWindow(coordinates);
        }
        if (currentKey == null) {
            Logger.info(TAG, "getPosX key is null.");
            return 0;
        }
        return coordinates[0] + currentKey.getX() + currentKey.getWidth() / 2 - mBubbleCenterX;
    }

    /**
     * The view must already hold layout params from the inflated layout; only width, height and
     * background change.
     */
    private void setBackgroundLayout(View backView, int bgWidth, int bgHeight, int bgResId) {
        ViewGroup.LayoutParams params = backView.getLayoutParams();
        params.height = bgHeight;
        params.width = bgWidth;
        backView.setLayoutParams(params);
        backView.setBackgroundResource(bgResId);
    }

    /**
     * The cast requires a FrameLayout child; a null margin keeps the existing margins.
     */
    private void setLayoutParamsFrameLayout(View backView, int width, int height, int gravity, Rect margin) {
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams)backView.getLayoutParams();
        params.height = height;
        params.width = width;
        params.gravity = gravity;
        if (margin != null) {
            params.setMargins(margin.left, margin.top, margin.right, margin.bottom);
        }
        backView.setLayoutParams(params);
    }

    /**
     * Update the selected text view according to the slide distance.
     *
     * @param mTouchX current touch x
     * @param mKeyX reference x the distance is measured from
     * @param isPressed whether key is pressed or not
     */
    public void updateSelectionBySlide(int mTouchX, int mKeyX, boolean isPressed) {
        // Step width is the text width plus text margin; moving under one step from mKeyX selects
        // 0. Example: width 60, margin 20 give step 80, so a move of 170 selects index 2.
        // Unpressed, the step is 70% and the result is added to mLastSelectedIndex.
        if (mBubbleCharCount == 1) {
            return;
        }
        if (mBubbleContainer == null) {
            return;
        }
        int position;
        int mKeySize = mBubbleTextWidth + mBubbleTheme.getTextMargin();
        if (!isPressed) {
            // The compound assignment truncates back to int: 80 becomes 56.
            mKeySize *= 0.7f;
        }
        int diff = mTouchX - mKeyX;
        if (Math.abs(diff) < mKeySize) {
            position = 0;
        } else {
            // Integer division truncates toward zero, so -170 / 80 gives -2.
            position = diff / mKeySize;
        }
        if (!isPressed) {
            position += mLastSelectedIndex;
        }
        // Clamps to the first or last text view.
        if ((position < 0) || position >= mBubbleCharCount) {
            position = (position < 0) ? 0 : mBubbleCharCount - 1;
        }
        // No change means no redraw, callback or click effect.
        if(position == mSelectedIndex) {
            return;
        }
        // A missing old view stops the switch with nothing selected.
        TextView oldSelectedView = (TextView) mBubbleContainer.getChildAt(mSelectedIndex);
        if (oldSelectedView == null) {
            return;
        }
        TextView newSelectedView = (TextView) mBubbleContainer.getChildAt(position);
        switchSelectedView(oldSelectedView, newSelectedView, position);
    }

    /**
     * The old view is cleared first so the listener's last call carries the newly selected text.
     */
    private void switchSelectedView(TextView oldSelectedView, TextView newSelectedView,
                                    int position) {
        setTextViewHighlight(oldSelectedView, mTextColor, null);
        setTextViewHighlight(newSelectedView, mColor, mBgDrawable);
        mSelectedIndex = position;
        // Played only when the selection actually moves.
        KeyClickEffectUtil.playKeyClickEffect();
    }

    /**
     * A null background makes the view transparent; the listener hears every call, including the
     * one that clears the old selection.
     */
    private void setTextViewHighlight(TextView textView, int textColor, Drawable bgDrawable) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(textColor);
        if (bgDrawable != null) {
            textView.setBackground(bgDrawable);
        } else {
            textView.setBackgroundColor(Color.TRANSPARENT);
        }
        mCurTextView = textView.getText();
        if (mListener != null) {
            mListener.onSelectedTextChanged(mCurTextView);
        }
    }

    /**
     * Width = numStart * (n - 1) + text width * n + 2 * padding + start + end. Example: n 3,
     * numStart 8, text 60, padding 10, margins 20 and 20 give 16 + 180 + 20 + 40 = 256.
     */
    private void calcBubbleWidth(int keyLength, int start, int end) {
        mBubbleWindowWidth = mBubbleMarginNumStart * (keyLength - 1) + (mBubbleTextWidth * keyLength)
                + (mTextPadding * 2) + start + end;
    }

    /**
     * Returns the left piece width that puts the column named by the tag's last digit over the
     * key: start + padding + (text width + end margin) * index - (key width - text width) / 2.
     * Example: 10, 10, 60, 8, index 2, key 100 give 20 + 136 - 20 = 136.
     */
    private int calcNumberPosition(final Key key, int mTextWidth, int mKeyEndMargin, int mKeyStartMargin,
                                   int mTextPadding) {
        int result = mKeyStartMargin + mTextPadding;
        // No key or no hint label falls back to start margin plus padding.
        if (key == null || key.getHintLabel() == null) {
            return result;
        }
        CharSequence keyText = key.getKeyTag();

        int index = MIN_ARGUMENT;
        // A null or one-character tag keeps index 0.
        if (keyText != null && keyText.length() != 1) {
            try {
                index = Integer.parseInt(String.valueOf(keyText.charAt(keyText.length() - 1)));
            } catch (NumberFormatException e) {
                index = NUMBER_FORMAT_EXCEPTION;
            }
        }
        result = (mKeyStartMargin + mTextPadding)
                + ((mTextWidth + mKeyEndMargin) * index) - ((key.getWidth() - mTextWidth) / 2);
        // The exception state processing
        if (result < 0) {
            // A negative width is replaced by the start margin alone.
            result = mKeyStartMargin;
        }
        return result;
    }

    /**
     * Static so ViewInfoCache can test cached styles without an outer instance.
     */
    private static boolean isSingleCharStyle(int bubbleStyle) {
        return bubbleStyle == 1
                || bubbleStyle == 2
                || bubbleStyle == 10
                || bubbleStyle == 11
                || bubbleStyle == 12;
    }
}
