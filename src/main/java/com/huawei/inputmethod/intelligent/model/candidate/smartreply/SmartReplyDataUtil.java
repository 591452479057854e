/*
 * Turns an incoming message into the form the smart reply model takes: half-width, lower-case,
 * with links and unknown symbols removed, blanks folded, and at most 64 characters. It also reads
 * the model's word lists line by line. The three patterns are shared static state built by init.
 * normalizeMsg builds them itself if init has not run yet, so the two methods may be called in
 * either order.
 */
package com.huawei.inputmethod.intelligent.model.candidate.smartreply;

import com.huawei.inputmethod.intelligent.util.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Reads the reply word lists of the smart reply model and normalizes a message before it is given
 * to the model.
 */
public class SmartReplyDataUtil {
    private static final String TAG = "SmartReplyDataUtil";

    /**
     * A longer normalized message keeps only its last 64 characters; the start is dropped.
     */
    private static final int MAX_MSG_LENGTH = 64;

    private static Pattern urlPattern;

    private static Pattern unsupportedCharPattern;

    private static Pattern blankPattern;

    private SmartReplyDataUtil() {
    }

    /**
     * Builds the patterns normalizeMsg uses; called when the downloaded model is loaded.
     */
    public static synchronized void init() {
        urlPattern = Pattern.compile("(https?://|www\\.)\\S+");
        // Keeps letters, digits, whitespace and a few ASCII and CJK punctuation marks; every other
        // character becomes a space, which blankPattern later folds.
        unsupportedCharPattern = Pattern.compile("[^\\p{L}\\p{N}\\s,.!?'，。！？、]");
        blankPattern = Pattern.compile("\\s+");
        Logger.logInfo(TAG, "init end.");
    }

    /**
     * One reply (or emotion tag) per line, in the order of the model's output ids.
     */
    public static List<String> loadWordList(String path) throws IOException {
        List<String> words = new ArrayList<>(30);
        // Every line becomes one entry, and a blank line becomes an empty string rather than being
        // skipped, so a line's index stays equal to the model output id.
        for (String line : FileUtils.readLines(new File(path), StandardCharsets.UTF_8)) {
            words.add(line.trim());
        }
        return words;
    }

    /**
     * Full-width forms become half-width, text is lower-cased, links and symbols the model does
     * not know are dropped and blanks are folded; gives "" when nothing is left.
     */
    public static String normalizeMsg(String msg) {
        if (msg == null) {
            return "";
        }
        // Builds the patterns on first use when a message arrives before the model was loaded.
        if (urlPattern == null) {
            init();
        }
        StringBuilder builder = new StringBuilder(msg.length());
        for (char c : msg.toCharArray()) {
            // The ideographic space becomes a plain space so the blank folding below treats it
            // like any other blank.
            if (c == '\u3000') {
                builder.append(' ');
            } else if (c >= '\uFF01' && c <= '\uFF5E') {
                // The full-width block U+FF01..U+FF5E lines up with ASCII U+0021..U+007E, so
                // subtracting 0xFEE0 maps it. For example, U+FF21 minus 0xFEE0 gives 0x41, 'A'.
                builder.append((char) (c - 0xFEE0));
            } else {
                builder.append(c);
            }
        }
        // Locale.ROOT keeps lower-casing the same on every device locale, so the result never
        // depends on the user's language setting.
        String result = builder.toString().toLowerCase(Locale.ROOT);
        // Links are removed before the symbol filter because that filter would turn ':' and '/'
        // into spaces and split the link into words the pattern no longer matches.
        result = urlPattern.matcher(result).replaceAll(" ");
        result = unsupportedCharPattern.matcher(result).replaceAll(" ");
        result = blankPattern.matcher(result).replaceAll(" ").trim();
        if (result.length() > MAX_MSG_LENGTH) {
            // For example, a 70-character result keeps characters 6 to 69.
            result = result.substring(result.length() - MAX_MSG_LENGTH);
        }
        return result;
    }
}
