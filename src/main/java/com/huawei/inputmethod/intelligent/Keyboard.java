/*
 * Builds a keyboard's key geometry, either from an XML layout resource or from a template plus a
 * character list for popups, and answers which keys lie near a touch point. Loading walks the XML
 * once. A Keyboard tag sets the defaults, each Row copies them and may override them, and each Key
 * copies its row's values and then reads its own attributes. x runs along a row and y runs down
 * the rows. Every size is resolved by getDimensionOrFraction against the display width. After
 * every load or resize, computeNearestNeighbors rebuilds a 10 by 5 grid whose cells list the
 * indices of nearby keys, and getProximityChars reads that grid.
 */
package com.huawei.inputmethod.intelligent;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Xml;

import com.huawei.inputmethod.intelligent.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A keyboard loaded from an XML layout of Keyboard, Row and Key tags. Sizes are fractions of the
 * keyboard width (%p) or dimensions.
 */
public class Keyboard {
    private static final String TAG = "Keyboard";
    private static final String TAG_KEYBOARD = "Keyboard";
    private static final String TAG_ROW = "Row";
    private static final String TAG_KEY = "Key";

    /** Edge flags of rows and keys. */
    public static final int EDGE_LEFT = 0x01;
    public static final int EDGE_RIGHT = 0x02;
    public static final int EDGE_TOP = 0x04;
    public static final int EDGE_BOTTOM = 0x08;

    /**
     * The proximity grid always has 10 columns and 5 rows, whatever the keyboard size, so a cell's
     * size follows the keyboard's total size.
     */
    private static final int GRID_WIDTH = 10;
    private static final int GRID_HEIGHT = 5;
    /**
     * The search radius is this multiple of the default key width, so it scales when the keys do.
     */
    private static final float SEARCH_DISTANCE = 1.8f;

    // attribute ids read from the XML, in ascending order as obtainAttributes needs them
    private static final int[] ATTRS = sorted(android.R.attr.keyWidth, android.R.attr.keyHeight,
            android.R.attr.horizontalGap, android.R.attr.verticalGap, android.R.attr.rowEdgeFlags,
            android.R.attr.keyboardMode, android.R.attr.codes, android.R.attr.popupKeyboard,
            android.R.attr.popupCharacters, android.R.attr.keyEdgeFlags, android.R.attr.isModifier,
            android.R.attr.isSticky, android.R.attr.isRepeatable, android.R.attr.iconPreview,
            android.R.attr.keyOutputText, android.R.attr.keyLabel, android.R.attr.keyIcon,
            R.attr.subLabel, R.attr.subIcon, R.attr.slideText, R.attr.alternatePopupCharacters,
            R.attr.hintLabel, R.attr.keyTag, R.attr.keyStyle, R.attr.flags);

    /**
     * Read on every load, so resize(Context, int, int) parses the same layout again.
     */
    private final int mXmlResId;
    /**
     * Compared with each row's keyboardMode while parsing to decide which rows are kept.
     */
    private final int mKeyboardModeId;
    /**
     * Keyboard-wide defaults in pixels. load sets them first, and a Keyboard tag may override
     * them; each Row copies them when it is created, so they must be final before the first Row
     * tag.
     */
    private int mDefaultHorizontalGap;
    private int mDefaultWidth;
    private int mDefaultHeight;
    private int mDefaultVerticalGap;
    private boolean mShifted;
    private boolean mCapsLocked;
    private boolean mAltActive;
    /**
     * Extents of the laid-out keys. mTotalWidth only grows during a load (Math.max), which is why
     * callers reset it before loading again.
     */
    private int mTotalHeight;
    private int mTotalWidth;
    /**
     * Base for every fraction size (%p), and the wrap limit for popup rows.
     */
    private int mDisplayWidth;
    /**
     * Keys in XML order. Grid cells and getProximityChars return indices into this list, so it
     * must not be reordered without rebuilding the grid.
     */
    private List<Key> mKeys = new ArrayList<>();
    /**
     * Size of one grid cell in pixels. It is 0 when the keyboard is empty, and getProximityChars
     * then returns no keys.
     */
    private int mCellWidth;
    private int mCellHeight;
    /**
     * One array of key indices per cell, stored row-major: cell (gx, gy) is at gy * 10 + gx.
     */
    private int[][] mGridNeighbors;
    /**
     * Squared, so distances can be compared with squaredDistanceToEdge without a square root.
     */
    private int mProximityThreshold;

