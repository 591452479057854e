package com.huawei.hci.lib;

public final class R {
    private R() {
    }

    /**
     * R.raw
     */
    public static final class raw {
        public static final int dict_pinyin_android = 0x7f0d0000;
        public static final int duoyinzi_map = 0x7f0d0001;
        public static final int enbigram = 0x7f0d0002;
        public static final int fst = 0x7f0d0003;
        public static final int stroke_dict = 0x7f0d0005;
        public static final int vocabulary = 0x7f0d0007;

        private raw() {
        }
    }
}
