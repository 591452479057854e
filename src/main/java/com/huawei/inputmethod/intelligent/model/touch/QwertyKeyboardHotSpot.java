/*
 * Builds a polygon touch zone for each key of a four-row keyboard once the layout is known, then
 * answers whether a touch point lies inside a given key's zone. initialize builds the rows in a
 * fixed order: row 1 (indexes 0–9), row 2 (10–18), row 3 (19–27), then row 4 (28 to the end). The
 * order matters because each later row copies vertices out of polygons already stored in
 * hotRanges. Row 2 also overwrites one stored vertex of row-1 keys 1–8 in place, so neighbouring
 * zones share edges. Each builder hands the right-edge x it reached to the next key through
 * KeySpotInfo. isInHotSpot tests a point against the stored polygon by counting ray crossings.
 */
package com.huawei.inputmethod.intelligent.model.touch;

import android.graphics.PointF;
import android.support.annotation.Nullable;

import com.huawei.inputmethod.intelligent.Keyboard;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 键盘热区构建，界面初始化时构建相关的热区信息.
 */
public class QwertyKeyboardHotSpot {
    private static final String TAG = "QwertyKeyboardHotSpot";

    /**
     * 存储每个按键是一个点集合
     */
    private final Map<Keyboard.Key, HotRange> hotRanges = new HashMap<>(16);

    /**
     * 主键盘的按键接口体
     */
    private Keyboard.Key[] keys = null;

    /**
     * keyboard高度
     */
    private int height;

    /**
     * keyboard宽度
     */
    private int width;

    /**
     * 热区的结束X坐标，供下一个按键使用
     */
    private static class KeySpotInfo {

        /**
         * Right-edge x of the zone just built. The row loops pass it on as the next key's left x,
         * and the fourth-row loop also hands it to keys from index 32 on.
         */
        private float x = 0.0f;
    }

    /**
     * 第一行热区信息
     */
    private static class RowHotSpotInfo {
        /**
         * -1 marks a bottom that was never set. Row 1 sets it to the top y of key 10, which row 2
         * uses as the top of its zones. Row 2 returns the default unchanged, and initialize
         * ignores it.
         */
        private float bottomY = -1.0f;
    }

    /**
     * 热区
     */
    private static class HotRange {
        /**
         * Polygon vertices in drawing order; isInsideRange closes the shape from the last point
         * back to the first. Points are held by reference, so a later set() on a point fetched
         * with getRangePoint changes this polygon as well.
         */
        private ArrayList<PointF> points = new ArrayList<>(10);
    }

    /**
     * 初始化主键盘的按键布局与键盘的宽高
     *
     * @param keys   按键布局的数组
     * @param width  键盘宽
     * @param height 键盘高
     */
    public void initialize(Keyboard.Key[] keys, int width, int height) {
        // Copies the array so later changes to the caller's array do not shift the fixed indexes
        // used here; the Key objects themselves are shared, since arraycopy copies references.
        if (keys != null) {
            this.keys = new Keyboard.Key[keys.length];
            System.arraycopy(keys, 0, this.keys, 0, keys.length);
        } else {
            this.keys = null;
        }
        this.width = width;
        this.height = height;
        if (this.keys != null) {
            // Old zones are dropped only when the array is non-null. A null array leaves the
            // previous zones in the map, and isInHotSpot still answers from them.
            hotRanges.clear();
            // 按键之间的水平间隙与行之间的垂直间隙
            float bottomLineY = this.keys[1].getGap();
            // For example, key 0 at y 10 with height 50 and key 10 at y 70 give a row gap of 10.
            float topLineY = this.keys[10].getY()
                    - (this.keys[0].getY() + this.keys[0].getHeight());

            // Row 2 needs row 1's bottom y and rewrites row-1 vertices, row 3 copies row-2
            // vertices, and row 4 copies row-3 vertices. Calling these in another order would find
            // missing points and silently drop vertices.
            buildSecondRowHotSpots(bottomLineY, topLineY,
                    buildFirstRowHotSpots(bottomLineY, topLineY));
            buildThirdRowHotSpots(bottomLineY, topLineY);
            buildFourthRowHotSpots(bottomLineY);
        }
        Logger.logInfo(TAG, "init hot spots completed");
    }

    /**
     * 初始化第1行键的热区
     *
     * @param keyGap 按键之间的水平间隙
     * @param rowGap 行之间的垂直间隙
     * @return 第1行热区信息
     */
    private RowHotSpotInfo buildFirstRowHotSpots(float keyGap, float rowGap) {
        RowHotSpotInfo rowHotSpotInfo = new RowHotSpotInfo();
        // A quarter of the row gap extends the row-1 zones below their keys; for example, a gap of
        // 12 puts the bottom edge 3 below key 1.
        float quarterRowGap = rowGap / 4.0f;
        if (keys == null) {
            Logger.logInfo(TAG, "initFirstRowHotSpots mKeys is null.");
            return rowHotSpotInfo;
        }
        // Key 0's left edge and the shared vertex of keys 1–8 reach down to the top of key 10,
        // while the right edges stop at bottomY.
        float nextRowTopY = keys[10].getY();
        float bottomY = keys[1].getY() + keys[1].getHeight() + quarterRowGap;
        float rowBottomY = 0.0f;
        float endX = 0.0f;
        // Key 0 gets four vertices. Keys 1–8 get five, and their vertex 3 is filled in later by
        // row 2. Key 9 stretches to the keyboard's right edge and down to key 18's top.
        for (int i = 0; i < 10; i++) {
            Keyboard.Key key = keys[i];
            HotRange keyHotPoints = new HotRange();
            if (i == 0) {
                KeySpotInfo keySpotInfo = buildQKeyHotSpot(key, keyHotPoints, i, endX, bottomY, keyGap);
                if (keySpotInfo != null) {
                    endX = keySpotInfo.x;
                }
            } else if (i <= 8) {
                KeySpotInfo keySpotInfo = buildWToOKeyHotSpot(key, keyHotPoints, i, endX, bottomY,
                        nextRowTopY, keyGap);
                if (keySpotInfo != null) {
                    endX = keySpotInfo.x;
                }
            } else {
                KeySpotInfo keySpotInfo = buildSpacebarLeftHotSpot(key, keyHotPoints, endX, bottomY, keyGap);
                if (keySpotInfo != null) {
                    endX = keySpotInfo.x;
                }
                // This becomes the top y of the second row's zones.
                rowBottomY = nextRowTopY;
            }
            // Each polygon is stored at once so later builders can look it up by key index.
            hotRanges.put(key, keyHotPoints);
        }
        rowHotSpotInfo.bottomY = rowBottomY;
        return rowHotSpotInfo;
    }

