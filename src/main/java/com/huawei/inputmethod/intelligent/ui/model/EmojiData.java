/*
 * Builds paged emoji grids for nine categories: category 0 from stored recent emojis, and
 * categories 1 to 8 from string-array resources. getAllEmojiPageList joins every category's pages
 * and records each category's page count. The index, offset and count helpers read those counts to
 * map a flat page position to a category and back. Entries written as U+ code sequences are turned
 * into real characters before SymbolData.paginate lays them out.
 */
package com.huawei.inputmethod.intelligent.ui.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.bean.SymbolPage;
import com.huawei.inputmethod.intelligent.model.bean.emoji.BaseEmoticon;
import com.huawei.inputmethod.intelligent.model.storage.ImeDaoImpl;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmojiData {

    private static final Object LOCK = new Object();

    private static volatile EmojiData INSTANCE = null;


    /**
     * Pages per category 0 to 8. All are zero until getAllEmojiPageList runs.
     */
    private final int[] categoryCounts = new int[9];



    /**
     * Uses double-checked locking; the volatile field publishes the built instance to other
     * threads.
     */
    public static EmojiData getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new EmojiData();
                }
            }
        }
        return INSTANCE;
    }

    private SparseIntArray createCategoryResourceMap() {
        final SparseIntArray map = new SparseIntArray();
        map.put(1, R.array.emoji_category_smiley_people);
        map.put(2, R.array.emoji_category_animals_nature);
        map.put(3, R.array.emoji_category_food_drink);
        map.put(4, R.array.emoji_category_objects);
        map.put(5, R.array.emoji_category_activity);
        map.put(6, R.array.emoji_category_travel_places);
        map.put(7, R.array.emoji_category_flags);
        map.put(8, R.array.emoji_category_symbols);
        return map;
    }


    /**
     * Adds category page counts while the running start is at or below position, and returns the
     * last category reached. With counts {1, 3, 2}, position 2 passes categories 0 and 1, then
     * stops at total 4, giving 1. Categories with no pages are stepped over.
     */
    public int getCategoryIndex(int position) {
        int pageSize = 0;
        int categoryIndex = 0;
        for (int i = 0; i < 9; i++) {
            if (pageSize <= position) {
                pageSize += categoryCounts[i];
                categoryIndex = i;
            } else {
                break;
            }
        }
        return categoryIndex;
    }

    public List<SymbolPage> getEmojiPageListByType(Context context, int category, boolean clearMode) {
        if (context == null) {
            Logger.warn("EmojiData", "getEmojiPageListByType context is null.");
            return new ArrayList<>();
        }
        final Resources resources = context.getResources();
        final SparseIntArray resMap = createCategoryResourceMap();
        String[] emoticonArray = null;
        int[] resArray = null;
        // Category 0 holds the recently used emojis
        if (category == 0) {
            // Recent items keep their own stored type, while resource categories use the category
            // number as every item's type.
            final List<BaseEmoticon> emoticons = ImeDaoImpl.getInstance().getRecentEmoticons("recentEmojis", 32);
            if (Tools.isEmptyList(emoticons)) {
                // With no recent emojis, one bare page marked symbol type 15 and type 0 is still
                // returned, so category 0 keeps a page slot.
                final SymbolPage page = new SymbolPage();
                page.setSymbolType(15);
                page.setType(0);
                return Collections.singletonList(page);
            }
            emoticonArray = new String[emoticons.size()];
            resArray = new int[emoticons.size()];
            for (int i = 0; i < emoticonArray.length; i++) {
                emoticonArray[i] = emoticons.get(i).getText();
                resArray[i] = emoticons.get(i).getType();
            }
        } else if (resMap.indexOfKey(category) >= 0) {
            emoticonArray = resources.getStringArray(resMap.get(category));
            resArray = new int[emoticonArray.length];
            for (int i = 0; i < emoticonArray.length; i++) {
                resArray[i] = category;
            }
        }
        // Any category outside 0 to 8 returns null, which getAllEmojiPageList skips.
        if (emoticonArray == null) {
            return null;
        }
        return buildPages(emoticonArray, resArray, clearMode);
    }


    /**
     * Returns the flat index of the category's first page. The category must be 0 to 9.
     */
    public int getCategoryOffset(int category) {
        int categoryOffset = 0;
        for (int i = 0; i < category; i++) {
            categoryOffset += categoryCounts[i];
        }
        return categoryOffset;
    }

    /**
     * isGif, which receives the clearMode flag, picks 3 rows of 15 instead of 4 rows of 8. The
     * input array is rewritten in place.
     */
    private List<SymbolPage> buildPages(String[] emoticonArray, int[] resArray, boolean isGif) {

        int length = emoticonArray.length;
        int row = isGif ? 3 : 4;
        int column = isGif ?
                15 : 8;
        // Convert escape codes in the resource string to unicode code points
        // of emoji
        for (int i = 0; i < length; i++) {
            String emoji = emoticonArray[i];
            // If the string starts with "U+" then we need to convert it
            // Otherwise it is kept as it is
            StringBuilder stringBuilder = new StringBuilder(16);
            if (emoji.startsWith("U+")) {
                // split takes a regex, so U+ matches runs of the letter U and each piece keeps a
                // leading plus, which parseInt accepts. For example, U+1F600 gives an empty piece,
                // which is skipped, and +1F600, which is appended as 0x1F600.
                final String[] codePoints = emoji.split("U+");
                for (String codePoint : codePoints) {
                    if (TextUtils.isEmpty(codePoint)) {
                        continue;
                    }
                    try {
                        stringBuilder.appendCodePoint(Integer.parseInt(codePoint, 16));
                    } catch (NumberFormatException e) {
                        Logger.error("EmojiData", "getEmojiPage number format exception: " + e.getMessage());
                    }
                }
                emoticonArray[i] = stringBuilder.toString();
            }
        }

        return SymbolData.getInstance().paginate(emoticonArray, resArray,
                15, row, column);
    }

    /**
     * Only non-empty results update categoryCounts, so a category that yields nothing keeps its
     * previous count.
     */
    public List<SymbolPage> getAllEmojiPageList(Context context, boolean isClearMode) {
        List<SymbolPage> emojiPageList = new ArrayList<>(9);
        for (int category = 0; category < 9; category++) {
            final List<SymbolPage> pages = getEmojiPageListByType(context, category, isClearMode);
            if (pages != null && pages.size() > 0) {
                categoryCounts[category] = pages.size();
                emojiPageList.addAll(pages);
            }
        }
        return emojiPageList;
    }

    public int getCategoryCount(int category) {
        if (category < categoryCounts.length) {
            return categoryCounts[category];
        }
        return 0;
    }

    /**
     * Returns the page number within the category. For example, counts {1, 3} with index 2 in
     * category 1 give 2 - 1 = 1.
     */
    public int getRemainingCount(int category, int index) {
        return index - getCategoryOffset(category);
    }
}
