/*
 * Finds user-dictionary words inside a text using a character trie. Each Node holds one character,
 * a list of child nodes for the characters that may follow, and, where a dictionary word ends,
 * that word's value. scanExtendWords checks the text and the trie, then TrieTree.match scans under
 * a read lock and returns a map from each matched text to its value. The scan follows the trie
 * from the root as far as the text allows, records the longest word completed on that walk, and
 * restarts at the character that broke the walk. When the text is empty or no trie is set, the
 * result is null instead of a map.
 */
package com.huawei.hiai.nlu.sdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UserExtendWord {
    private static final String TAG = UserExtendWord.class.getSimpleName();
    /**
     * Null until a trie is assigned; isLoaded and scanExtendWords both treat null as having no
     * dictionary.
     */
    private UserExtendWord.TrieTree trieTree;
    /**
     * Records a word only when it ends on the last character of the text, and only if that text
     * has no value yet, so the first value found for a text is kept.
     */
    private static void recordMatch(char[] sentenceCharArray, Map<String, String> matchResult, String matchWord, int i, UserExtendWord.Node node) {
        if (i == sentenceCharArray.length - 1) {
            String firstMatchWord = (String) matchResult.get(matchWord);
            if (firstMatchWord == null) {
                matchResult.put(matchWord, node.word);
            }
        }
    }

    public UserExtendWord() {
        trieTree = null;
    }

    /**
     * Callers must handle null, which is returned for null or empty content and whenever no trie
     * is set.
     */
    public Map<String, String> scanExtendWords(String content) {
        Map map = null;
        if (TextUtils.isEmpty(content)) {
            LogUtil.logError(TAG, "text is null");
        } else if (trieTree == null) {
            LogUtil.logError(TAG, "not loadExtendWord");
        } else {
            // The timing only feeds the log and does not affect the result.
            long startTime = System.currentTimeMillis();
            map = trieTree.match(content);
            long endTime = System.currentTimeMillis();
            LogUtil.logInfo(TAG, "scanExtendDict cost time" + (endTime - startTime));
        }
        return map;
    }

    public boolean isLoaded() {
        if (trieTree != null) {
            return true;
        }
        return false;
    }

    /**
     * match holds the read lock, so scans can run concurrently, while any holder of the write lock
     * excludes them.
     */
    static class TrieTree {
        UserExtendWord.Node root;
        private final ReadWriteLock rwLock;
        private final Lock readLock;
        private final Lock writeLock;
        private Map<String, String> words;

        TrieTree() {
            // The root's character is never compared; only its children are searched.
            root = new UserExtendWord.Node(' ');
            rwLock = new ReentrantReadWriteLock();
            readLock = rwLock.readLock();
            writeLock = rwLock.writeLock();
            words = new HashMap(16);
        }

        public Map<String, String> match(String source) {
            readLock.lock();
            try {
                char[] chars = source.toCharArray();
                // A fresh map per call, so concurrent scans under the shared read lock never write
                // into the same map.
                HashMap matchResult = new HashMap(16);
                scan(0, chars, matchResult);
                return matchResult;
            } finally {
                readLock.unlock();
            }
        }

        /**
         * Example with the dictionary word "ab" and the text "abc": 'a' and 'b' follow the trie,
         * and since 'b' ends a word, "ab" becomes the pending match. 'c' has no child there, so
         * "ab" is recorded and scanning restarts at index 2, where 'c' starts nothing. The result
         * is {"ab" -> value}.
         */
        private void scan(int startIndex, char[] sentenceCharArray, Map<String, String> matchResult) {
            int pos = startIndex;
            int len = sentenceCharArray.length;
            UserExtendWord.Node preNode = root;
            StringBuilder matchWord = new StringBuilder(16);
            String preMatchWord = null;
            String preMatchValue = null;

            while (pos < len) {
                char key = sentenceCharArray[pos];
                UserExtendWord.Node node = preNode.findChild(key);
                // Text characters that start no dictionary word are skipped one by one while
                // matchWord is still empty.
                if (node == null) {
                    // A walk has started and just ended; only the longest word completed during it
                    // is kept, because each shorter word found earlier was overwritten in
                    // preMatchWord.
                    if (matchWord.length() > 0) {
                        if (preMatchWord != null) {
                            String firstMatchWord = (String) matchResult.get(preMatchWord);
                            if (firstMatchWord == null) {
                                matchResult.put(preMatchWord, preMatchValue);
                            }
                        }

                        // start again at the character that broke the match
                        startIndex++;
                        scan(startIndex, sentenceCharArray, matchResult);
                        // The recursive call scans the rest of the text, so this call stops here;
                        // each broken walk adds one level of recursion.
                        break;
                    }
                    pos++;
                    continue;
                }

                matchWord.append(key);
                // startIndex holds the position of the last matched character, so startIndex + 1
                // on a break is the breaking character.
                startIndex = pos;
                if (node.word != null) {
                    preMatchWord = matchWord.toString();
                    preMatchValue = node.word;
                    UserExtendWord.recordMatch(sentenceCharArray, matchResult, preMatchWord, pos, node);
                    startIndex = pos;
                }

                pos++;
                preNode = node;
            }

            // Covers a walk still open when the text ends. With the words "ab" and "abcd" and the
            // text "abc", the walk reaches 'c' without completing "abcd", so the pending "ab" is
            // recorded here.
            if (pos >= len && preMatchWord != null && matchResult.get(preMatchWord) == null) {
                matchResult.put(preMatchWord, preMatchValue);
            }
        }
    }

    static class Node {
        char ch;
        String word;
        List<UserExtendWord.Node> children;

        Node(char ch) {
            this.ch = ch;
            this.word = null;
            this.children = new LinkedList();
        }

        /**
         * Linear search of the children that returns the first one with this character, or null
         * when none matches or the list is empty.
         */
        public UserExtendWord.Node findChild(char c) {
            Iterator iterator = this.children.iterator();

            UserExtendWord.Node child;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                child = (UserExtendWord.Node) iterator.next();
            } while (child.ch != c);

            return child;
        }
    }
}
