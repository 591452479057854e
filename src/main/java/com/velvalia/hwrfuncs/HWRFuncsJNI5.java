/*
 * Static native bindings, loaded from the hwrfuncs-jni-5 library when the class initializes, to
 * init, query and release script state with Java callbacks.
 */
package com.velvalia.hwrfuncs;

public class HWRFuncsJNI5 {
    /**
     * HandWriteManager.getScriptType returns these values: 1 pen, 3 new brush, 0 pencil.
     */
    public static final int JTSCRIPT_PM_BRUSH_NEW = 3;
    public static final int JTSCRIPT_PM_PEN = 1;
    public static final int JTSCRIPT_PM_PENCIL = 0;

    public static final native int jtScript_GetScript(jtScriptPoint point);

    public static final native int jtScript_InitNewScript(int i, int i2, int i3, int i4, int i5, jtScriptGetNewScriptCB callback);

    public static final native int jtScript_InitScript(int i, int i2, int i3, int i4, jtScriptGetScriptCB callback);

    public static final native int jtScript_UninitScript();

    static {
        System.loadLibrary("hwrfuncs-jni-5");
    }
}