    /**
     * 构建第1行第1个按键的热区
     */
    private KeySpotInfo buildQKeyHotSpot(Keyboard.Key key, HotRange keyHotPoints, int index,
                                         float startX, float bottomY, float keyGap) {
        if (key == null || keyHotPoints == null) {
            return null;
        }
        PointF leftTop = new PointF();
        leftTop.x = startX;
        leftTop.y = key.getY();
        // Vertices are added top-left, top-right, bottom-right, bottom-left.
        addReusedPoint(keyHotPoints, leftTop);

        int nextIndex = index + 1;
        float halfGap = keyGap / 2.0f;
        if (keys == null) {
            Logger.logInfo(TAG, "initKeyHotSpotQ mKeys is null.");
            return null;
        }
        // 右边界位于与下一个按键间隙的中间
        float endX = keys[nextIndex].getX() - halfGap;
        PointF rightTop = new PointF();
        rightTop.x = endX;
        rightTop.y = key.getY();
        addReusedPoint(keyHotPoints, rightTop);

        PointF rightBottom = new PointF();
        rightBottom.x = endX;
        rightBottom.y = bottomY;
        addReusedPoint(keyHotPoints, rightBottom);

        PointF leftBottom = new PointF();
        leftBottom.x = startX;
        // The left edge runs down to the top of key 10 rather than stopping at bottomY.
        leftBottom.y = keys[10].getY();
        addReusedPoint(keyHotPoints, leftBottom);

        // The returned x is the next key's left x, so adjacent zones meet at the gap midpoint; for
        // example, key 1 at x 100 with a gap of 10 puts the edge at 95.
        KeySpotInfo keyHotSpotInfo = new KeySpotInfo();
        keyHotSpotInfo.x = endX;
        return keyHotSpotInfo;
    }

    /**
     * 构建第1行中间按键的热区
     */
    private KeySpotInfo buildWToOKeyHotSpot(Keyboard.Key key, HotRange keyHotPoints, int index,
                                            float startX, float bottomY, float nextRowTopY, float keyGap) {
        if (key == null || keyHotPoints == null) {
            return null;
        }
        PointF leftTop = new PointF();
        leftTop.x = startX;
        leftTop.y = key.getY();
        addReusedPoint(keyHotPoints, leftTop);

        int nextIndex = index + 1;
        float halfGap = keyGap / 2.0f;
        if (keys == null) {
            Logger.logInfo(TAG, "initKeyHotSpotW2O mKeys is null.");
            return null;
        }
        // This x also becomes the next key's left edge through the returned KeySpotInfo.
        float endX = keys[nextIndex].getX() - halfGap;
        PointF rightTop = new PointF();
        rightTop.x = endX;
        rightTop.y = key.getY();
        addReusedPoint(keyHotPoints, rightTop);

        PointF rightBottom = new PointF();
        rightBottom.x = endX;
        rightBottom.y = bottomY;
        addReusedPoint(keyHotPoints, rightBottom);

        // 该点在构建第2行时会被更新
        PointF sharedPoint = new PointF();
        // This is a placeholder at x 0 that must stay at index 3. buildAKeyHotSpot or
        // buildSecondRowKeyHotSpot later fetch it by that index and overwrite it in place with the
        // right-top of a row-2 key.
        sharedPoint.x = 0.0f;
        sharedPoint.y = nextRowTopY;
        addReusedPoint(keyHotPoints, sharedPoint);

        // The order right-bottom, shared vertex, left-bottom keeps the shared vertex at index 3;
        // adding points in another order would break that lookup.
        PointF leftBottom = new PointF();
        leftBottom.x = startX;
        leftBottom.y = bottomY;
        addReusedPoint(keyHotPoints, leftBottom);

        KeySpotInfo keyHotSpotInfo = new KeySpotInfo();
        keyHotSpotInfo.x = endX;
        return keyHotSpotInfo;
    }

    /**
     * 构建第1行最后一个按键的热区
     *
     * @param key          key
     * @param keyHotPoints hot ranges of the key
     * @param endX         上一个按键的结束X坐标
     * @param bottomLineY  热区底部的Y坐标
     * @param topLineY     按键之间的水平间隙
     * @return the key info
     */
    private KeySpotInfo buildSpacebarLeftHotSpot(Keyboard.Key key, HotRange keyHotPoints,
                                                 float endX, float bottomLineY, float topLineY) {
        // As buildFirstRowHotSpots calls it, bottomLineY is the row's bottomY and topLineY carries
        // the key gap.
        if (key == null || keyHotPoints == null) {
            return null;
        }

        // 左上
        PointF topLeft = new PointF();
        topLeft.x = endX;
        topLeft.y = key.getY();
        addReusedPoint(keyHotPoints, topLeft);

        // 右上，接触到键盘的右侧
        endX = width;
        PointF topRight = new PointF();
        topRight.x = endX;
        topRight.y = key.getY();
        addReusedPoint(keyHotPoints, topRight);

        // 右下
        PointF rightBottom = new PointF();
        rightBottom.x = endX;
        // With 18 or fewer keys the right-bottom stays at y 0.
        if (keys != null && keys.length > 18) {
            rightBottom.y = keys[18].getY();
        }
        addReusedPoint(keyHotPoints, rightBottom);

        // 左下
        PointF bottomLeftPoint = new PointF();
        // The left-bottom sits half a gap left of the key; for example, key x 540 with a gap of 10
        // gives 535.
        bottomLeftPoint.x = key.getX() - topLineY / 2.0f;
        bottomLeftPoint.y = bottomLineY;
        addReusedPoint(keyHotPoints, bottomLeftPoint);

        KeySpotInfo keyHotSpotInfo = new KeySpotInfo();
        // Returns the keyboard width; this is the row's last key, so the value is not used
        // further.
        keyHotSpotInfo.x = endX;
        return keyHotSpotInfo;
    }

