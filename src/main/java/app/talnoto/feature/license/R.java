package app.talnoto.feature.license;

/** Feature-local resources. */
public final class R {
    private R() {}

    /** License string keys. */
    public static final class string {
        private string() {}

        public static int license_title = 2131493243;
        public static int license_gate_title = 2131493237;
        public static int license_back = 2131493229;
        public static int license_ok = 2131493241;
        public static int license_key_hint = 2131493240;
        public static int license_have_key = 2131493238;
        public static int license_help = 2131493239;
        public static int license_activate = 2131493227;
        public static int license_activating = 2131493228;
        public static int license_buy = 2131493230;
        public static int license_unlocked = 2131493245;
        public static int license_unlocked_detail = 2131493246;
        public static int license_trial_detail = 2131493244;
        public static int license_expired = 2131493235;
        public static int license_expired_detail = 2131493236;
        public static int license_err_limit = 2131493231;
        public static int license_err_revoked = 2131493233;
        public static int license_err_network = 2131493232;
        public static int license_err_unknown = 2131493234;
    }

    public static final class plurals {
        private plurals() {}

        public static int license_trial_left = 2131427341;
    }
}
