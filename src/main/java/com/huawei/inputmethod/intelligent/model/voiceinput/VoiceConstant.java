/*
 * Collects the constants shared by the voice input classes: keys and values for the recognizer
 * Intents, Handler message codes, and an error code matched against engine errors.
 */
package com.huawei.inputmethod.intelligent.model.voiceinput;

/**
 * voice input constant
 */
class VoiceConstant {
    /**
     * Private so the holder is never instantiated.
     */
    private VoiceConstant() {
    }

    /**
     * Extra keys put into the Intents and Bundles built by RecognizeController.
     */
    static class IntentParam {
        static final String ENGINE_RES_TYPE = "engine_res_type";

        static final String GRAMMARS_FLUSH = "grammars_flush";

        static final String YUDIAN_ENGINE_TYPE = "yudian_engine_type";

        static final String SAMPLERATE = "samplerate";

        static final String RECORD_AUDIO_SOURCE = "recaudiosource";

        static final String VAD_FRONT_TIME = "vad_front_time";

        static final String VAD_END_TIME = "vad_end_time";

        static final String TIEMOUT = "session_timeout";

        static final String ASR_SCH = "asr_sch";
    }

    static class Config {
        static final int AUDIO_SOURCE = 1;

        static final int TIME_OUT = 8000;

        /**
         * Sample rate in Hz, used by both the recognize Intent and the cloud engine Intent.
         */
        static final int SAMPLE_RATE_16 = 16000;

        static final int VAD_FRONT_TIME = 2000;

        static final int VAD_END_TIME = 1000;

        static final int RES_LOCAL_EN = 259;

        static final int ENGINE_YUDIAN = 16;

        static final String XF_APPID = "YOUR_APP_ID";

        static final String XF_USERID = "sample_user_01";
    }

    /**
     * Message what codes sent from the recognition listener to the controller's handler;
     * VOICE_DISMISS is sent only by the controller itself, delayed after a timeout.
     */
    static class MsgWhat {
        static final int ON_INIT = 10000;

        static final int ON_RECORD_START = 10001;

        static final int ON_SPEECH_START = 10002;

        static final int ON_SPEECH_END = 10003;

        static final int ON_RECORD_END = 10004;

        static final int ON_VOLUME_CHANGED = 10005;

        static final int ON_ERROR = 10006;

        static final int ON_RESULT = 10007;

        static final int ON_PARTIAL_RESULT = 10008;

        static final int ON_END = 10009;

        static final int VOICE_DISMISS = 10010;
    }

    /**
     * Compared with engine error codes in VoiceInputController.handleError, where it triggers
     * release and a delayed dismiss.
     */
    static class ErrorCode {
        static final int RECOGNIZE_TIME_OUT = 20001;
    }
}
