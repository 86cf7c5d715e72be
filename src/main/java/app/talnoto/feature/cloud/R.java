package app.talnoto.feature.cloud;

public final class R {
    private R() {}

    public static final class string {
        public static int cloud_account_help = 2131492928;
        public static int cloud_account_label = 2131492929;
        public static int cloud_back = 2131492930;
        public static int cloud_code_hint = 2131492931;
        public static int cloud_connect = 2131492932;
        public static int cloud_connecting = 2131492933;
        public static int cloud_disconnect = 2131492934;
        public static int cloud_disconnect_message = 2131492935;
        public static int cloud_disconnect_title = 2131492936;
        public static int cloud_email_hint = 2131492937;
        public static int cloud_empty = 2131492938;
        public static int cloud_err_2fa = 2131492939;
        public static int cloud_err_link = 2131492940;
        public static int cloud_err_login = 2131492941;
        public static int cloud_err_network = 2131492942;
        public static int cloud_err_other = 2131492943;
        public static int cloud_err_session = 2131492944;
        public static int cloud_err_unavailable = 2131492945;
        public static int cloud_folder = 2131492946;
        public static int cloud_intro = 2131492947;
        public static int cloud_intro_title = 2131492948;
        public static int cloud_link_help = 2131492949;
        public static int cloud_link_hint = 2131492950;
        public static int cloud_link_label = 2131492951;
        public static int cloud_mode_account = 2131492952;
        public static int cloud_mode_link = 2131492953;
        public static int cloud_now_playing = 2131492954;
        public static int cloud_password_hint = 2131492955;
        public static int cloud_play_all = 2131492956;
        public static int cloud_retry = 2131492957;
        public static int cloud_shuffle = 2131492958;
        public static int cloud_title = 2131492959;
        public static int cloud_up = 2131492960;

        private string() {
        }
    }
}
