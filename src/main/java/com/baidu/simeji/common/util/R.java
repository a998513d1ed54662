package com.baidu.simeji.common.util;

public final class R {
    public static final class raw {
        public static final int server = 0x7f060001;
    }

    public static final class string {
        public static final int app_name = 0x7f070012;
    }
}
