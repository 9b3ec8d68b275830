package com.veltabex.app;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131361792;
        public static int ic_launcher_round = 2131361793;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_kubus_foreground = 2131034198;
    }

    public static final class color {
        private color() {}
        public static int veltabex_blue = 2130903057;
        public static int veltabex_dark_blue = 2130903058;
        public static int white = 2130903062;
        public static int black = 2130903042;
    }

    public static final class style {
        private style() {}
        public static int Theme_KubusApp = 2131558445;
    }

    public static final class xml {
        private xml() {}
        public static int data_extraction_rules = 2131689473;
        public static int backup_rules = 2131689472;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131492865;
    }
}
