package com.wh.live;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static int hostView = 2131231003;
    }

    public static final class layout {
        private layout() {
        }

        public static int component_push = 2131427358;
    }
}