    /**
     * Keyboard from an XML layout at the screen width, rows of every mode.
     *
     * @param context the context
     * @param xmlResId the layout
     */
    public Keyboard(Context context, int xmlResId) {
        // The width comes from the display metrics, so every fraction resolves against the full
        // screen width.
        this(context, xmlResId, 0, context.getResources().getDisplayMetrics().widthPixels, 0);
    }

    /**
     * Keyboard from an XML layout; rows with an android:keyboardMode other than modeId are left out.
     *
     * @param context the context
     * @param xmlResId the layout
     * @param modeId the keyboard mode (an R.id.mode_* id), 0 for all rows
     * @param width the keyboard width in pixels
     * @param height the input mode of the caller (not used for sizes: they follow the width)
     */
    public Keyboard(Context context, int xmlResId, int modeId, int width, int height) {
        // Both ids must be set before load, because loadKeyboard reads mXmlResId and checks each
        // row against mKeyboardModeId.
        mXmlResId = xmlResId;
        mKeyboardModeId = modeId;
        load(context, width);
    }

    /**
     * Popup keyboard: the template XML gives the key sizes, the keys are the given characters, laid
     * out in rows of at most columns keys (-1: as many as fit in the screen width).
     *
     * @param context the context
     * @param layoutTemplateResId the template layout
     * @param characters the characters
     * @param columns the number of columns, or -1
     * @param horizontalPadding padding taken from the width
     */
    public Keyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns,
            int horizontalPadding) {
        // The template is loaded first only so that its Keyboard tag sets the default sizes and
        // gaps. Its own keys are then dropped.
        this(context, layoutTemplateResId);
        mKeys.clear();
        int x = 0;
        int y = 0;
        int column = 0;
        // The template's width is cleared, so the width is measured again from the character keys
        // placed below.
        mTotalWidth = 0;
        // A single Row built from the keyboard defaults serves every key, so every popup key has
        // the template's size and gap and no edge flags.
        Row row = new Row(this);
        // With -1 only the width check below ends a row.
        int maxColumns = columns == -1 ? Integer.MAX_VALUE : columns;
        for (int i = 0; i < characters.length(); i++) {
            char c = characters.charAt(i);
            // A new row starts when the column limit is reached or the next key plus padding would
            // pass the display width. Example: display 1080, key 108, gap 0, padding 0, no column
            // limit. The 10th key starts at x 972 and fits, since 972 + 108 = 1080 is not greater
            // than 1080. The 11th would start at 1080, so it wraps to x 0 on the next row.
            if (column >= maxColumns || x + mDefaultWidth + horizontalPadding > mDisplayWidth) {
                x = 0;
                y += mDefaultVerticalGap + mDefaultHeight;
                column = 0;
            }
            final Key key = new Key(row);
            key.x = x;
            key.y = y;
            key.label = String.valueOf(c);
            // The key's code is the character itself, and its label is the same character.
            key.codes = new int[] {c};
            column++;
            // Here the gap follows the key, while XML keys add their gap before themselves.
            x += key.width + key.gap;
            mKeys.add(key);
            mTotalWidth = Math.max(mTotalWidth, x);
        }
        // y is the top of the last row, so adding one key height gives the bottom of the keyboard.
        mTotalHeight = y + mDefaultHeight;
        computeNearestNeighbors();
    }

    /**
     * Sorts the varargs array in place and returns it, so ATTRS ends up in ascending order, as
     * binarySearch in index needs.
     */
    private static int[] sorted(int... ids) {
        Arrays.sort(ids);
        return ids;
    }

    /**
     * Position of an attribute in ATTRS. This position is also its index in any TypedArray
     * obtained with ATTRS, because obtainAttributes returns values in the order of the array
     * passed.
     */
    private static int index(int attr) {
        return Arrays.binarySearch(ATTRS, attr);
    }

    /**
     * Reads a size that may be a dimension (for example 12dp) or a fraction of base (for example
     * 10%p). It returns defValue when the attribute is absent or has any other type.
     */
    static int getDimensionOrFraction(TypedArray a, int attr, int base, int defValue) {
        int index = index(attr);
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return defValue;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return a.getDimensionPixelOffset(index, defValue);
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            // Example: base 1080 and "10%p" give 0.1 * 1080 = 108. The same base is passed for
            // both arguments, so plain % and %p resolve alike.
            return Math.round(a.getFraction(index, base, base, defValue));
        }
        return defValue;
    }

    /**
     * The defaults are set before parsing so that a layout without a Keyboard tag still gets keys
     * of a tenth of the width.
     */
    private void load(Context context, int width) {
        mDisplayWidth = width;
        // Example: width 1080 gives keys 108 by 108 with no gaps, unless the Keyboard tag says
        // otherwise.
        mDefaultWidth = width / 10;
        mDefaultHeight = mDefaultWidth;
        mDefaultHorizontalGap = 0;
        mDefaultVerticalGap = 0;
        // This replaces the list rather than clearing it, so a list returned earlier by getKeys
        // keeps the old keys.
        mKeys = new ArrayList<>();
        loadKeyboard(context, context.getResources().getXml(mXmlResId));
        computeNearestNeighbors();
    }

    /**
     * x is where the next key starts, before its gap. y is the top of the current row. inKey and
     * inRow tell which end tag closes what, since Keyboard, Row and Key all nest.
     */
    private void loadKeyboard(Context context, XmlResourceParser parser) {
        boolean inKey = false;
        boolean inRow = false;
        int x = 0;
        int y = 0;
        Key key = null;
        Row currentRow = null;
        Resources res = context.getResources();
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (TAG_ROW.equals(tag)) {
                        inRow = true;
                        x = 0;
                        // Every row starts again at the left edge.
                        currentRow = new Row(res, this, parser);
                        // A row with a keyboardMode is kept only when that mode equals
                        // mKeyboardModeId. Rows without a mode are always kept, so with modeId 0
                        // only rows without a mode remain.
                        if (currentRow.mode != 0 && currentRow.mode != mKeyboardModeId) {
                            // Skipping consumes the row's end tag too, so inRow is cleared here
                            // and y does not advance for a skipped row.
                            skipToEndOfRow(parser);
                            inRow = false;
                        }
                    } else if (TAG_KEY.equals(tag) && currentRow != null) {
                        inKey = true;
                        // x passes the end of the previous key; the Key constructor adds its own
                        // gap to it.
                        key = createKey(context, currentRow, x, y, parser);
                        mKeys.add(key);
                    } else if (TAG_KEYBOARD.equals(tag)) {
                        parseKeyboardAttributes(res, parser);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // inKey is checked first, so a Key end tag is never taken for the end of the
                    // row.
                    if (inKey) {
                        inKey = false;
                        // Example: a key given x 0 with gap 10 and width 100 sits at 10, so the
                        // next key starts from 110.
                        x = key.x + key.width;
                        mTotalWidth = Math.max(mTotalWidth, x);
                    } else if (inRow) {
                        inRow = false;
                        // Each row advances y by its own gap and height. Example: four rows of
                        // height 100 with gap 10 end with y at 440.
                        y += currentRow.verticalGap + currentRow.defaultHeight;
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Logger.logError(TAG, "Parse error: " + e.getMessage());
        } finally {
            parser.close();
        }
        // The gap added after the last row is taken off. Example: y 440 with a default gap of 10
        // gives a height of 430.
        mTotalHeight = y - mDefaultVerticalGap;
    }

    private void skipToEndOfRow(XmlResourceParser parser) throws XmlPullParserException, IOException {
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG && TAG_ROW.equals(parser.getName())) {
                break;
            }
        }
    }

    /**
     * Reads the Keyboard tag's sizes. A missing keyWidth falls back to a tenth of the display
     * width.
     */
    private void parseKeyboardAttributes(Resources res, XmlResourceParser parser) {
        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), ATTRS);
        mDefaultWidth = getDimensionOrFraction(a, android.R.attr.keyWidth, mDisplayWidth, mDisplayWidth / 10);
        // Key height defaults to the key width just read, so keys are square unless keyHeight is
        // set.
        mDefaultHeight = getDimensionOrFraction(a, android.R.attr.keyHeight, mDisplayWidth, mDefaultWidth);
        mDefaultHorizontalGap = getDimensionOrFraction(a, android.R.attr.horizontalGap, mDisplayWidth, 0);
        mDefaultVerticalGap = getDimensionOrFraction(a, android.R.attr.verticalGap, mDisplayWidth, 0);
        // Recycled at once; nothing reads the TypedArray after this point.
        a.recycle();
    }

    /**
     * Creates a key for a Key tag; subclasses create their own key type.
     *
     * @param context the context
     * @param parent the row
     * @param x the x of the key, before its gap
     * @param y the y of the row
     * @param parser the parser at the Key tag
     * @return the key
     */
    protected Key createKey(Context context, Row parent, int x, int y, XmlResourceParser parser) {
        // Every XML key goes through this method. A subclass that overrides it must still return a
        // Key placed at x plus its gap and at y.
        return new Key(context, parent, x, y, parser);
    }

    /**
     * Fills the grid of nearby keys: each cell lists the keys whose edge is within the search
     * distance of the cell centre.
     */
    private void computeNearestNeighbors() {
        // Ceiling division, so 10 cells always cover the width. Example: width 1080 gives cells
        // 108 wide; height 430 gives cells 86 high.
        mCellWidth = (mTotalWidth + GRID_WIDTH - 1) / GRID_WIDTH;
        mCellHeight = (mTotalHeight + GRID_HEIGHT - 1) / GRID_HEIGHT;
        // Example: default width 108 gives a threshold of (int) 194.4 = 194, or 37636 squared.
        int threshold = (int) (mDefaultWidth * SEARCH_DISTANCE);
        mProximityThreshold = threshold * threshold;
        mGridNeighbors = new int[GRID_WIDTH * GRID_HEIGHT][];
        // One scratch buffer, sized for the case where every key matches, is reused for every
        // cell. Each cell then gets a trimmed copy.
        int[] indices = new int[mKeys.size()];
        for (int gx = 0; gx < GRID_WIDTH; gx++) {
            for (int gy = 0; gy < GRID_HEIGHT; gy++) {
                // Cell centre. Example: cell (0, 0) with 108 by 86 cells has its centre at (54,
                // 43).
                int cx = gx * mCellWidth + mCellWidth / 2;
                int cy = gy * mCellHeight + mCellHeight / 2;
                int count = 0;
                for (int i = 0; i < mKeys.size(); i++) {
                    // A key contains every point inside it at distance 0, so the keys under a cell
                    // centre are always listed.
                    if (mKeys.get(i).squaredDistanceToEdge(cx, cy) < mProximityThreshold) {
                        indices[count++] = i;
                    }
                }
                // With no keys every cell gets an empty array, never null.
                mGridNeighbors[gy * GRID_WIDTH + gx] = Arrays.copyOf(indices, count);
            }
        }
    }

    /**
     * Indices of the keys near a point.
     *
     * @param x the x
     * @param y the y
     * @return the key indices
     */
    public int[] getNearestKeys(int x, int y) {
        // Same result as getProximityChars; the returned array is the grid's own and is shared.
        return getProximityChars(x, y);
    }

    /**
     * Indices of the keys near a point, from the grid.
     *
     * @param x the x
     * @param y the y
     * @return the key indices
     */
    public int[] getProximityChars(int x, int y) {
        // Before the first grid is built, or when the keyboard has no width or height, no key is
        // near.
        if (mGridNeighbors == null || mCellWidth <= 0 || mCellHeight <= 0) {
            return new int[0];
        }
        // points beyond the keys take the cell at the border, for the edge keys
        int cx = Math.min(Math.max(x, 0), Math.max(mTotalWidth - 1, 0)) / mCellWidth;
        // Example: width 1080 with cells 108 wide. x of -20 clamps to 0 (column 0), and x of 2000
        // clamps to 1079 (column 9). With height 430 and cells 86 high, y of 500 clamps to 429
        // (row 4).
        int cy = Math.min(Math.max(y, 0), Math.max(mTotalHeight - 1, 0)) / mCellHeight;
        // The extra min keeps the index inside the 10 by 5 grid whatever the cell division gives.
        return mGridNeighbors[Math.min(cy, GRID_HEIGHT - 1) * GRID_WIDTH + Math.min(cx, GRID_WIDTH - 1)];
    }

    /**
     * Reloads the keys at a new width.
     *
     * @param context the context
     * @param width the width
     * @param height the input mode of the caller (sizes follow the width)
     */
    public void resize(Context context, int width, int height) {
        // Cleared because loadKeyboard only ever raises mTotalWidth; without this, shrinking the
        // width would keep the old total.
        mTotalWidth = 0;
        load(context, width);
    }

    /**
     * Scales the keys horizontally to a new width.
     *
     * @param width the new width
     */
    public void resize(int width) {
        // A width of 0 or less, an empty keyboard, or no change leaves everything as it is.
        if (width <= 0 || mTotalWidth <= 0 || width == mTotalWidth) {
            return;
        }
        // Example: from 1080 to 720 the scale is 0.667, so a key at x 108 with width 108 becomes
        // 72 and 72. Each value is rounded on its own, so adjacent keys may be off by a pixel.
        float scale = (float) width / mTotalWidth;
        for (Key key : mKeys) {
            // Only horizontal values change. y and height keep their sizes.
            key.x = Math.round(key.x * scale);
            key.width = Math.round(key.width * scale);
            key.gap = Math.round(key.gap * scale);
        }
        // The defaults are scaled too, so the proximity threshold computed next follows the new
        // key width.
        mDefaultHorizontalGap = Math.round(mDefaultHorizontalGap * scale);
        mDefaultWidth = Math.round(mDefaultWidth * scale);
        mTotalWidth = width;
        // Later fractions and popup wrapping then measure against the new width.
        mDisplayWidth = width;
        // Cell sizes depend on mTotalWidth, so the grid must be rebuilt after scaling.
        computeNearestNeighbors();
    }

    /**
     * The live list, not a copy; the next load replaces it with a new list.
     */
    public List<Key> getKeys() {
        return mKeys;
    }

    public boolean containsKey(Key key) {
        return mKeys.contains(key);
    }

    public int getHorizontalGap() {
        return mDefaultHorizontalGap;
    }

    public int getVerticalGap() {
        return mDefaultVerticalGap;
    }

    public int getHeight() {
        return mTotalHeight;
    }

    public int getMinWidth() {
        return getMinKeyWidth();
    }

    /**
     * The width the keys need.
     *
     * @return the width
     */
    public int getMinKeyWidth() {
        return mTotalWidth;
    }

    public boolean isShifted() {
        return isShiftOn();
    }

    public boolean setShifted(boolean shifted) {
        return setShiftState(shifted);
    }

    public boolean isShiftOn() {
        return mShifted;
    }

    /**
     * Sets the shift state.
     *
     * @param state shifted or not
     * @return whether it changed
     */
    public boolean setShiftState(boolean state) {
        // Returns true only on a change, so callers can skip redrawing when nothing changed.
        if (mShifted != state) {
            mShifted = state;
            return true;
        }
        return false;
    }

    public boolean isCapsLocked() {
        return mCapsLocked;
    }

    /**
     * Sets caps lock.
     *
     * @param capsLocked locked or not
     * @return whether it changed
     */
    public boolean setCapsLocked(boolean capsLocked) {
        if (mCapsLocked != capsLocked) {
            mCapsLocked = capsLocked;
            return true;
        }
        return false;
    }

    public boolean isAltActive() {
        return mAltActive;
    }

    /**
     * Sets the alt state.
     *
     * @param state active or not
     * @return whether it changed
     */
    public boolean setAltState(boolean state) {
        if (mAltActive != state) {
            mAltActive = state;
            return true;
        }
        return false;
    }

    /**
     * A row of keys: the defaults of its keys.
     */
    public static class Row {
        /**
         * Defaults for the keys of this row, in pixels. Each key copies them when it is created.
         */
        int defaultWidth;
        int defaultHeight;
        int defaultHorizontalGap;
        int verticalGap;
        /**
         * Every key in the row starts with these edge flags, and a key's own keyEdgeFlags are
         * added to them.
         */
        int rowEdgeFlags;
        /**
         * Resource id from android:keyboardMode. 0 means the row has none and is always loaded.
         */
        int mode;
        final Keyboard parent;

        /**
         * Used for popup rows. It copies the keyboard defaults as they are at this moment and
         * leaves edge flags and mode at 0.
         */
        Row(Keyboard parent) {
            this.parent = parent;
            defaultWidth = parent.mDefaultWidth;
            defaultHeight = parent.mDefaultHeight;
            defaultHorizontalGap = parent.mDefaultHorizontalGap;
            verticalGap = parent.mDefaultVerticalGap;
        }

        /**
         * Each size falls back to the keyboard's default when the Row tag does not give it.
         */
        Row(Resources res, Keyboard parent, XmlResourceParser parser) {
            this.parent = parent;
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), ATTRS);
            int base = parent.mDisplayWidth;
            defaultWidth = getDimensionOrFraction(a, android.R.attr.keyWidth, base, parent.mDefaultWidth);
            defaultHeight = getDimensionOrFraction(a, android.R.attr.keyHeight, base, parent.mDefaultHeight);
            defaultHorizontalGap = getDimensionOrFraction(a, android.R.attr.horizontalGap, base,
                    parent.mDefaultHorizontalGap);
            verticalGap = getDimensionOrFraction(a, android.R.attr.verticalGap, base, parent.mDefaultVerticalGap);
            rowEdgeFlags = a.getInt(index(android.R.attr.rowEdgeFlags), 0);
            mode = a.getResourceId(index(android.R.attr.keyboardMode), 0);
            a.recycle();
        }
    }

    /**
     * A key: position, size, codes, label and icon, popups and the extra attributes of this IME.
     */
    public static class Key {
        /**
         * These arrays are shared by every key and returned as they are, so callers must not
         * change them.
         */
        private static final int[] KEY_STATE_NORMAL = {};
        private static final int[] KEY_STATE_PRESSED = {android.R.attr.state_pressed};
        private static final int[] KEY_STATE_NORMAL_OFF = {android.R.attr.state_checkable};
        private static final int[] KEY_STATE_PRESSED_OFF = {android.R.attr.state_pressed,
                android.R.attr.state_checkable};
        private static final int[] KEY_STATE_NORMAL_ON = {android.R.attr.state_checkable,
                android.R.attr.state_checked};
        private static final int[] KEY_STATE_PRESSED_ON = {android.R.attr.state_pressed,
                android.R.attr.state_checkable, android.R.attr.state_checked};

        /**
         * Set by the XML constructor, never null there. Key(Row) leaves it null until the caller
         * sets it.
         */
        int[] codes;
        CharSequence label;
        Drawable icon;
        Drawable iconPreview;
        /**
         * Pixels. x already includes the key's leading gap.
         */
        int width;
        int height;
        int gap;
        int x;
        int y;
        boolean pressed;
        /**
         * The toggle state of a sticky key. onReleased flips it, and it picks the checked drawable
         * state.
         */
        boolean on;
        boolean sticky;
        boolean modifier;
        boolean repeatable;
        /**
         * EDGE_* bits. Edge keys also take touches beyond the keyboard border (see isTouchInside).
         */
        int edgeFlags;
        CharSequence text;
        CharSequence popupCharacters;
        int popupResId;
        CharSequence subLabel;
        Drawable subIcon;
        CharSequence slideText;
        CharSequence alternatePopupCharacters;
        CharSequence alternateLabel;
        CharSequence hintLabel;
        CharSequence keyTag;
        int keyStyle;
        int flags;
        /**
         * The keyboard the row belongs to; its display width is the base for this key's fractions.
         */
        private final Keyboard keyboard;

        /**
         * A key with the row defaults.
         *
         * @param parent the row
         */
        public Key(Row parent) {
            keyboard = parent.parent;
            height = parent.defaultHeight;
            width = parent.defaultWidth;
            gap = parent.defaultHorizontalGap;
            edgeFlags = parent.rowEdgeFlags;
        }

        /**
         * A key from a Key tag.
         *
         * @param context the context
         * @param parent the row
         * @param x the x before the gap
         * @param y the y
         * @param parser the parser at the Key tag
         */
        public Key(Context context, Row parent, int x, int y, XmlResourceParser parser) {
            // The row's values are copied first, so every attribute the Key tag omits keeps the
            // row default.
            this(parent);
            Resources res = context.getResources();
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), ATTRS);
            int base = keyboard.mDisplayWidth;
            width = getDimensionOrFraction(a, android.R.attr.keyWidth, base, parent.defaultWidth);
            height = getDimensionOrFraction(a, android.R.attr.keyHeight, base, parent.defaultHeight);
            gap = getDimensionOrFraction(a, android.R.attr.horizontalGap, base, parent.defaultHorizontalGap);
            // The gap lies before the key, so the key's x is the running x plus its own gap.
            this.x = x + gap;
            this.y = y;
            // A numeric codes value gives one code. A string is read as a comma list. Any other
            // type leaves codes to the label fallback below.
            TypedValue codesValue = a.peekValue(index(android.R.attr.codes));
            if (codesValue != null && (codesValue.type == TypedValue.TYPE_INT_DEC
                    || codesValue.type == TypedValue.TYPE_INT_HEX)) {
                codes = new int[] {codesValue.data};
            } else if (codesValue != null && codesValue.type == TypedValue.TYPE_STRING) {
                codes = parseCsv(codesValue.string.toString());
            }
            iconPreview = a.getDrawable(index(android.R.attr.iconPreview));
            popupCharacters = a.getText(index(android.R.attr.popupCharacters));
            popupResId = a.getResourceId(index(android.R.attr.popupKeyboard), 0);
            repeatable = a.getBoolean(index(android.R.attr.isRepeatable), false);
            modifier = a.getBoolean(index(android.R.attr.isModifier), false);
            sticky = a.getBoolean(index(android.R.attr.isSticky), false);
            // OR-ed in, so a key keeps its row's edge flags and adds its own.
            edgeFlags |= a.getInt(index(android.R.attr.keyEdgeFlags), 0);
            icon = a.getDrawable(index(android.R.attr.keyIcon));
            label = a.getText(index(android.R.attr.keyLabel));
            text = a.getText(index(android.R.attr.keyOutputText));
            subLabel = a.getText(index(R.attr.subLabel));
            subIcon = a.getDrawable(index(R.attr.subIcon));
            slideText = a.getText(index(R.attr.slideText));
            alternatePopupCharacters = a.getText(index(R.attr.alternatePopupCharacters));
            hintLabel = a.getText(index(R.attr.hintLabel));
            keyTag = a.getText(index(R.attr.keyTag));
            keyStyle = a.getInt(index(R.attr.keyStyle), 0);
            flags = a.getInt(index(R.attr.flags), 0);
            a.recycle();
            // With no codes, the first character of the label becomes the code; a label "a" gives
            // 97.
            if (codes == null && !TextUtils.isEmpty(label)) {
                codes = new int[] {label.charAt(0)};
            }
            // A key with neither codes nor label gets an empty array, so getCodes never returns
            // null for XML keys.
            if (codes == null) {
                codes = new int[0];
            }
        }

        /**
         * Parts that are not integers are logged and skipped. Example: "97, 98,x" gives [97, 98].
         */
        private static int[] parseCsv(String value) {
            String[] parts = value.split(",");
            int[] values = new int[parts.length];
            int count = 0;
            for (String part : parts) {
                try {
                    values[count] = Integer.parseInt(part.trim());
                    count++;
                } catch (NumberFormatException e) {
                    Logger.logError(TAG, "Error parsing keycodes " + value);
                }
            }
            // Trimmed to the parts that parsed; the result is empty if none did.
            return Arrays.copyOf(values, count);
        }

        public int[] getCodes() {
            return codes;
        }

        public CharSequence getLabel() {
            return label;
        }

        public void setLabel(CharSequence label) {
            this.label = label;
        }

        public void setAlternateLabel(CharSequence alternateLabel) {
            this.alternateLabel = alternateLabel;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setIconPreview(Drawable iconPreview) {
            this.iconPreview = iconPreview;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getGap() {
            return gap;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public boolean isPressed() {
            return pressed;
        }

        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }

        public void setOn(boolean on) {
            this.on = on;
        }

        public boolean isRepeatable() {
            return repeatable;
        }

        public boolean isModifier() {
            return modifier;
        }

        public CharSequence getText() {
            return text;
        }

        public void setText(CharSequence text) {
            this.text = text;
        }

        public CharSequence getPopupCharacters() {
            return popupCharacters;
        }

        public void setPopupCharacters(CharSequence popupCharacters) {
            this.popupCharacters = popupCharacters;
        }

        public int getPopupResId() {
            return popupResId;
        }

        public void setPopupResId(int popupResId) {
            this.popupResId = popupResId;
        }

        public CharSequence getSubLabel() {
            return subLabel;
        }

        public Drawable getSubIcon() {
            return subIcon;
        }

        public CharSequence getSlideText() {
            return slideText;
        }

        public CharSequence getAlternatePopupCharacters() {
            return alternatePopupCharacters;
        }

        public CharSequence getHintLabel() {
            return hintLabel;
        }

        public CharSequence getKeyTag() {
            return keyTag;
        }

        public int getKeyStyle() {
            return keyStyle;
        }

        public int getFlags() {
            return flags;
        }

        /**
         * The key is pressed.
         */
        public void onPressed() {
            pressed = true;
        }

        /**
         * The key is released; a sticky key released inside toggles on.
         *
         * @param inside whether the release was inside the key
         */
        public void onReleased(boolean inside) {
            // Only a sticky key released inside itself flips on. A release outside only clears
            // pressed.
            pressed = false;
            if (sticky && inside) {
                on = !on;
            }
        }

        /**
         * Whether a point hits this key; keys on an edge of the keyboard take the touches beyond it.
         *
         * @param x the x
         * @param y the y
         * @return whether it is inside
         */
        public boolean isTouchInside(int x, int y) {
            // The normal hit area is the half-open box [x, x + width) by [y, y + height). An edge
            // flag drops the limit on that side. Example: a key at x 0, width 108, with EDGE_LEFT
            // also takes a touch at x -30, because -30 <= 108.
            boolean leftEdge = (edgeFlags & EDGE_LEFT) != 0;
            boolean rightEdge = (edgeFlags & EDGE_RIGHT) != 0;
            boolean topEdge = (edgeFlags & EDGE_TOP) != 0;
            boolean bottomEdge = (edgeFlags & EDGE_BOTTOM) != 0;
            return (x >= this.x || (leftEdge && x <= this.x + width))
                    && (x < this.x + width || (rightEdge && x >= this.x))
                    && (y >= this.y || (topEdge && y <= this.y + height))
                    && (y < this.y + height || (bottomEdge && y >= this.y));
        }

        /**
         * Whether a point hits this key, by the key's own hit test.
         *
         * @param x the x
         * @param y the y
         * @return whether it is inside
         */
        public boolean isInside(int x, int y) {
            // Kept as a separate entry point; the result is the same as isTouchInside.
            return isTouchInside(x, y);
        }

        /**
         * Squared distance from a point to the centre of the key.
         *
         * @param x the x
         * @param y the y
         * @return the squared distance
         */
        public int squaredDistanceFrom(int x, int y) {
            // Example: a key at x 100 with width 108 has its centre at 154, so a point at x 200 on
            // the centre line gives 46 * 46 = 2116.
            int xDist = this.x + width / 2 - x;
            int yDist = this.y + height / 2 - y;
            return xDist * xDist + yDist * yDist;
        }

        /**
         * Squared distance from a point to the nearest edge of the key, 0 inside it.
         *
         * @param x the x
         * @param y the y
         * @return the squared distance
         */
        public int squaredDistanceToEdge(int x, int y) {
            // The +1 matches the half-open right and bottom edges. For a key at x 0 with width
            // 108, x 108 is 1 away and x 110 is 3 away, while x 107 is inside at 0.
            int dx = x < this.x ? this.x - x : (x >= this.x + width ? x - (this.x + width) + 1 : 0);
            int dy = y < this.y ? this.y - y : (y >= this.y + height ? y - (this.y + height) + 1 : 0);
            return dx * dx + dy * dy;
        }

        /**
         * Drawable state of the key background: pressed, and for sticky keys checkable and checked.
         *
         * @return the state
         */
        public int[] getCurrentDrawableState() {
            // on is checked before sticky, so a key that is on always shows as checked.
            if (on) {
                return pressed ? KEY_STATE_PRESSED_ON : KEY_STATE_NORMAL_ON;
            }
            if (sticky) {
                return pressed ? KEY_STATE_PRESSED_OFF : KEY_STATE_NORMAL_OFF;
            }
            return pressed ? KEY_STATE_PRESSED : KEY_STATE_NORMAL;
        }
    }
}
