package com.huawei.inputmethod.intelligent.util;

import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditView Util.
 */
public class EditViewUtil {
    /**
     * Person name variations and name hints are grouped as identity input.
     */
    private static final Pattern nameHintPattern = Pattern.compile("姓名|与(乘机|乘客)?证件一致");

    private static final List<Integer> nameVariations = Arrays.asList(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

    private static final Pattern phoneAccountPattern = Pattern
            .compile("用户名|账(?:号|户)|手机号码?|电话(?:号码)?|用于接收(?:短信|通知)");

    private static final Pattern emailHintPattern = Pattern.compile("邮(?:箱|件)");

    private static final List<Integer> emailVariations = Arrays
            .asList(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);

    private static final Pattern addressHintPattern = Pattern.compile("详细地址|地址信息");

    private static final List<Integer> addressVariations = Arrays.asList(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);

    /**
     * Matches hints mentioning a web address unless they also mention search.
     */
    private static final Pattern urlHintPattern = Pattern.compile("^(?=.*?网址)(?!.*?搜索).*?$");

    private static final List<Integer> urlVariations = Arrays.asList(InputType.TYPE_TEXT_VARIATION_URI);

    private static final Pattern passwordHintPattern = Pattern.compile("密码");

    private static final Pattern accountKeywordPattern =
        Pattern.compile("QQ|邮箱|用户名|账号|Email|微信|手机|会员|邮件|email|eMail|EMAIL");

    private static final Pattern verificationPattern = Pattern.compile("验证|校验|动态");

    private EditViewUtil() {
    }

    /**
     * Determine whether the current action icon is valid by default.
     *
     * @param info         Editor information of a text view.
     * @return boolean. True if the action is valid.
     */
    public static boolean isActionEnabled(EditorInfo info) {
        if (info == null) {
            return false;
        }
        final int actionId = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        // The no enter action flag disables the action even when an action id is set.
        boolean noEnterAction = (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0;
        return !noEnterAction && actionId != EditorInfo.IME_ACTION_NONE;
    }

    /**
     * Check whether the Edit field is account edit text.
     *
     * @param info editor info
     * @return boolean true if its content is account edit text.
     */
    public static boolean isAccountInput(EditorInfo info) {
        if (info == null) {
            return false;
        }

        return matchesHintText(info, accountKeywordPattern);
    }

    public static boolean isExpressAddressField(EditorInfo info) {
        return matchesVariationOrHint(info, addressVariations, addressHintPattern);
    }

    public static boolean isEmailField(EditorInfo info) {
        return matchesVariationOrHint(info, emailVariations, emailHintPattern);
    }

    /**
     * Hint text matched to special pattern such as verification input.
     *
     * @param info editor info
     * @return boolean true if hint text matched.
     */
    public static boolean hasSpecialHint(EditorInfo info) {
        // Throws on a null info, unlike the other checks.
        return !TextUtils.isEmpty(info.hintText) &&
                StatisUtil.isVerificationText(info.hintText.toString());
    }

    // Edit views with these features are not supported.
    public static boolean isExcludedEditor(EditorInfo info) {
        if (isSearchAction(info) || isFullNameField(info) || isExpressAddressField(info)) {
            Logger.logDebug("EditViewUtil", "unsupported edit view,case 1, ignore.");
            return true;
        }

        if (isUriField(info) || isEmailField(info) || isVisiblePasswordInput(info)) {
            Logger.logDebug("EditViewUtil", "unsupported edit view,case 2, ignore.");
            return true;
        }
        return false;
    }

    /**
     * Whether is numeric input.
     *
     * @param info editor info
     * @return boolean true if the content is numeric input type.
     */
    public static boolean isNumericInput(EditorInfo info) {
        if (info == null) {
            return false;
        }

        final int clz = info.inputType & InputType.TYPE_MASK_CLASS;
        return (clz == InputType.TYPE_CLASS_NUMBER)
                || (clz == InputType.TYPE_CLASS_PHONE)
                || (clz == InputType.TYPE_CLASS_DATETIME);
    }

    /**
     * Verify whether the EditView is password edit text.
     *
     * @param info editor info
     * @return boolean true if its content is password edit text.
     */
    public static boolean isPasswordInput(EditorInfo info) {
        if (info == null) {
            return false;
        }

        final int inputTypeVar = info.inputType & InputType.TYPE_MASK_VARIATION;
        final int clz = info.inputType & InputType.TYPE_MASK_CLASS;
        switch (clz) {
            case InputType.TYPE_CLASS_TEXT:
                // The web edit text variation is not counted as a password, as in
                // isVisiblePasswordInput.
                if (inputTypeVar == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || inputTypeVar == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || inputTypeVar == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                    return true;
                }
                break;
            case InputType.TYPE_CLASS_NUMBER:
                if (inputTypeVar == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                    return true;
                }
                break;
            default:
                break;
        }

        // Check hint text for some information.
        return matchesHintText(info, passwordHintPattern);
    }

    public static boolean isFullNameField(EditorInfo info) {
        return matchesVariationOrHint(info, nameVariations, nameHintPattern);
    }

    public static boolean isPhoneField(EditorInfo info) {
        if (info == null) {
            return false;
        }

        // A verification hint wins over a phone class, so code fields are not treated as phone
        // numbers.
        if (hasSpecialHint(info)) {
            return false;
        }

        final int clz = info.inputType & InputType.TYPE_MASK_CLASS;
        if (clz == InputType.TYPE_CLASS_PHONE) {
            return true;
        }
        return matchesHintText(info, phoneAccountPattern);
    }

    /**
     * See if the search action button is supported.
     *
     * @param info editor info
     * @return boolean true if the search action button is supported.
     */
    public static boolean isSearchAction(EditorInfo info) {
        if (info == null) {
            return false;
        }

        // Including the no enter action flag in the mask means a search action with that flag set
        // does not match.
        final int actionId = info.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        return actionId == EditorInfo.IME_ACTION_SEARCH;
    }

    /**
     * Check whether the EditView is password edit text.
     *
     * @param info editor info
     * @return boolean true if its content is password edit text.
     */
    public static boolean isVisiblePasswordInput(EditorInfo info) {
        if (info == null) {
            return false;
        }

        final int inputTypeVar = info.inputType & InputType.TYPE_MASK_VARIATION;
        final int clz = info.inputType & InputType.TYPE_MASK_CLASS;
        switch (clz) {
            case InputType.TYPE_CLASS_TEXT:
                if (inputTypeVar == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || inputTypeVar == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || inputTypeVar == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                    return true;
                }
                break;

            case InputType.TYPE_CLASS_NUMBER:
                if (inputTypeVar == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                    return true;
                }
                break;

            default:
                // Any class other than text or number returns false, so this ignores hint text
                // entirely.
                return false;
        }

        return false;
    }

    public static boolean isUriField(EditorInfo info) {
        return matchesVariationOrHint(info, urlVariations, urlHintPattern);
    }

    public static boolean isVerificationInput(EditorInfo info) {
        if (info == null) {
            return false;
        }

        return matchesHintText(info, verificationPattern);
    }

    /**
     * Whether the pattern matches to the hint text of edit view.
     *
     * @param info editor info
     * @param p pattern to match
     * @return boolean true if matched.
     */
    public static boolean matchesHintText(EditorInfo info, Pattern p) {
        if (info == null) {
            return false;
        }

        final CharSequence hint = info.hintText;
        if (TextUtils.isEmpty(hint)) {
            Logger.logInfo("EditViewUtil", "editorInfo hint text is empty.");
            return false;
        }

        if (p == null) {
            return false;
        }

        // find matches anywhere in the hint, not the whole hint.
        final Matcher m = p.matcher(hint);
        return m.find();
    }

    /**
     * Whether the edit view is special.
     *
     * @param info editor info
     * @param variations specific list of variation
     * @param hintPattern hint pattern
     * @return boolean true if matches variation or hint text.
     */
    private static boolean matchesVariationOrHint(EditorInfo info, List<Integer> variations, Pattern hintPattern) {
        if (info == null) {
            return false;
        }

        return isSpecifiedVariation(info, variations) || matchesHintText(info, hintPattern);
    }

    private static boolean isSpecifiedVariation(EditorInfo info, List<Integer> variations) {
        final int inputTypeVar = info.inputType & InputType.TYPE_MASK_VARIATION;
        final int clz = info.inputType & InputType.TYPE_MASK_CLASS;
        // Only text class fields can match a variation; number and phone fields fall through to
        // the hint check.
        switch (clz) {
            case InputType.TYPE_CLASS_TEXT:
                if (variations.contains(inputTypeVar)) {
                    Logger.logDebug("EditViewUtil", "isSpecifiedTextVariation : " + inputTypeVar);
                    return true;
                }
                break;

            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_PHONE:
            default:
                return false;
        }
        return false;
    }

    public static boolean isSearchImeOption(int imeOptions) {
        final int actionId = imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        return actionId == EditorInfo.IME_ACTION_SEARCH;
    }

    public static boolean isSensitiveEditor(EditorInfo info) {
        return isPasswordInput(info) || isVerificationInput(info);
    }

    public static boolean isEmailSuffixDisabled(EditorInfo info) {
        return isPasswordInput(info) || isUriField(info) || isSearchAction(info);
    }

    public static boolean isPasswordEditor(EditorInfo info) {
        return isPasswordInput(info);
    }

    public static boolean isSearchEditor(EditorInfo info) {
        return isSearchAction(info);
    }

    public static boolean isSearchField(EditorInfo info) {
        return isSearchAction(info);
    }
}
