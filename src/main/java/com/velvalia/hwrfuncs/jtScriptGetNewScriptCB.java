/*
 * Callback passed to jtScript_InitNewScript; receives int[] data, a point and three ints.
 */
package com.velvalia.hwrfuncs;

public interface jtScriptGetNewScriptCB {
    void callBackProc(int[] scriptData, jtScriptPoint point, int i, int i2, int i3);
}
