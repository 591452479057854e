/*
 * Tracks one global typing state as a static int that onCharTyped advances. Each step looks at the
 * current state, whether the character is a space and whether it came from a hardware key. Most
 * branches first assign a default state, and a helper then overrides it when the flags call for
 * it. reset sets UNKNOWN, while markEntryStarted and markEntryActive set STARTED. onTextChanged
 * always leaves PUNCTUATION_AFTER_WORD.
 */
package com.huawei.inputmethod.intelligent.ime;

public final class TextEntryState {
    private static final int UNKNOWN = 0;
    private static final int STARTED = 1;
    private static final int IN_WORD = 2;
    private static final int IN_WHITESPACE = 3;
    private static final int PUNCTUATION_AFTER_WORD = 4;
    private static final int PUNCTUATION_AFTER_ACCEPTED = 5;
    private static final int UNDO_COMMIT = 6;
    private static final int PICKED_SUGGESTION = 7;
    private static final int ACCEPTED_DEFAULT = 8;
    private static final int SPACE_AFTER_PICKED = 9;

    /**
     * Shared by all callers without synchronization; it starts at UNKNOWN because an int field
     * defaults to 0.
     */
    private static int state;

    private TextEntryState() {
    }

    public static void reset() {
        state = UNKNOWN;
    }

    public static void markEntryStarted() {
        state = STARTED;
    }

    private static void setStateIfNeither(boolean condition1, boolean condition2) {
        if ((!condition1) && (!condition2)) {
            state = IN_WORD;
        }
    }

    private static void markCommitted() {
        state = PUNCTUATION_AFTER_WORD;
    }

    private static void setStateIfEither(boolean condition1, boolean condition2) {
        if ((condition1) || (condition2)) {
            state = IN_WHITESPACE;
        }
    }

    public static void onTextChanged(CharSequence oldList, CharSequence newList) {
        // A null oldList throws here. Whether or not the two texts are equal, the state ends as
        // PUNCTUATION_AFTER_WORD.
        if (oldList.equals(newList)) {
            markCommitted();
        }

        state = PUNCTUATION_AFTER_WORD;
    }

    private static void setStateFromFlags8(boolean condition1, boolean condition2) {
        if (condition1) {
            state = ACCEPTED_DEFAULT;
        } else if (condition2) {
            state = UNDO_COMMIT;
        }
    }

    public static void markEntryActive() {
        state = STARTED;
    }

    private static void setStateFromFlags7(boolean condition1, boolean condition2) {
        if (condition1) {
            state = PICKED_SUGGESTION;
        } else if (condition2) {
            state = UNDO_COMMIT;
        }
    }

    private static void setStateIfEitherOne(boolean condition1, boolean condition2) {
        if ((condition1) || (condition2)) {
            state = STARTED;
        }
    }

    public static void onCharTyped(char ch, boolean isHardKey) {
        // Only the space character counts as a separator; tabs, newlines and punctuation do not.
        final boolean isSeparator = ch == ' ';

        switch (state) {
            case UNKNOWN:
            case STARTED:
            case UNDO_COMMIT:
            case PICKED_SUGGESTION:
            case PUNCTUATION_AFTER_ACCEPTED:
                // For example, from STARTED a letter typed on the soft keyboard moves to IN_WORD,
                // while a space or a hardware key leaves STARTED.
                state = STARTED;
                setStateIfNeither(isSeparator, isHardKey);
                return;

            case IN_WORD:
                // Stays IN_WORD for soft letters; a space or a hardware key moves back to STARTED.
                setStateIfEitherOne(isSeparator, isHardKey);
                return;

            case IN_WHITESPACE:
            case ACCEPTED_DEFAULT:
                state = IN_WORD;
                // A space gives PICKED_SUGGESTION and wins over the hardware-key flag; a hardware
                // non-space gives UNDO_COMMIT; a soft letter keeps IN_WORD.
                setStateFromFlags7(isSeparator, isHardKey);
                return;

            case PUNCTUATION_AFTER_WORD:
                state = IN_WORD;
                // A space gives ACCEPTED_DEFAULT; a hardware non-space gives UNDO_COMMIT;
                // otherwise the state stays IN_WORD.
                setStateFromFlags8(isSeparator, isHardKey);
                return;

            case SPACE_AFTER_PICKED:
                state = IN_WORD;
                // Either flag gives IN_WHITESPACE; otherwise IN_WORD.
                setStateIfEither(isSeparator, isHardKey);
                return;

            // Any state value outside the named ones is left unchanged.
            default:
                break;
        }
    }
}
