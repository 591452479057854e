/*
 * Holds shared constants for a speech synthesis interface: string keys for parameters, the default
 * value for each, result codes and engine type identifiers. It has no methods or state; other code
 * uses it only by referring to the fields.
 */
package com.iflytek.business.speech;

public class TextToSpeech {
    public static final int DEFAULT_EFFECT = 0;
    public static final int DEFAULT_NORMAL = 50;
    public static final int DEFAULT_ROLE_CN = 3;
    public static final int DEFAULT_ROLE_EN = 20;
    public static final int DEFAULT_SPEED = 50;
    public static final int DEFAULT_STREAM = 3;
    public static final int DEFAULT_TONE = 50;
    public static final int DEFAULT_VOLUME = 50;
    /**
     * Because these are compile-time constants, the compiler copies their values into the classes
     * that use them, so after a change every user class must be recompiled to see the new value.
     */
    public static final int ERROR = -1;
    public static final int INT_16_MAX_POSITIVE_SIZE = 32768;
    public static final int INT_16_MAX_SIZE = 65535;
    /**
     * Each KEY_PARAM_ value is the literal key text, and a change to it alters the key every user
     * passes.
     */
    public static final String KEY_PARAM_AUDIOFOCUS = "audiofocus";
    public static final String KEY_PARAM_DEST_LOG = "dest_pcm";
    public static final String KEY_PARAM_EFFECT = "effect";
    public static final String KEY_PARAM_ENGINE_TYPE = "type";
    public static final String KEY_PARAM_MSC_ROLE = "msc_role";
    public static final String KEY_PARAM_MSC_TIMEOUT = "timeout";
    public static final String KEY_PARAM_PCM_LOG = "pcm_log";
    public static final String KEY_PARAM_PITCH = "pitch";
    public static final String KEY_PARAM_RDN = "rdn";
    public static final String KEY_PARAM_ROLE_CN = "role_cn";
    public static final String KEY_PARAM_ROLE_EN = "role_en";
    public static final String KEY_PARAM_SPEED = "speed";
    public static final String KEY_PARAM_STREAM = "stream";
    public static final String KEY_PARAM_VOLUME = "volume";
    public static final String MSC_ROLE_CATHERINE = "ent=intp65_en,vcn=catherine";
    public static final String MSC_ROLE_XIAOYAN = "ent=intp65,vcn=xiaoyan";
    public static final int PERCENT = 100;
    public static final int SUCCESS = 0;
    /**
     * The two engine identifiers differ only in their last digit, so code comparing engine types
     * must test for exact equality.
     */
    public static final int TTS_ENGINE_LOCAL = 4097;
    public static final int TTS_ENGINE_ONLINE = 4098;
}
