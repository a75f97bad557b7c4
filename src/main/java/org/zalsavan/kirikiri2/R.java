package org.zalsavan.kirikiri2;

public final class R {
    private R() {}

    public static final class drawable {
        public static int title_bg = 2131165411;
        public static int close = 2131165307;
        public static int down_ico = 2131165313;
        public static int sd_operate_step = 2131165409;
        public static int ic_launcher = 2131165323;
        private drawable() {}
    }

    public static final class raw {
        public static int kirikiri2 = 2131755008;
        private raw() {}
    }
}
