/*
 * Keeps the pointers that are down, in arrival order and without duplicates, and ends or disables
 * them all at once. add and remove hold the lock for their single change. The bulk methods copy
 * the queue under the lock and call each element after releasing it, so a callback can call remove
 * without disturbing the loop.
 */
package com.huawei.inputmethod.intelligent.ui.view.bubble;

import java.util.ArrayList;

/**
 * The pointers that are down, in the order they went down.
 */
public class PointerTrackerQueue {
    /**
     * Initial capacity 10; it grows past that as needed.
     */
    private final ArrayList<Element> mQueue = new ArrayList<>(10);

    /**
     * A tracked pointer.
     */
    public interface Element {
        /**
         * The pointer is ended without an up event of its own.
         *
         * @param eventTime the time of the event that ends it
         */
        void onPhantomUpEvent(long eventTime);

        /**
         * The pointer sends no key any more.
         *
         * @param playSoundEffect whether a key click sounds
         */
        void disableTracking(boolean playSoundEffect);
    }

    public synchronized void add(Element tracker) {
        // A tracker that is already queued keeps its first place.
        if (!mQueue.contains(tracker)) {
            mQueue.add(tracker);
        }
    }

    public synchronized void remove(Element tracker) {
        mQueue.remove(tracker);
    }

    /**
     * Ends every pointer in the queue with a phantom up event and empties it.
     *
     * @param eventTime the time of the event
     */
    public void releaseAllPointers(long eventTime) {
        Element[] elements;
        synchronized (this) {
            elements = mQueue.toArray(new Element[0]);
            // Cleared in the same locked step as the copy, so a pointer added while the phantom
            // ups run stays queued.
            mQueue.clear();
        }
        for (Element element : elements) {
            element.onPhantomUpEvent(eventTime);
        }
    }

    /**
     * Stops every queued pointer from sending keys; when the keyboard state is ignored, the
     * pointers are dropped as well, so no phantom up restores their keys.
     *
     * @param shouldIgnoreKeyboardState whether the queued pointers are dropped
     */
    public void flush(boolean shouldIgnoreKeyboardState) {
        Element[] elements;
        synchronized (this) {
            elements = mQueue.toArray(new Element[0]);
            // Without the flag the pointers stay queued, so a later releaseAllPointers still sends
            // them phantom ups.
            if (shouldIgnoreKeyboardState) {
                mQueue.clear();
            }
        }
        for (Element element : elements) {
            // false, so disabling plays no key click.
            element.disableTracking(false);
        }
    }
}
