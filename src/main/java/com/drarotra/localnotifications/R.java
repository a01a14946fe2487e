package com.drarotra.localnotifications;

public final class R {

    public static final class drawable {
        public static final int default_notification_icon=0x7f020067;
        public static final int stub_18x18=0x7f02006e;
        public static final int stub_24x24=0x7f02006f;
        public static final int stub_36x36=0x7f020070;
        public static final int stub_48x48=0x7f020071;
        public static final int t2r=0x7f020072;
    }
}
