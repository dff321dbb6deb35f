package com.garlevex.android.coregame;

public final class R {
    public static final class drawable {
        public static final int facebook_icon=0x7f020000;
    }
    public static final class id {
        public static final int WebView01=0x7f060000;
    }
    public static final class layout {
        public static final int web_view=0x7f030001;
    }
}
