package com.huawei.inputmethod.intelligent;

public final class BuildConfig {
}
