/*
 * Non-instantiable holder class; the private constructor blocks creating instances.
 */
package com.huawei.hiai.nlu.sdk;

public class NLUConstants {
    private NLUConstants() {
    }

    public static class ErrorCode {
    }

}