    /**
     * 初始化第2行键的热区
     *
     * @param keyGap       按键之间的水平间隙
     * @param rowGap       行之间的垂直间隙
     * @param firstRowInfo 第1行热区信息
     * @return 第2行热区信息
     */
    private RowHotSpotInfo buildSecondRowHotSpots(float keyGap, float rowGap, RowHotSpotInfo firstRowInfo) {
        RowHotSpotInfo rowHotSpotInfo = new RowHotSpotInfo();
        // This is the top of key 10, set by row 1. Every row-2 zone except key 18's uses it as its
        // top y.
        float previousLineBottomCenterY = firstRowInfo.bottomY;
        Logger.logDebug(TAG, "previousLineBottomCenterY:" + previousLineBottomCenterY);
        if (keys == null) {
            Logger.logInfo(TAG, "initSecondRowHotSpots mKeys is null.");
            return rowHotSpotInfo;
        }
        // endX carries each key's right x to the next key. bottomY is set once for key 10 and
        // reused for the whole row.
        float endX = 0.0f;
        float bottomY = 0.0f;
        for (int i = 10; i <= 18; i++) {
            Keyboard.Key key = keys[i];
            HotRange keyHotPoints = new HotRange();
            if (i == 10) {
                // The bottom sits halfway down the gap above key 19; for example, key 19 at y 200
                // with a gap of 12 gives 194.
                bottomY = keys[19].getY() - rowGap / 2.0f;
                endX = buildAKeyHotSpot(key, keyHotPoints, i, bottomY, previousLineBottomCenterY, keyGap).x;
            } else {
                // The last argument 10 is the index distance to the row-1 key above; for example,
                // key 13 reads vertices of key 3.
                endX = buildSecondRowKeyHotSpot(key, keyHotPoints, i, endX, bottomY,
                        previousLineBottomCenterY, keyGap, 10).x;
            }
            hotRanges.put(key, keyHotPoints);
        }
        return rowHotSpotInfo;
    }

    /**
     * 构建第2行第1个按键的热区
     */
    private KeySpotInfo buildAKeyHotSpot(Keyboard.Key key, HotRange keyHotPoints, int index,
                                         float bottomY, float topY, float keyGap) {
        if (key == null || keyHotPoints == null) {
            return null;
        }
        // Starts with copies of key 0's left-bottom (vertex 3) and right-bottom (vertex 2), so the
        // top of key 10's zone follows the bottom of key 0's zone.
        addReferencePoints(keyHotPoints, 0, 3);
        addReferencePoints(keyHotPoints, 0, 2);

        float endX = keys[index + 1].getX() - keyGap / 2.0f;
        PointF rightTop = new PointF();
        rightTop.x = endX;
        rightTop.y = topY;
        addReusedPoint(keyHotPoints, rightTop);

        // 更新第1行第2个按键热区的共享顶点
        PointF sharedPoint = getRangePoint(1, 3);
        if (sharedPoint != null) {
            sharedPoint.set(rightTop.x, rightTop.y);
        }

        PointF rightBottom = new PointF();
        rightBottom.x = endX;
        rightBottom.y = bottomY;
        addReusedPoint(keyHotPoints, rightBottom);

        // This point lies one gap right of key 19, at its top y. buildEdgeHotSpot reads it back as
        // the second-from-last vertex, so it must stay just before leftBottom.
        PointF thirdRowPoint = new PointF();
        thirdRowPoint.x = keys[19].getX() + keys[19].getWidth() + keyGap;
        thirdRowPoint.y = keys[19].getY();
        addReusedPoint(keyHotPoints, thirdRowPoint);

        // Left-bottom at x 0 and the key's own bottom. buildEdgeHotSpot reads it as the last
        // vertex, which gives six vertices in all.
        PointF leftBottom = new PointF();
        leftBottom.x = 0.0f;
        leftBottom.y = key.getY() + key.getHeight();
        addReusedPoint(keyHotPoints, leftBottom);

        KeySpotInfo keyHotSpotInfo = new KeySpotInfo();
        keyHotSpotInfo.x = endX;
        return keyHotSpotInfo;
    }

    /**
     * 构建第2行其余按键的热区
     */
    private KeySpotInfo buildSecondRowKeyHotSpot(Keyboard.Key key, HotRange keyHotPoints, int index,
                                                 float startX, float bottomY, float topY, float keyGap,
                                                 int rowOffset) {
        if (key == null || keyHotPoints == null) {
            return null;
        }
        float halfGap = keyGap / 2.0f;
        float endX = 0.0f;
        // The first vertex copies the previous key's vertex 2, which is that key's right-top, so
        // neighbours share an edge point.
        addReferencePoints(keyHotPoints, index - 1, 2);
        int upperIndex = index - rowOffset;
        // The second vertex copies the row-1 key's vertex 2, its right-bottom; for example, key 12
        // copies key 2's.
        addReferencePoints(keyHotPoints, upperIndex, 2);

        PointF rightTop = new PointF();
        // Key 17 ends at its own right side with no half gap, and key 18 ends at the keyboard
        // width. The others end halfway into the gap before the next key.
        if (index == 17) {
            endX = key.getX() + key.getWidth();
        } else if (index != 18) {
            if (keys != null) {
                endX = keys[index + 1].getX() - halfGap;
            } else {
                Logger.logInfo(TAG, "mKeys is null");
            }
        } else {
            endX = width;
        }
        rightTop.x = endX;
        // Key 18's right-top rises to its own top y instead of the row-2 top.
        if (index == 18) {
            rightTop.y = key.getY();
        } else {
            rightTop.y = topY;
        }
        addReusedPoint(keyHotPoints, rightTop);

        // 更新上一行对应按键热区的共享顶点
        if (index != 18 && keys != null) {
            upperIndex++;
            PointF sharedPoint = getRangePoint(upperIndex, 3);
            if (sharedPoint != null) {
                sharedPoint.set(rightTop.x, rightTop.y);
            }
        }
        // Keys 11–17 end with five vertices and key 18 with six. Row 3 fetches their vertices 3
        // and 4 by position.
        return completeSecondRowKeyHotSpot(keyHotPoints, index, startX, bottomY, endX, keyGap);
    }

    /**
     * 补全第2行按键热区的底部顶点
     */
    private KeySpotInfo completeSecondRowKeyHotSpot(HotRange keyHotPoints, int index, float startX,
                                                    float bottomY, float endX, float keyGap) {
        // Right-bottom first, then for key 18 only a point one gap left of key 27 at its top y,
        // then left-bottom at the previous key's right x.
        addReusedPoint(keyHotPoints, new PointF(endX, bottomY));
        if (index == 18) {
            // With 27 or fewer keys, key 18 gets five vertices, and lookups of its vertex 4 then
            // land on left-bottom.
            if (keys != null && keys.length > 27) {
                PointF thirdRowPoint = new PointF();
                thirdRowPoint.x = keys[27].getX() - keyGap;
                thirdRowPoint.y = keys[27].getY();
                addReusedPoint(keyHotPoints, thirdRowPoint);
            }
        }
        PointF leftBottom = new PointF();
        leftBottom.x = startX;
        leftBottom.y = bottomY;
        addReusedPoint(keyHotPoints, leftBottom);

        KeySpotInfo keyHotSpotInfo = new KeySpotInfo();
        keyHotSpotInfo.x = endX;
        return keyHotSpotInfo;
    }

