/*
 * Shows a two-step first-run guide in place of the keyboard: first pick a keyboard style (pure or
 * classic), then a common keyboard (qwerty, nine keys, stroke or handwriting). show() inflates the
 * guide from a ViewStub, hides the candidate, input and emoticon roots, and uses two GuidePref
 * flags to pick which step appears. A style click stores the style, then moves to the keyboard
 * step or, if that step is already done, brings the keyboard back. A keyboard click stores the
 * layout, restores the keyboard views, removes the guide and restarts the input view with the
 * EditorInfo saved by show().
 */
package com.huawei.inputmethod.intelligent.ui.view.guide;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.GuidePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.ui.view.PressedListenerLayout;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.KeyboardSettingUtil;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.ArrayList;

/**
 * layout controller for keyboard preferences selection. ui control
 * of changing select common keyboard and select keyboard style cards.
 * 
 */
public class KeyboardPreferencesGuideController implements View.OnClickListener,
        PressedListenerLayout.ViewPressedListener {
    private static final String TAG = "KeyboardPreferencesGuideController";

    /**
     * Inflated guide root; null before the first inflation and again after releaseViews, and
     * isGuideVisible and getContainerHeight read null as no guide.
     */
    private View guideContainer;

    /**
     * After inflate() the stub is no longer attached to a parent, so show() can inflate it only
     * once.
     */
    private ViewStub guideViewStub;

    private ViewGroup parentContainer;

    /**
     * This root, the input view root and the emoticon root are hidden while the guide is up;
     * showKeyboardView brings back only the first two.
     */
    private View candidateLayoutRoot;

    private View inputViewLayoutRoot;

    private View emoticonTabHostRoot;

    private View keyboardStyleSelectLayout;

    private View commonKeyboardSelectLayout;

    private TextView styleTitle;

    private TextView commonKeyboardTitle;

    private ImageView qwertyImage;

    private ImageView nineKeysImage;

    private ImageView strokeImage;

    private ImageView handWriteImage;

    private View classicStyleCard;

    private View qwertyCard;

    private LatinIME latinIme;

    /**
     * Saved by show() so applyKeyboardMode can restart the input view with the same editor and
     * restart flag after a keyboard is chosen.
     */
    private EditorInfo editorInfo;

    private boolean restarting;

    /**
     * Holds GuidePref.isPreferredKbdSelected(), the keyboard-card flag, read once per show();
     * onStyleSelected uses it to skip the keyboard step when that choice was already made.
     */
    private boolean styleGuided;

    /**
     * keyboard preference guide controller,bind views.
     */
    public KeyboardPreferencesGuideController() {
        // bindViews dereferences the IME and its input view without a null check, so both must
        // exist when this is constructed.
        latinIme = LatinIME.getInstance();
        bindViews();
    }

    /**
     * get span string for keyboard title.
     * 
     * @param resId
     *            string id
     * @return spannable string setted different size.
     */
    private Spannable buildTitleSpannable(int resId) {
        if (latinIme == null) {
            Logger.logInfo(TAG, "getTitleTextSize mLatinIme is null.");
            return new SpannableStringBuilder("");
        }
        // The plain string gives the length for the last span, while the spans go on the styled
        // text from getText.
        String title = latinIme.getString(resId);
        Spannable spannable = new SpannableStringBuilder(latinIme.getText(resId));

        // get the correct size for guide.
        int titleSize = CommonUtils
                .getPixelOffsetForDimen(R.dimen.horiz_candidate_text_size_t1);
        Resources res = latinIme.getResources();
        int highlightSize = res.getDimensionPixelSize(R.dimen.select_kbd_title_highlight_size);

        // Fixed ranges: characters 0 to 4 and 6 to the end get the normal title size, characters 4
        // to 6 the highlight size; for a 10-character title that is 0-4, 4-6 and 6-10. The text
        // must be at least six characters long or setSpan throws.
        spannable.setSpan(new AbsoluteSizeSpan(titleSize), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(highlightSize), 4, 6,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(titleSize), 6, title.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannable;
    }

    private void bindViews() {
        parentContainer = latinIme.getInputView();
        guideViewStub = (ViewStub) parentContainer.findViewById(R.id.guide_container_stub);
        candidateLayoutRoot = parentContainer.findViewById(R.id.candidate_layout_root);
        inputViewLayoutRoot = parentContainer.findViewById(R.id.input_view_layout_root);
        emoticonTabHostRoot = parentContainer.findViewById(R.id.emoticon_tab_host_root);
    }

    /**
     * Looks up the views inside the inflated guide, wires both card groups to this controller and
     * sets the default selections; it does nothing if the stub was never inflated.
     */
    private void initGuideViews() {
        if (guideContainer == null) {
            Logger.logInfo(TAG, "initView mGuideViewContainer is null.");
            return;
        }

        View tmp = guideContainer;

        keyboardStyleSelectLayout = tmp.findViewById(R.id.keyboard_style_select_layout);
        commonKeyboardSelectLayout = tmp.findViewById(R.id.common_keyboard_select_layout);

        styleTitle = (TextView) tmp.findViewById(R.id.select_keyboard_style_title);
        commonKeyboardTitle = (TextView) tmp.findViewById(R.id.select_common_keyboard_title);

        // Only the two style cards go into this list; the capacity is just an initial size.
        ArrayList<View> cardList = new ArrayList<View>(10);
        // total card in guide view page.
        cardList.add(tmp.findViewById(R.id.select_pure_style_card));
        classicStyleCard = tmp.findViewById(R.id.select_classic_style_card);
        cardList.add(classicStyleCard);

        for (View card : cardList) {
            // The tag marks the card's group, and onPressedChanged uses it to decide which default
            // card to unselect while this card is pressed.
            card.setTag("chooseStyle");
            ((PressedListenerLayout) card).setOnPressedListener(this);
            card.setOnClickListener(this);
        }

        qwertyCard = tmp.findViewById(R.id.qwerty_card);
        // total card in guide view page.
        ArrayList<View> keyboardCards = new ArrayList<View>(10);
        keyboardCards.add(qwertyCard);
        keyboardCards.add(tmp.findViewById(R.id.nine_keys_card));
        keyboardCards.add(tmp.findViewById(R.id.stroke_card));
        keyboardCards.add(tmp.findViewById(R.id.hand_write_card));

        for (View card : keyboardCards) {
            card.setTag("chooseKeyboard");
            ((PressedListenerLayout) card).setOnPressedListener(this);
            card.setOnClickListener(this);
        }

        qwertyImage = (ImageView) tmp.findViewById(R.id.qwerty_image);
        nineKeysImage = (ImageView) tmp.findViewById(R.id.nine_keys_image);
        strokeImage = (ImageView) tmp.findViewById(R.id.stroke_image);
        handWriteImage = (ImageView) tmp.findViewById(R.id.hand_write_image);

        if (styleTitle != null) {
            styleTitle.setText(buildTitleSpannable(R.string.select_keyboard_style_title));
            commonKeyboardTitle.setText(buildTitleSpannable(R.string.select_common_keyboard_title));
        }
        // Classic style and qwerty start selected as the defaults; onPressedChanged never changes
        // these two cards' own presses.
        if (classicStyleCard != null) {
            classicStyleCard.setSelected(true);
        }
        if (qwertyCard != null) {
            qwertyCard.setSelected(true);
        }
        // The guide takes the height given by the app setting so it fills the space the keyboard
        // would use.
        setContainerHeight(ChocolateApp.getInstance().getSettingValue());
    }

    private void setContainerHeight(int height) {
        if (guideContainer != null) {
            ViewGroup.LayoutParams lp = guideContainer.getLayoutParams();
            lp.height = height;
            guideContainer.setLayoutParams(lp);
        }
    }

    private void showKeyboardView() {
        if (guideContainer != null) {
            guideContainer.setVisibility(View.GONE);
        }
        if (inputViewLayoutRoot != null) {
            inputViewLayoutRoot.setVisibility(View.VISIBLE);
        }
        if (candidateLayoutRoot != null) {
            candidateLayoutRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the guide was inflated and shown. Each false path except the locale
     * check also calls clearPreferencesGuide on the IME.
     */
    public boolean show(EditorInfo attribute, boolean restart) {
        editorInfo = attribute;
        restarting = restart;
        if (!CommonUtils.isChineseHansLocale()) {
            Logger.logInfo(TAG, "local language is not chinese");
            return false;
        }

        // Despite the names, styleGuided holds the keyboard-card flag and preferredKbdGuided holds
        // the style-card flag; both true means the whole guide is done.
        styleGuided = GuidePref.getInstance().isPreferredKbdSelected();
        boolean preferredKbdGuided = GuidePref.getInstance().isPreferredKbdStyleSelected();

        if (preferredKbdGuided && styleGuided) {
            Logger.logInfo(TAG, "preference guide has guided");
            latinIme.clearPreferencesGuide();
            return false;
        }

        // Inflate only while the stub is still attached. On a later call after releaseViews the
        // stub is gone and guideContainer is null, so the next check ends the guide.
        if (guideViewStub != null && guideViewStub.getParent() != null) {
            guideContainer = guideViewStub.inflate();
        }

        if (guideContainer == null) {
            Logger.logInfo(TAG, "initView mGuideViewContainer is null");
            latinIme.clearPreferencesGuide();
            return false;
        }

        initGuideViews();
        if (candidateLayoutRoot != null) {
            candidateLayoutRoot.setVisibility(View.GONE);
        }
        if (inputViewLayoutRoot != null) {
            inputViewLayoutRoot.setVisibility(View.GONE);
        }
        if (emoticonTabHostRoot != null) {
            emoticonTabHostRoot.setVisibility(View.GONE);
        }

        // Step choice: no style yet shows the style cards; style chosen but no keyboard shows the
        // keyboard cards, with previews that match the stored style.
        if (keyboardStyleSelectLayout != null && commonKeyboardSelectLayout != null) {
            if (!preferredKbdGuided) {
                keyboardStyleSelectLayout.setVisibility(View.VISIBLE);
                commonKeyboardSelectLayout.setVisibility(View.GONE);
            } else {
                keyboardStyleSelectLayout.setVisibility(View.GONE);
                commonKeyboardSelectLayout.setVisibility(View.VISIBLE);
                resetImages(Settings.getInstance().getKeyboardStyle());
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            Logger.logInfo(TAG, "onClick v is null.");
            return;
        }
        // Each keyboard card first turns on that layout in Settings, then passes its mode
        // constant, which is saved as both the last Chinese layout and the current layout.
        switch (v.getId()) {

            // focus on style card
            case R.id.select_pure_style_card:
                onStyleSelected(true);
                break;

            case R.id.select_classic_style_card:
                onStyleSelected(false);
                break;

            // focus on keyboard card
            case R.id.qwerty_card:
                Settings.getInstance().setPinyinQwertyAll(true);
                onKeyboardCardSelected(285282560);
                break;

            case R.id.nine_keys_card:
                Settings.getInstance().setPinyinNineKey(true);
                onKeyboardCardSelected(301993984);
                break;

            case R.id.stroke_card:
                Settings.getInstance().setChineseStroke(true);
                onKeyboardCardSelected(318771200);
                break;

            case R.id.hand_write_card:
                Settings.getInstance().setHandWrite(true);
                onKeyboardCardSelected(335548416);
                break;
            default:
                break;
        }
    }

    /**
     * Drops the guide from the input view and clears the cached views so the next show() has to
     * inflate again; the IME is told the guide is gone.
     */
    private void releaseViews() {
        if (parentContainer != null) {
            parentContainer.removeView(guideContainer);
        }
        guideContainer = null;
        keyboardStyleSelectLayout = null;
        commonKeyboardSelectLayout = null;
        styleTitle = null;
        commonKeyboardTitle = null;
        qwertyImage = null;
        nineKeysImage = null;
        strokeImage = null;
        handWriteImage = null;

        if (latinIme != null) {
            latinIme.clearPreferencesGuide();
        }
    }

    /**
     * The mode is saved as the last non-English master keyboard and as the current layout before
     * the restart, so onStartInputView builds the chosen keyboard.
     */
    private void applyKeyboardMode(int mode) {
        KeyboardStatePref.getInstance().setLastUsedNonEnglishMasterKeyboard(mode);
        KeyboardStatePref.getInstance().setKeyboardLayout(mode);

        if (latinIme != null) {
            latinIme.onStartInputView(editorInfo, restarting);
        }
    }

    /**
     * get the status of keyboard preferences guide.
     * 
     * @return true if guide is visible,otherwise false
     */
    public boolean isGuideVisible() {
        return guideContainer != null && guideContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Null image views are skipped, so this is harmless when the guide views were never bound.
     */
    private void setPreviewImages(int qwertyResId, int nineKeyResId, int strokeResId,
            int handWriteResId) {
        if (qwertyImage != null) {
            qwertyImage.setImageResource(qwertyResId);
        }
        if (nineKeysImage != null) {
            nineKeysImage.setImageResource(nineKeyResId);
        }
        if (strokeImage != null) {
            strokeImage.setImageResource(strokeResId);
        }
        if (handWriteImage != null) {
            handWriteImage.setImageResource(handWriteResId);
        }
    }

    private void onStyleSelected(boolean pureStyle) {
        // 1 means pure and 2 means classic; resetImages and Settings.getKeyboardStyle() use the
        // same values.
        int keyboardStyle = pureStyle ? 1 : 2;

        Settings.getInstance().setKeyboardStyle(keyboardStyle);
        ChocolateApp.getInstance().setCandidateMode(keyboardStyle);

        GuidePref.getInstance().setKeyboardStyle(keyboardStyle);
        GuidePref.getInstance().setPreferredKbdStyleSelected(true);

        // When the keyboard was not yet chosen, go on to the keyboard cards with previews for the
        // new style; otherwise the guide is finished and the keyboard views come back.
        if (!styleGuided) {
            if (commonKeyboardSelectLayout != null) {
                commonKeyboardSelectLayout.setVisibility(View.VISIBLE);
                keyboardStyleSelectLayout.setVisibility(View.GONE);
            }
            resetImages(keyboardStyle);
        } else {
            showKeyboardView();
        }
    }

    /**
     * Chooses preview drawables from style and orientation. An orientation that is neither
     * landscape nor portrait leaves the images unchanged, and landscape nine-key and stroke
     * previews are the same for both styles.
     */
    private void resetImages(int keyboardStyle) {
        if (latinIme == null) {
            Logger.logInfo(TAG, "resetImages mLatinIme is null.");
            return;
        }
        int orientationMode = latinIme.getResources().getConfiguration().orientation;
        if (keyboardStyle == 2) {
            if (orientationMode == Configuration.ORIENTATION_LANDSCAPE) {
                setPreviewImages(R.drawable.keyboard_qwerty_land,
                        R.drawable.keyboard_nine_keys_land, R.drawable.keyboard_stroke_land,
                        R.drawable.keyboard_hand_write_land);
            } else if (orientationMode == Configuration.ORIENTATION_PORTRAIT) {
                setPreviewImages(R.drawable.keyboard_qwerty, R.drawable.keyboard_nine_keys,
                        R.drawable.keyboard_stroke, R.drawable.keyboard_hand_write);
            }
        } else {
            // pure style
            if (orientationMode == Configuration.ORIENTATION_LANDSCAPE) {
                setPreviewImages(R.drawable.keyboard_qwerty_pure_land,
                        R.drawable.keyboard_nine_keys_land, R.drawable.keyboard_stroke_land,
                        R.drawable.keyboard_hand_write_pure_land);
            } else if (orientationMode == Configuration.ORIENTATION_PORTRAIT) {
                setPreviewImages(R.drawable.keyboard_qwerty_pure, R.drawable.keyboard_nine_keys_pure,
                        R.drawable.keyboard_stroke_pure, R.drawable.keyboard_hand_write_pure);
            }
        }
    }

    /**
     * Sets the done flags and the default settings first, then restores the keyboard views and
     * removes the guide, and restarts the input view last so it builds the chosen layout.
     */
    private void onKeyboardCardSelected(int keyboardMode) {
        GuidePref.getInstance().setPreferredKbdSelected(true);
        GuidePref.getInstance().setLastUseChinaLayout(keyboardMode);

        KeyboardSettingUtil.initDefaultSettings();

        showKeyboardView();
        releaseViews();
        applyKeyboardMode(keyboardMode);
    }

    /**
     * Returns 0 when no guide is inflated, including after a keyboard card was chosen.
     */
    public int getContainerHeight() {
        if (guideContainer != null) {
            return guideContainer.getHeight();
        } else {
            return 0;
        }
    }

    @Override
    public void onPressedChanged(View v, boolean pressed) {
        if (v == null) {
            Logger.logInfo(TAG, "onPressed v is null.");
            return;
        }
        // Presses on the default cards are ignored so they stay selected. For another card the
        // group default is unselected while pressed and selected again on release: pressing the
        // nine-keys card sets qwertyCard unselected, and releasing it selects qwertyCard again.
        if (v.getId() == qwertyCard.getId() || v.getId() == classicStyleCard.getId()) {
            Logger.logInfo(TAG, "press on default card return ");
            return;
        }

        if ("chooseStyle".equals(v.getTag())) {
            classicStyleCard.setSelected(!pressed);
        } else if ("chooseKeyboard".equals(v.getTag())) {
            qwertyCard.setSelected(!pressed);
        }
    }

}
