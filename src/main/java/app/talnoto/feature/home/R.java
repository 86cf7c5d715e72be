package app.talnoto.feature.home;

public final class R {
    private R() {}

    public static final class plurals {
        public static int home_tracks = 2131427332;

        private plurals() {
        }
    }

    public static final class string {
        public static int drive_back = 2131493033;
        public static int drive_message_failed = 2131493034;
        public static int drive_message_none = 2131493035;
        public static int drive_navigation_none = 2131493036;
        public static int drive_next = 2131493037;
        public static int drive_nothing_playing = 2131493038;
        public static int drive_pause = 2131493039;
        public static int drive_play = 2131493040;
        public static int drive_previous = 2131493041;
        public static int drive_tile_music = 2131493042;
        public static int drive_tile_navigation = 2131493043;
        public static int drive_tile_now_playing = 2131493044;
        public static int drive_tile_radio = 2131493045;
        public static int drive_title = 2131493046;
        public static int home_continue_watching = 2131493133;
        public static int home_favorite_albums = 2131493134;
        public static int home_favorite_stations = 2131493135;
        public static int home_favorites = 2131493136;
        public static int home_featured = 2131493137;
        public static int home_live_radio = 2131493138;
        public static int home_no_favorites = 2131493139;
        public static int home_open_cloud = 2131493140;
        public static int home_open_drive = 2131493141;
        public static int home_open_now_playing = 2131493142;
        public static int home_playlists = 2131493143;
        public static int home_recently_added = 2131493144;
        public static int home_recently_added_label = 2131493145;
        public static int home_recently_played = 2131493146;
        public static int home_remaining = 2131493147;
        public static int home_settings = 2131493148;
        public static int home_title = 2131493149;

        private string() {
        }
    }
}