    /**
     * 构建第3行第1个按键的热区
     *
     * @param key          key
     * @param keyHotPoints hot ranges of the key
     * @param topLineY     热区底部的Y坐标
     * @param bottomLineY  按键之间的水平间隙
     * @return the key info
     */
    private KeySpotInfo buildEdgeHotSpot(Keyboard.Key key, HotRange keyHotPoints,
                                         float topLineY, float bottomLineY) {
        // As buildThirdRowHotSpots calls it, topLineY is the row-3 bottom y and bottomLineY
        // carries the key gap.
        if (key == null || keyHotPoints == null) {
            return null;
        }
        // 重用第2行第1个按键热区末尾的顶点
        PointF leftTopPoint = getRangePointFromEnd(10, 1);
        if (leftTopPoint != null) {
            PointF leftTop = new PointF();
            leftTop.set(leftTopPoint);
            addReusedPoint(keyHotPoints, leftTop);
        }

        PointF leftBottomPoint = getRangePointFromEnd(10, 2);
        if (leftBottomPoint != null) {
            PointF leftBottom = new PointF();
            leftBottom.set(leftBottomPoint);
            addReusedPoint(keyHotPoints, leftBottom);
        }

        // The right edge is one gap past the key's right side, but the returned x leaves the gap
        // out. For example, key x 20, width 60 and gap 10 give a vertex at 90 and a return of 80.
        float rightBottomEndX = key.getX() + key.getWidth();
        PointF rightBottom = new PointF();
        rightBottom.x = bottomLineY + rightBottomEndX;
        rightBottom.y = topLineY;
        addReusedPoint(keyHotPoints, rightBottom);

        // The left-bottom reuses the copied left-top's x, giving x 0 at the row-3 bottom; it is
        // skipped when key 10 has no zone.
        if (leftTopPoint != null) {
            PointF rightTop = new PointF();
            rightTop.x = leftTopPoint.x;
            rightTop.y = topLineY;
            addReusedPoint(keyHotPoints, rightTop);
        }

        KeySpotInfo keyHotSpotInfo = new KeySpotInfo();
        keyHotSpotInfo.x = rightBottomEndX;
        return keyHotSpotInfo;
    }

    /**
     * 初始化第3行键的热区
     *
     * @param bottomLineY 按键之间的水平间隙
     * @param topLineY    行之间的垂直间隙
     */
    private void buildThirdRowHotSpots(float bottomLineY, float topLineY) {
        if (keys == null) {
            Logger.logInfo(TAG, "initThirdRowHotSpots mKeys is null.");
            return;
        }

        // Row-3 zones end halfway down the gap above key 28; for example, key 28 at y 300 with a
        // gap of 12 gives 294.
        float topY = keys[28].getY() - topLineY / 2;
        float endX = 0.0f;
        // endX is read only by key 27, which takes key 26's right x as its left-bottom x.
        for (int i = 19; i <= 27; i++) {
            Keyboard.Key key = keys[i];
            HotRange keyHotPoints = new HotRange();
            if (i == 19) {
                KeySpotInfo keySpotInfo = buildEdgeHotSpot(key, keyHotPoints, topY, bottomLineY);
                endX = keySpotInfo.x;
            } else if (i >= 19 && i <= 26) {
                KeySpotInfo keySpotInfo = buildRowKeyHotSpot(i, 9, key, keyHotPoints, topY);
                endX = keySpotInfo.x;
            } else if (i == 27) {
                KeySpotInfo keySpotInfo = buildRightEdgeHotSpot(key, keyHotPoints, endX, topY);
                endX = keySpotInfo.x;
            }
            hotRanges.put(key, keyHotPoints);
        }
    }

    /**
     * 构建第3行中间按键的热区
     */
    private KeySpotInfo buildRowKeyHotSpot(int index, int rowOffset, Keyboard.Key key,
                                           HotRange keyHotPoints, float bottomY) {
        if (key == null || keyHotPoints == null) {
            return null;
        }
        // 重用左侧按键的顶点
        PointF leftTop = new PointF();
        // The left-top copies the previous key's vertex 1. Key 21 takes vertex 2 instead, because
        // key 20 has one more leading vertex.
        PointF leftTopPoint = getRangePoint(index - 1, index == 21 ? 2 : 1);
        if (leftTopPoint != null) {
            leftTop.set(leftTopPoint);
            addReusedPoint(keyHotPoints, leftTop);
        }
        // Key 20 adds key 10's right-bottom so its top edge follows key 10's bottom. It also swaps
        // leftTop for a fresh point, so endX starts at 0.
        if (index == 20) {
            leftTop = new PointF();
            if (keys.length > 10) {
                addReferencePoints(keyHotPoints, 10, 3);
            }
        }
        float endX = leftTop.x;

        // 重用上一行对应按键的顶点
        PointF rightTop = new PointF();
        // The right-top copies vertex 3 of row-2 key index-9, its right-bottom; for example, key
        // 22 copies key 13's. The right x then comes from that point.
        int upperIndex = index - rowOffset;
        if (keys.length > upperIndex) {
            PointF upperPoint = getRangePoint(upperIndex, 3);
            if (upperPoint != null) {
                rightTop.set(upperPoint);
                endX = rightTop.x;
                addReusedPoint(keyHotPoints, rightTop);
            }
        }
        // Key 26 adds key 18's vertex 4, the point one gap left of key 27, and takes its x as the
        // right edge; key 27's zone starts there.
        if (index == 26) {
            PointF lastTop = new PointF();
            if (keys.length > 18) {
                PointF upperLastPoint = getRangePoint(18, 4);
                if (upperLastPoint != null) {
                    endX = upperLastPoint.x;
                    lastTop.set(upperLastPoint);
                    addReusedPoint(keyHotPoints, lastTop);
                }
            }
        }
        return buildCenterHotSpot(key, keyHotPoints, index, bottomY, endX);
    }

    /**
     * 第3行最后一个按键，构建热区
     *
     * @param key          key
     * @param keyHotPoints hot ranges of the key
     * @param endX         上一个按键的结束X坐标
     * @param topY         热区底部的Y坐标
     * @return the key info
     */
    private KeySpotInfo buildRightEdgeHotSpot(Keyboard.Key key, HotRange keyHotPoints,
                                              float endX, float topY) {
        // endX is key 26's right x, one gap left of key 27, and topY is the row-3 bottom.
        if (key == null || keyHotPoints == null) {
            return null;
        }
        // 重用第2行最后一个按键的顶点
        PointF upperPoint = getRangePoint(18, 4);
        if (upperPoint != null) {
            PointF leftTop = new PointF();
            leftTop.set(upperPoint);
            addReusedPoint(keyHotPoints, leftTop);
        }

        // The right-top takes the keyboard width and the y of key 18's right-bottom, so this zone
        // starts at the bottom of row 2 on the right.
        PointF upperRightPoint = getRangePoint(18, 3);
        float rightX = width;
        if (upperRightPoint != null) {
            PointF rightTop = new PointF();
            rightTop.x = rightX;
            rightTop.y = upperRightPoint.y;
            addReusedPoint(keyHotPoints, rightTop);
        }

        PointF rightBottom = new PointF();
        rightBottom.x = rightX;
        rightBottom.y = topY;
        addReusedPoint(keyHotPoints, rightBottom);

        PointF leftBottom = new PointF();
        leftBottom.x = endX;
        leftBottom.y = topY;
        addReusedPoint(keyHotPoints, leftBottom);

        // Four vertices result: key 18's vertex 4, the two corners at the keyboard width, and the
        // left-bottom at endX. The width is returned.
        KeySpotInfo keyHotSpotInfo = new KeySpotInfo();
        keyHotSpotInfo.x = rightX;
        return keyHotSpotInfo;
    }

