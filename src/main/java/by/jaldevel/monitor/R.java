package by.jaldevel.monitor;

public final class R {
    private R(){}
    public static final class color {
        public static final int black = 0x7f050021;
        public static final int gray = 0x7f05005c;
        public static final int ic_launcher_background = 0x7f05005f;
        public static final int purple_200 = 0x7f050250;
        public static final int purple_500 = 0x7f050251;
        public static final int purple_700 = 0x7f050252;
        public static final int teal_200 = 0x7f05025f;
        public static final int teal_700 = 0x7f050260;
        public static final int white = 0x7f050263;
        private color() {}
    }

    public static final class id {
        public static final int cancelPreferenceBtn = 0x7f080065;
        public static final int deviceUniqId = 0x7f080096;
        public static final int restorePreference = 0x7f080155;
        public static final int savePreferenceBtn = 0x7f08015d;
        public static final int serverUrlEditText = 0x7f080175;
        public static final int textView = 0x7f0801b1;
        public static final int toolbar = 0x7f0801c0;
        public static final int webView = 0x7f0801da;
        private id() {}
    }

    public static final class layout {
        public static final int activity_main = 0x7f0b001c;
        public static final int preferebce_editor = 0x7f0b0063;
        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_foreground = 0x7f0d0001;
        public static final int ic_launcher_round = 0x7f0d0002;
        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0f001c;
        public static final int preference_cancel_btn = 0x7f0f008c;
        public static final int preference_restore_preference = 0x7f0f008d;
        public static final int preference_save_btn = 0x7f0f008e;
        public static final int preference_title = 0x7f0f008f;
        public static final int preference_url_placeholder = 0x7f0f0090;
        public static final int toolbar_settings = 0x7f0f0093;
        private string() {}
    }

    public static final class style {
        public static final int Theme_Monitor = 0x7f100248;
        private style() {}
    }

    public static final class xml {
        public static final int backup_rules = 0x7f120000;
        public static final int data_extraction_rules = 0x7f120001;
        private xml() {}
    }
}
