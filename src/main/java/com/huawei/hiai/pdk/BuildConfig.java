package com.huawei.hiai.pdk;

public final class BuildConfig {
}
