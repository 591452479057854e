/*
 * Maps each lowercase letter to the letters next to it on a QWERTY keyboard and answers whether a
 * second letter is among the first letter's neighbors.
 */
package com.huawei.inputmethod.intelligent.report;

import java.util.LinkedHashMap;

/**
 * Deleted String Sort Util
 */
public class DeletedStringSortUtil {
    // Key order
    private static final char[] keyOrder = new char[]{'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', 'a', 's', 'd', 'f',
            'g', 'h', 'j', 'k', 'l', 'z', 'x', 'c', 'v', 'b', 'n', 'm'};

    // Physical neighbors
    private static final String[] neighborKeys = new String[]{"wa", "qeas", "wrsd" ,"etdf", "ryfg", "tugh", "yihj", "uojk",
            "ipkl", "ol", "qwsz", "weadzx", "ersfzxc", "rtdgxcv", "tyfhcvb", "yugjvbn", "uihkbnm", "iojlnm", "opkm", "asdx",
            "sdfzc", "dfgxv", "fghcb", "ghjvn", "hjkbm", "jkln"};
    private static final Object lock = new Object();
    private static volatile DeletedStringSortUtil instance;
    /**
     * The map is static but filled by the constructor, so it is populated when the singleton is
     * first created.
     */
    private static LinkedHashMap<Character, String> neighborMap = new LinkedHashMap<>(30);

    private DeletedStringSortUtil() {
        initNeighborMap();
    }

    public static DeletedStringSortUtil getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DeletedStringSortUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Pairs keyOrder and neighborKeys by index, so both arrays must keep the same length and
     * order.
     */
    private void initNeighborMap() {
        int size = keyOrder.length;
        for (int i = 0; i < size; i++) {
            char key = keyOrder[i];
            String neighbors = neighborKeys[i];
            neighborMap.put(key, neighbors);
        }
    }

    /**
     * judge whether it is a physical neighbor button
     *
     * @param key1 key1
     * @param key2 key2
     * @return true for neighbors, otherwise false
     */
    public boolean isNeighborKey(char key1, char key2) {
        // Both characters must be mapped lowercase letters, so uppercase letters, digits and other
        // characters give false; only key1's neighbor string is searched, e.g. ('q','w') is true
        // because q maps to "wa", while ('q','q') is false.
        if (neighborMap.containsKey(key1) && neighborMap.containsKey(key2)) {
            String word1Neighbors = neighborMap.get(key1);
            return word1Neighbors.contains(String.valueOf(key2));
        }
        return false;
    }
}
