/*
 * Mutable integer point holder with plain getters and setters.
 */
package com.velvalia.hwrfuncs;

/**
 * A point of the ink script, handed to jtScript_GetScript and back through the script callbacks.
 */
public class jtScriptPoint {
    /**
     * Both coordinates start at 0 until set.
     */
    private int x;
    private int y;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
