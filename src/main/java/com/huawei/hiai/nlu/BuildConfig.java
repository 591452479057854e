package com.huawei.hiai.nlu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

}
