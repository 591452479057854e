package com.huawei.hiai.pdk.unifiedaccess;

/**
 * unified auth info
 */
public class UnifiedAuthInfo {
}
