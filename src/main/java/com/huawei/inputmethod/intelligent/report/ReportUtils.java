/*
 * Static translators from raw input state to the numbers and names used in reports. toKeyboardType
 * maps a keyboard state code to types 1 to 11. For unknown codes it asks the active keyboard
 * switcher for a fallback. toKeyEventId maps many of the same codes into the 301 to 310 range. The
 * key-code helpers turn codes into digit strings or key names, and the validity checks and
 * applyMode build on toKeyboardType's result.
 */
package com.huawei.inputmethod.intelligent.report;

import com.huawei.inputmethod.intelligent.KeyboardSwitcher;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.Arrays;
import java.util.List;

public class ReportUtils {

    private ReportUtils() {
    }

    /**
     * get mapping value of keyboard type
     */
    public static int toKeyboardType(int keyboardState) {
        int keyboardType;
        // Several state codes share a type; for example, both 285282560 and 822153472 give 1. Any
        // unlisted code gives -1 and a warning before the fallback runs.
        switch (keyboardState) {
            case 285282560:
            case 822153472:
                keyboardType = 1;
                break;
            case 553718016:
                keyboardType = 2;
                break;
            case 553718048:
            case 553718080:
                keyboardType = 3;
                break;
            case 553718064:
                keyboardType = 4;
                break;
            case 301993984:
            case 838864896:
                keyboardType = 5;
                break;
            case 318771200:
            case 855642112:
                keyboardType = 6;
                break;
            case 335548416:
                keyboardType = 7;
                break;
            case 1052672:
            case 14684160:
                keyboardType = 8;
                break;
            case 553718032:
                keyboardType = 9;
                break;
            case 7340032:
            case 12582912:
            case 13631488:
                keyboardType = 10;
                break;
            case 1157697792:
                keyboardType = 11;
                break;
            default:
                keyboardType = -1;
                Logger.warn("ReportUtils", "Error,no such keyboardtype." + "(orign:" + keyboardState + ")");
                break;
        }

        // Known types pass through unchanged; only -1 goes to the fallback.
        return resolveKeyboardType(keyboardType);
    }

    /**
     * get mapping value of key event id
     */
    public static int toKeyEventId(int keyCode) {
        int keyEventId;

        // Shares most codes with toKeyboardType but yields ids 301 to 310, with no 305. Code
        // 335548416 maps to -1 without a warning, while unlisted codes map to -1 with one.
        switch (keyCode) {
            case 285282560:
            case 822153472:
                keyEventId = 301;
                break;
            case 301993984:
            case 838864896:
                keyEventId = 302;
                break;
            case 553718016:
                keyEventId = 303;
                break;
            case 318771200:
            case 855642112:
                keyEventId = 304;
                break;
            case 7340032:
            case 12582912:
            case 13631488:
                keyEventId = 306;
                break;
            case 1052672:
            case 11538432:
            case 14684160:
                keyEventId = 307;
                break;
            case 553718032:
                keyEventId = 308;
                break;
            case 553718064:
                keyEventId = 309;
                break;
            case 553718048:
            case 553718080:
                keyEventId = 310;
                break;
            case 335548416:
                keyEventId = -1;
                break;
            default:
                keyEventId = -1;
                Logger.warn("ReportUtils", "Error,no such keyEventId." + "(orign:" + keyCode + ")");
                break;
        }

        return keyEventId;
    }

    public static String codeToDigit(int keyCode) {

        int digit = -1;
        // The two checks cover disjoint inputs: -108 gives 1, and 49 to 57 give 1 to 9, so 52
        // gives 4.
        if (keyCode == -108) {
            digit = 1;
        }
        if (keyCode >= 49 && keyCode <= 57) {
            digit = 1 + keyCode - 49;
        }
        // Any other code returns null rather than a string.
        return digit == -1 ? null : String.valueOf(digit);
    }

    public static String codeToKeyName(int keyCode) {

        String keyName;
        switch (keyCode) {
            case -302:
                keyName = "symbol";
                break;
            case -125:
                keyName = "reset";
                break;
            case -118:
                keyName = "digit";
                break;
            case 10:
                keyName = "enter";
                break;
            case -1:
                keyName = "shift";
                break;
            case -120:
                keyName = "langauge";
                break;
            case 32:
                keyName = "space";
                break;
            case -114:
                keyName = "symbol_lock";
                break;
            case -110:
                keyName = "back";
                break;
            case -5:
                keyName = "delete";
                break;
            case -126:
                keyName = "0";
                break;
            // Unknown codes return the marker string InvalidKeyName, never null.
            default:
                keyName = "InvalidKeyName";
                break;
        }

        return keyName;
    }

    private static int resolveKeyboardType(int keyboardType) {
        if (keyboardType != -1) {
            return keyboardType;
        }

        // The fallback needs a running input method; without one, -1 is returned.
        LatinIME ime = LatinIME.getInstance();
        if (ime == null) {
            return keyboardType;
        }

        KeyboardSwitcher switcher = ime.getKeyboardSwitcher();
        // Outside recent mode, the unknown type stays -1.
        if (!switcher.isRecentMode()) {
            return keyboardType;
        }

        // Checks run in this order and the first match wins, so a master special input reports 5
        // even if later checks would also pass. If nothing matches, -1 is left.
        if (switcher.isMasterSpecialInput()) {
            keyboardType = 5;
        } else if (switcher.isLanguageSwitchable()) {
            keyboardType = 1;
        } else if (switcher.isSpecialInput()) {
            keyboardType = 7;
        } else if (switcher.isMasterEmailInput()) {
            keyboardType = 6;
        } else if (switcher.isMasterNumericInput()) {
            keyboardType = 2;
        }

        return keyboardType;
    }

    public static boolean isInvalidKey(String keyName, int mCurKeyboardType, int pointerCount) {
        int keyboardType = toKeyboardType(mCurKeyboardType);

        // Any pointer count other than one is never treated as invalid, so multi-touch and
        // zero-pointer events pass.
        if (pointerCount != 1) {
            return false;
        }

        // Only types 5 and 6 have an invalid-key list to check against.
        boolean isInvalidKeyBoardType = (keyboardType == 6
                || keyboardType == 5);

        if (isInvalidKeyBoardType) {
            List<String> invalidKeySet = Arrays.asList(ReportConstant.InvalidKeySet.INVALID_KEYS);
            return invalidKeySet.contains(keyName);
        }

        return false;
    }

    public static boolean isValidReport(String keyName, int curKeyboardState, int pointerCount) {
        int curKeyboardType = toKeyboardType(curKeyboardState);
        // Requires a name, a type from 1 to 11 (so an unresolved -1 fails) and one to five
        // pointers.
        return (keyName != null) && (curKeyboardType >= 1
                && curKeyboardType <= 11) && (pointerCount >= 1
                && pointerCount <= 5);
    }

    /**
     * Example: keyboard type 3 gives 203 with mode_normal and 103 with mode_pure; any other mode
     * gives -1 whatever the type.
     */
    public static int applyMode(int keyboardType, int mode) {
        int extra = -1;
        if (mode == R.id.mode_normal) {
            extra = 200;
        } else if (mode == R.id.mode_pure) {
            extra = 100;
        }
        return (extra == -1) ? -1 : (keyboardType + extra);
    }
}