    /**
     * 重用指定按键热区的某个点。
     *
     * @param keyHotPoints keyHotPoints
     * @param colIndex     key index
     * @param pointIndex   the point index of the ranges
     */
    private void addReferencePoints(HotRange keyHotPoints, int colIndex, int pointIndex) {
        // Adds a copy, not the stored point, so changing the copy later leaves the source polygon
        // alone. Nothing is added when the key has no zone or the index is out of range.
        PointF rangePoint = new PointF();
        if (keys == null) {
            Logger.logDebug(TAG, "reuseReferKeyPoints mHotSpots or mKeys is null.");
            return;
        }

        PointF leftTopPoint = getRangePoint(colIndex, pointIndex);
        if (leftTopPoint != null) {
            rangePoint.set(leftTopPoint);
            addReusedPoint(keyHotPoints, rangePoint);
        }
    }

    /**
     * 重用第3行索引22至24按键热区末尾的顶点
     *
     * @param keyHotPoints keyHotPoints
     */
    private void addNeighborPoints(HotRange keyHotPoints) {
        // Used by buildRightShiftHotSpot. From key 22 it takes the third-last vertex (its right
        // side at key 31's top) and the fourth-last (its row-3 right-bottom). It then takes key
        // 23's second-to-last and key 24's second-to-last, tracing under row 3 from key 22 to key
        // 24.
        PointF rightTopPoint = getRangePointFromEnd(22, 3);
        if (rightTopPoint != null) {
            PointF rightTop = new PointF();
            rightTop.set(rightTopPoint);
            addReusedPoint(keyHotPoints, rightTop);
        }

        PointF rightBottomPoint = getRangePointFromEnd(22, 4);
        if (rightBottomPoint != null) {
            PointF rightBottom = new PointF();
            rightBottom.set(rightBottomPoint);
            addReusedPoint(keyHotPoints, rightBottom);
        }

        PointF bottomRightPoint = getRangePointFromEnd(23, 2);
        if (bottomRightPoint != null) {
            PointF rightTop = new PointF();
            rightTop.set(bottomRightPoint);
            addReusedPoint(keyHotPoints, rightTop);
        }

        PointF bottomLeftPoint = getRangePointFromEnd(24, 2);
        if (bottomLeftPoint != null) {
            PointF rightTop1 = new PointF();
            rightTop1.set(bottomLeftPoint);
            addReusedPoint(keyHotPoints, rightTop1);
        }
    }

    /**
     * 补全第3行中间按键的热区
     *
     * @param key          key
     * @param keyHotPoints hot ranges of the key
     * @param index        index
     * @param bottomLineY  热区底部的Y坐标
     * @param endX         热区右侧的X坐标
     * @return the key info
     */
    private KeySpotInfo buildCenterHotSpot(Keyboard.Key key, HotRange keyHotPoints,
                                           int index, float bottomLineY, float endX) {
        // Right-bottom at the row-3 bottom under endX. addBottomRowPoints then appends the
        // remaining bottom vertices and the left-bottom.
        PointF rangePoint = new PointF();
        rangePoint.x = endX;
        rangePoint.y = bottomLineY;
        addReusedPoint(keyHotPoints, rangePoint);

        // 底部行增加相应的点
        addBottomRowPoints(index, key, keyHotPoints);

        KeySpotInfo keyHotSpotInfo = new KeySpotInfo();
        keyHotSpotInfo.x = endX;
        return keyHotSpotInfo;
    }

    /**
     * 底部行增加相应的点
     *
     * @param index        index
     * @param key          key
     * @param keyHotPoints hot ranges of the key
     */
    private void addBottomRowPoints(int index, Keyboard.Key key, HotRange keyHotPoints) {
        if (keys == null) {
            Logger.logInfo(TAG, "initBottomHotOfBandC mKeys is null.");
            return;
        }

        // Keys 22 and 24 each get two vertices at key 31's top y. Key 31's zone later copies them
        // back out of these polygons by position from the end.
        if (index == 22) {
            // 与第4行索引31按键顶部对齐的两个点
            PointF bottomLeftPoint = new PointF();
            bottomLeftPoint.x = key.getX() + key.getWidth();
            bottomLeftPoint.y = keys[31].getY();
            addReusedPoint(keyHotPoints, bottomLeftPoint);
            PointF bottomRightPoint = new PointF();
            bottomRightPoint.x = keys[31].getX();
            bottomRightPoint.y = keys[31].getY();
            addReusedPoint(keyHotPoints, bottomRightPoint);
        } else if (index == 24) {
            // 与第4行索引31按键顶部对齐的两个点
            PointF bottomLeftPoint = new PointF();
            bottomLeftPoint.x = keys[31].getX() + keys[31].getWidth();
            bottomLeftPoint.y = keys[31].getY();
            addReusedPoint(keyHotPoints, bottomLeftPoint);
            PointF bottomRightPoint = new PointF();
            bottomRightPoint.x = key.getX();
            bottomRightPoint.y = keys[31].getY();
            addReusedPoint(keyHotPoints, bottomRightPoint);
        }

        // 重用左侧按键的顶点
        int row = index == 21 ? 3 : 2;
        int pi = index - 1;
        if (keys.length > pi) {
            addReferencePoints(keyHotPoints, index - 1, row);
        }
    }

