/*
 * Collects fixed identifiers as plain string constants: channel, component, SDK and settings
 * action names. It contains no logic.
 */
package com.iflytek.business.speech;

public class UtilityConfig {
    /**
     * Like every field here, this is a compile-time constant that gets copied into the classes
     * that use it, so any change requires those classes to be recompiled.
     */
    public static final String CHANNEL_ID = "16010000";
    public static final String CHANNEL_NAME = "dev.voicecloud";
    public static final String COMPONENT_URL = "http://open.voicecloud.cn/s?";
    public static final String DEFAULT_COMPONENT_NAME = "com.iflytek.speechsuite";
    public static final String SDK_TAG = "speech";
    public static final String SDK_VER = "1.0.1001";
    public static final String SETTINGS_ACTION_ASR = "com.iflytek.speechsuite.settings.asr";
    public static final String SETTINGS_ACTION_MAIN = "com.iflytek.speechsuite.settings.main";
    public static final String SETTINGS_ACTION_TTS = "com.iflytek.speechsuite.settings.tts";
    public static final String TAG_LINGXI = "lingxi";
    /**
     * TAG_SPEECH has the same value as SDK_TAG.
     */
    public static final String TAG_SPEECH = "speech";
    public static final String TAG_YUDIAN = "yudian";
}
