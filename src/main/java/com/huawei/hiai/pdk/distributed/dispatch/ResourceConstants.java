/*
 * Has no members; its private constructor blocks all instantiation.
 */
package com.huawei.hiai.pdk.distributed.dispatch;

public class ResourceConstants {
    private ResourceConstants() {
    }


}