    /**
     * 初始化第4行键的热区
     *
     * @param keyGap 按键之间的水平间隙
     */
    private void buildFourthRowHotSpots(float keyGap) {
        if (keys == null) {
            Logger.logInfo(TAG, "initFourthRowHotSpots mKeys is null.");
            return;
        }
        int length = keys.length;
        // Every row-4 zone reaches down to the keyboard height.
        float bottomY = height;
        float endX = 0.0f;
        // Keys 28 to 31 have their own builders. Each key from 32 to the end goes through
        // buildPeriodAndEnterHotSpot, which reads row-3 key i-7.
        for (int i = 28; i < length; i++) {
            Keyboard.Key key = keys[i];
            HotRange keyHotPoints = new HotRange();
            if (i == 28) {
                bottomY = height;
                // endX here is key 19's right-bottom x, not key 28's half-gap edge; key 29 does
                // not read it.
                endX = buildLeftShiftHotSpot(key, keyHotPoints, bottomY, keyGap).x;
            } else if (i == 29) {
                // Key 29's returned x is not read: key 30 does not use endX, and key 31 overwrites
                // it.
                endX = buildFourthRowSecondKeyHotSpot(key, keyHotPoints, bottomY).x;
            } else if (i == 30) {
                buildFourthRowThirdKeyHotSpot(key, keyHotPoints, bottomY);
            } else if (i == 31) {
                // Key 31's right x becomes key 32's bottom-right x.
                endX = buildRightShiftHotSpot(key, keyHotPoints, bottomY).x;
            } else {
                // endX is not updated by the third key. Each key from 32 up receives the previous
                // key's unshifted right edge, taken from the third-row key above it.
                buildPeriodAndEnterHotSpot(i, keyGap, keyHotPoints, endX, bottomY);
                // For example, after key 32 this is key 25's second-to-last x, which key 33 uses
                // as its bottom-right.
                PointF upperRightPoint = getRangePointFromEnd(i - 7, 2);
                if (upperRightPoint != null) {
                    endX = upperRightPoint.x;
                }
            }
            hotRanges.put(key, keyHotPoints);
        }
    }

    /**
     * 构建第4行第1个按键的热区
     *
     * @param key          key
     * @param keyHotPoints keyHotPoints
     * @param topLineY     热区底部的Y坐标
     * @param bottomLineY  按键之间的水平间隙
     * @return the key info
     */
    private KeySpotInfo buildLeftShiftHotSpot(Keyboard.Key key, HotRange keyHotPoints,
                                              float topLineY, float bottomLineY) {
        // For key 28, topLineY carries the keyboard height and bottomLineY carries the key gap.
        if (key == null || keyHotPoints == null) {
            return null;
        }
        PointF bottomLeftPoint = new PointF();

        KeySpotInfo keyHotSpotInfo = new KeySpotInfo();
        if (keys == null) {
            return keyHotSpotInfo;
        }

        // 重用第3行第1个按键热区末尾的顶点
        PointF fromLeftBottomPoint = getRangePointFromEnd(19, 1);
        if (fromLeftBottomPoint != null) {
            bottomLeftPoint.set(fromLeftBottomPoint);
            addReusedPoint(keyHotPoints, bottomLeftPoint);
        }

        PointF fromTopRightPoint = getRangePointFromEnd(19, 2);
        // Both points must exist; otherwise the zone keeps only its first vertex and the returned
        // x stays 0.
        if (fromTopRightPoint != null && fromLeftBottomPoint != null) {
            float endX = fromTopRightPoint.x;
            PointF topRightPoint = new PointF();
            topRightPoint.set(fromTopRightPoint);
            float keyRightX = key.getX() + key.getWidth();
            // The right edge is half a gap past key 28; for example, a right side at 90 with a gap
            // of 10 puts it at 95.
            float halfGap = bottomLineY / 2.0f;
            topRightPoint.x = keyRightX + halfGap;
            addReusedPoint(keyHotPoints, topRightPoint);

            PointF rightBottomPoint = new PointF();
            rightBottomPoint.x = key.getX() + key.getWidth() + halfGap;
            rightBottomPoint.y = topLineY;
            addReusedPoint(keyHotPoints, rightBottomPoint);

            PointF leftTopPoint = new PointF();
            leftTopPoint.x = fromLeftBottomPoint.x;
            leftTopPoint.y = topLineY;
            addReusedPoint(keyHotPoints, leftTopPoint);

            // Returns key 19's right-bottom x, not the half-gap edge just built.
            keyHotSpotInfo.x = endX;
        }
        return keyHotSpotInfo;
    }

    /**
     * 构建第4行第2个按键的热区
     */
    private KeySpotInfo buildFourthRowSecondKeyHotSpot(Keyboard.Key key, HotRange keyHotPoints, float bottomY) {
        KeySpotInfo keyHotSpotInfo = new KeySpotInfo();
        if (key != null && hotRanges != null && keys != null) {
            // The left-top copies key 28's vertex 1, its half-gap right-top, so the two zones meet
            // there.
            PointF leftTopPoint = getRangePoint(28, 1);
            if (leftTopPoint != null) {
                PointF leftTop = new PointF();
                leftTop.set(leftTopPoint);
                addReusedPoint(keyHotPoints, leftTop);
            }

            // Key 20's second-to-last vertex is its right-bottom at the row-3 bottom, so key 29's
            // right edge lines up with key 20's.
            PointF upperPoint = getRangePointFromEnd(20, 2);
            if (upperPoint != null) {
                float endX = upperPoint.x;
                PointF rightTop = new PointF();
                rightTop.set(upperPoint);
                addReusedPoint(keyHotPoints, rightTop);

                PointF rightBottom = new PointF();
                rightBottom.x = endX;
                rightBottom.y = bottomY;
                addReusedPoint(keyHotPoints, rightBottom);
                keyHotSpotInfo.x = endX;
            }

            // Read again to place the left-bottom at the keyboard height, directly below the
            // left-top.
            PointF leftBottomPoint = getRangePoint(28, 1);
            if (leftBottomPoint != null) {
                PointF leftBottom = new PointF();
                leftBottom.x = leftBottomPoint.x;
                leftBottom.y = bottomY;
                addReusedPoint(keyHotPoints, leftBottom);
            }
        }
        // When key 20's point is missing, the zone has only the left vertices and x stays 0.
        return keyHotSpotInfo;
    }

    /**
     * 构建第4行第3个按键的热区
     */
    private KeySpotInfo buildFourthRowThirdKeyHotSpot(Keyboard.Key key, HotRange keyHotPoints, float bottomY) {
        if (key == null || hotRanges == null || keys == null) {
            return null;
        }
        // Key 21's last two vertices are its left-bottom and right-bottom on the row-3 bottom,
        // taken in that order as this zone's top edge.
        PointF firstPoint = getRangePointFromEnd(21, 1);
        if (firstPoint != null) {
            PointF point = new PointF();
            point.set(firstPoint);
            addReusedPoint(keyHotPoints, point);
        }

        PointF secondPoint = getRangePointFromEnd(21, 2);
        if (secondPoint != null) {
            PointF point = new PointF();
            point.set(secondPoint);
            addReusedPoint(keyHotPoints, point);
        }

        // Key 22's second-to-last vertex lies at key 31's left x and top y, so this zone's right
        // edge runs down key 31's left side to the keyboard height.
        PointF rightTopPoint = getRangePointFromEnd(22, 2);
        KeySpotInfo keyHotSpotInfo = new KeySpotInfo();
        if (rightTopPoint != null) {
            PointF rightTop = new PointF();
            rightTop.set(rightTopPoint);
            addReusedPoint(keyHotPoints, rightTop);

            float endX = rightTopPoint.x;
            PointF rightBottom = new PointF();
            rightBottom.x = endX;
            rightBottom.y = bottomY;
            addReusedPoint(keyHotPoints, rightBottom);

            // Key 29's vertex 2 is its right-bottom, so keys 29 and 30 share that x.
            PointF sharedPoint = getRangePoint(29, 2);
            if (sharedPoint != null) {
                float sharedX = sharedPoint.x;
                PointF leftBottom = new PointF();
                leftBottom.x = sharedX;
                leftBottom.y = bottomY;
                addReusedPoint(keyHotPoints, leftBottom);
            }
            keyHotSpotInfo.x = endX;
        }
        // The row loop ignores this return, so endX still holds key 29's right x afterwards.
        return keyHotSpotInfo;
    }

