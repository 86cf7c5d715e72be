package app.talnoto.os;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0a0000;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 0x7f050057;
        public static int ic_pip_next = 0x7f050058;
        public static int ic_pip_pause = 0x7f050059;
        public static int ic_pip_play = 0x7f05005a;
        public static int ic_pip_previous = 0x7f05005b;
    }

    public static final class xml {
        private xml() {}
        public static int data_extraction_rules = 0x7f0f0000;
    }

    public static final class style {
        private style() {}
        public static int Theme_TalnoTo = 0x7f0d002e;
        public static int Theme_TalnoTo_Pip = 0x7f0d002f;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0c0031;
        public static int nav_home = 0x7f0c01da;
        public static int nav_radio = 0x7f0c01db;
        public static int nav_search = 0x7f0c01dc;
        public static int nav_settings = 0x7f0c01dd;
        public static int license_summary_unlocked = 0x7f0c017a;
        public static int lib_section_music = 0x7f0c014a;
        public static int lib_section_video = 0x7f0c014b;
        public static int pip_next = 0x7f0c0214;
        public static int pip_pause = 0x7f0c0215;
        public static int pip_play = 0x7f0c0216;
        public static int pip_previous = 0x7f0c0217;
        public static int permission_title = 0x7f0c0213;
        public static int permission_message = 0x7f0c0212;
        public static int permission_action = 0x7f0c0211;
        public static int empty_none_title = 0x7f0c00c4;
        public static int empty_none_message = 0x7f0c00c3;
        public static int empty_failed_message = 0x7f0c00c2;
        public static int empty_scanning_title = 0x7f0c00c7;
        public static int empty_scanning_message = 0x7f0c00c6;
        public static int empty_scan_again = 0x7f0c00c5;
        public static int prep_title = 0x7f0c0235;
        public static int prep_message = 0x7f0c022f;
        public static int prep_music_hint = 0x7f0c0230;
        public static int prep_step = 0x7f0c0232;
        public static int prep_step_details = 0x7f0c0234;
        public static int prep_step_albums = 0x7f0c0233;
        public static int prep_count = 0x7f0c022c;
        public static int prep_eta_calculating = 0x7f0c022d;
        public static int prep_eta_less_than_minute = 0x7f0c022e;
        public static int prep_skip = 0x7f0c0231;
    }

    public static final class plurals {
        private plurals() {}
        public static int license_summary_trial = 0x7f0b000c;
        public static int prep_eta_minutes = 0x7f0b0011;
    }
}
