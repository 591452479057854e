/*
 * Callback passed to jtScript_InitScript; like the new-script callback but receives short[] data.
 */
package com.velvalia.hwrfuncs;

public interface jtScriptGetScriptCB {
    void callBackProc(short[] scriptData, jtScriptPoint point, int i, int i2, int i3);
}