    /**
     * 构建第4行第4个按键的热区
     *
     * @param key          key
     * @param keyHotPoints hot ranges of the key
     * @param topLineY     热区底部的Y坐标
     * @return the key info
     */
    private KeySpotInfo buildRightShiftHotSpot(Keyboard.Key key, HotRange keyHotPoints,
                                               float topLineY) {
        // topLineY carries the keyboard height here.
        KeySpotInfo keyHotSpotInfo = new KeySpotInfo();
        if (key == null || keys == null) {
            return keyHotSpotInfo;
        }

        // 重用第3行索引22按键的顶点
        PointF beforKeyTopRight = getRangePointFromEnd(22, 2);
        if (beforKeyTopRight != null) {
            PointF topRight = new PointF();
            topRight.set(beforKeyTopRight);
            addReusedPoint(keyHotPoints, topRight);
        }

        addNeighborPoints(keyHotPoints);

        // 重用第3行索引24按键的顶点
        float endX = 0.0f;
        // Key 24's third-to-last vertex is at key 31's right x and top y. That x becomes this
        // zone's right edge and is returned.
        PointF rightBottomPoint = getRangePointFromEnd(24, 3);
        if (rightBottomPoint != null) {
            PointF rightBottom = new PointF();
            rightBottom.set(rightBottomPoint);
            addReusedPoint(keyHotPoints, rightBottom);

            endX = rightBottomPoint.x;
            PointF rightTop1 = new PointF();
            rightTop1.x = endX;
            rightTop1.y = topLineY;
            addReusedPoint(keyHotPoints, rightTop1);
        }

        // 与第4行第3个按键共享X坐标
        PointF sharedRightBottom = getRangePoint(30, 2);
        if (sharedRightBottom != null) {
            PointF rightTop1 = new PointF();
            rightTop1.x = sharedRightBottom.x;
            rightTop1.y = topLineY;
            addReusedPoint(keyHotPoints, rightTop1);
        }

        // Stays 0 when key 24's point is missing.
        keyHotSpotInfo.x = endX;
        return keyHotSpotInfo;
    }

    /**
     * 构建第4行其余按键的热区
     *
     * @param index        index
     * @param topLineY     按键之间的水平间隙
     * @param keyHotPoints keyHotPoints
     * @param endX         上一个按键的结束X坐标
     * @param bottomLineY  热区底部的Y坐标
     */
    private void buildPeriodAndEnterHotSpot(int index, float topLineY,
                                            HotRange keyHotPoints, float endX, float bottomLineY) {
        // topLineY carries the key gap and bottomLineY the keyboard height. endX is the right x
        // the row loop carried over from the previous key.
        if (keys == null) {
            Logger.logInfo(TAG, "initPeriodAndEnterKeyHotSpots mKeys is null.");
            return;
        }

        // Adds the first vertex. The rest come from row-3 key index-7; for example, key 33 reads
        // key 26.
        addSpecialPoints(index, topLineY, keyHotPoints);
        // 与上一行对应按键的顶点对齐
        PointF topLeftPoint = getRangePointFromEnd(index - 7, 2);
        if (topLeftPoint != null) {
            PointF topLeft = new PointF();
            float topLeftX = topLeftPoint.x;
            // Key 34 reaches the keyboard width, and key 33 ends one gap left of key 26's
            // right-bottom. For example, with that x at 700 and a gap of 10, key 33 ends at 690.
            if (index == 34) {
                topLeft.x = width; // 接触到键盘的右侧
            } else if (index == 33) {
                topLeft.x = topLeftX - topLineY; // 向左偏移一个间隙
            } else {
                topLeft.x = topLeftX;
            }
            topLeft.y = topLeftPoint.y;
            addReusedPoint(keyHotPoints, topLeft);

            PointF bottomLeft = new PointF();
            if (index == 34) {
                bottomLeft.x = width;
            } else if (index == 33) {
                bottomLeft.x = topLeftX - topLineY;
            } else {
                bottomLeft.x = topLeftX;
            }
            bottomLeft.y = bottomLineY;
            addReusedPoint(keyHotPoints, bottomLeft);

            PointF bottomRight = new PointF();
            // Key 34's bottom-right also moves a gap left. With key 26's right at 700 and a gap of
            // 10, it sits at 690, where key 33's right edge is.
            bottomRight.x = index == 34 ? endX - topLineY : endX;
            bottomRight.y = bottomLineY;
            addReusedPoint(keyHotPoints, bottomRight);
        }
    }

    /**
     * Adds the first vertex of a zone from key 32 on. Key 34 copies key 26's second-to-last
     * vertex, shifted left one gap. Other keys copy the last vertex of row-3 key index-7, and key
     * 32 replaces its x with key 31's vertex 5, the right x of key 31, so key 32 starts where key
     * 31 ends.
     */
    private void addSpecialPoints(int index, float topLineY, HotRange keyHotPoints) {
        if (index == 34) {
            // 重用上一行对应按键的顶点，并向左偏移一个间隙
            PointF rightTopPoint = getRangePointFromEnd(index - 8, 2);
            if (rightTopPoint != null) {
                PointF rightTop = new PointF();
                rightTop.set(rightTopPoint);
                // For example, 700 with a gap of 10 becomes 690, which matches key 33's shifted
                // right edge.
                rightTop.x = rightTopPoint.x - topLineY;
                addReusedPoint(keyHotPoints, rightTop);
            }
        } else {
            // 重用上一行对应按键的顶点
            PointF topLeftPoint = getRangePointFromEnd(index - 7, 1);
            if (topLeftPoint != null) {
                PointF topLeft = new PointF();
                topLeft.set(topLeftPoint);
                PointF rightBottomPoint = getRangePoint(31, 5);

                if (index == 32 && rightBottomPoint != null) {
                    topLeft.x = rightBottomPoint.x;
                }
                addReusedPoint(keyHotPoints, topLeft);
            }
        }
    }

