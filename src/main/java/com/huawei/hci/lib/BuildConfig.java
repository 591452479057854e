package com.huawei.hci.lib;

public final class BuildConfig {
}
