package app.talnoto.feature.radio;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int radio_fav_add = 2131493437;
        public static int radio_fav_remove = 2131493438;
        public static int radio_genres_hint = 2131493440;
        public static int radio_network_error = 2131493441;
        public static int radio_no_favorites = 2131493442;
        public static int radio_no_stations = 2131493443;
        public static int radio_now_playing = 2131493444;
        public static int radio_now_playing_content_description = 2131493445;
        public static int radio_playback_error = 2131493446;
        public static int radio_retry = 2131493449;
        public static int radio_search_empty = 2131493450;
        public static int radio_search_hint = 2131493451;
        public static int radio_search_hint_message = 2131493452;
        public static int radio_tab_favorites = 2131493454;
        public static int radio_tab_genres = 2131493455;
        public static int radio_tab_italy = 2131493456;
        public static int radio_tab_search = 2131493457;
        public static int radio_title = 2131493458;
    }
}