    /**
     * 向热区添加点。
     *
     * @param keyHotPoints keyHotPoints
     * @param point        POINT
     */
    private void addReusedPoint(HotRange keyHotPoints, PointF point) {
        if (keyHotPoints == null || keyHotPoints.points == null) {
            return;
        }
        // Stores the object itself; the order of these calls fixes the vertex order and the
        // positions other builders look up.
        keyHotPoints.points.add(point);
    }

    /**
     * 点是否在热区内
     *
     * @param key key
     * @param x   点的X坐标
     * @param y   点的Y坐标
     * @return 是否在热区范围内
     */
    public boolean isInHotSpot(Keyboard.Key key, int x, int y) {
        // Returns false for a key that has no stored zone.
        if (hotRanges != null) {
            HotRange hotPoints = hotRanges.get(key);
            if (hotPoints != null) {
                ArrayList<PointF> points = hotPoints.points;
                return isInsideRange(x, y, points);
            }
        }
        return false;
    }

    /**
     * Counts how many polygon edges a ray going right from (x, y) crosses, and an odd count means
     * inside. Some on-edge cases return true at once.
     */
    private boolean isInsideRange(int x, int y, ArrayList<PointF> points) {
        if (points == null) {
            return false;
        }

        // For example, a point inside a rectangle crosses only its right edge, so the count is 1
        // and the result true; a point left of it crosses both sides, so the count is 2 and the
        // result false.
        int crossCount = 0;
        int count = points.size();
        for (int i = 0; i < count; i++) {
            PointF p1 = points.get(i);
            // The modulo wraps the last vertex back to the first, which closes the polygon.
            PointF p2 = points.get((i + 1) % points.size());

            // 水平边，判断是否在边上
            if (NumberUtil.isApproximatelyEqual(p1.y, p2.y)) {
                if (NumberUtil.isApproximatelyEqual(y, p1.y) && x >= p1.y && x < p2.y) {
                    return true;
                } else {
                    // Horizontal edges never add a crossing, since the ray runs parallel to them.
                    continue;
                }
            }

            // 点的Y不在边的范围内则忽略
            if (y < NumberUtil.min(p1.y, p2.y)
                    || y > NumberUtil.max(p1.y, p2.y)) {
                continue;
            }

            // 边在点的左侧则忽略
            if (x > NumberUtil.max(p1.x, p2.x)) {
                continue;
            }

            // 垂直边
            if (NumberUtil.isApproximatelyEqual(p1.x, p2.x)) {
                if (NumberUtil.isApproximatelyEqual(x, p1.x)) {
                    // The tests below hold only when p1.y < p2.y. An upward vertical edge falls
                    // through to the general test, where cx equals its x.
                    if (y >= p1.y && y < p2.y) {
                        return true;
                    } else {
                        continue;
                    }
                } else {
                    // A vertical edge right of the point counts once when y lies in the half-open
                    // span from p1.y up to, but not including, p2.y.
                    if (y >= p1.y && y < p2.y) {
                        crossCount++;
                        continue;
                    }
                }
            }

            // 按照比例，求出与射线的交点x坐标
            double cx = (double) (y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;

            // 恰好在直线上
            if (NumberUtil.isEqual(cx, x)) {
                return true;
            }

            // 判断射线与边是否相交
            if (isCrossingEdge(x, y, cx, p1, p2)) {
                crossCount++;
            }
        }

        // An odd count means inside: 1 or 3 crossings return true, 0 or 2 return false.
        return (crossCount & 0x01) == 1;
    }

    /**
     * 获取指定键的某个点。
     *
     * @param keyIndex 按键索引
     * @param pointIndex 点索引
     * @return 对应的点，不存在时返回null
     */
    @Nullable
    private PointF getRangePoint(int keyIndex, int pointIndex) {
        // Returns the stored object, not a copy, so set() on the result edits that key's polygon;
        // the second-row builders rely on this.
        ArrayList<PointF> rangePoints = getRangePoints(keyIndex);
        if (rangePoints != null) {
            if (pointIndex < rangePoints.size() && pointIndex >= 0) {
                return rangePoints.get(pointIndex);
            }
        }
        return null;
    }

    /**
     * 从末尾起获取指定键的某个点。
     *
     * @param keyIndex 按键索引
     * @param pointIndex 从末尾起的点序号
     * @return 对应的点，不存在时返回null
     */
    @Nullable
    private PointF getRangePointFromEnd(int keyIndex, int pointIndex) {
        ArrayList<PointF> rangePoints = getRangePoints(keyIndex);
        if (null == rangePoints) {
            return null;
        }
        // pointIndex 1 is the last vertex and 2 the one before it; for example, with six points, 2
        // gives index 4. Zero, or a value past the size, gives null.
        int findIndex = rangePoints.size() - pointIndex;
        if (findIndex < rangePoints.size() && findIndex >= 0) {
            return rangePoints.get(findIndex);
        }
        return null;
    }

    /**
     * Maps a position in keys to that key's vertex list. Returns null for an index out of range,
     * when initialize got a null array, or when that key's zone is not built yet; this is why rows
     * must be built in order.
     */
    @Nullable
    private ArrayList<PointF> getRangePoints(int keyIndex) {
        if (hotRanges == null || keys == null) {
            return null;
        }
        if (keyIndex >= keys.length || keyIndex < 0) {
            return null;
        }
        HotRange hotPoints = hotRanges.get(keys[keyIndex]);
        if (hotPoints == null) {
            return null;
        }
        return hotPoints.points;
    }

    /**
     * 从射线交叉坐标点中判断是否有交点
     *
     * @param x   射线的起点X 坐标
     * @param y   射线的起点Y坐标
     * @param cx  与交叉的点的X坐标
     * @param p1  交叉的线的起点
     * @param p2  交叉的线的终点
     * @return 存在交点返回true,否则返回false
     */
    private boolean isCrossingEdge(int x, int y, double cx, PointF p1, PointF p2) {
        // Only an intersection strictly right of the point counts.
        if (x < cx) {
            // An intersection at an endpoint, as judged by NumberUtil.isEqual, counts only if the
            // edge's other endpoint lies off the ray's line; for example, cx at p2.x with p2.y
            // equal to y counts when p1.y differs from y.
            if (NumberUtil.isEqual(p2.y, y)
                    && NumberUtil.isEqual(cx, p2.x)) {
                return (!NumberUtil.isEqual(p1.y, y));
            } else if (NumberUtil.isEqual(p1.y, y)
                    && NumberUtil.isEqual(cx, p1.x)) {
                return (!NumberUtil.isEqual(p2.y, y));
            } else {
                return true;
            }
        }
        return false;
    }
}
