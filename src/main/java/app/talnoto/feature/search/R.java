package app.talnoto.feature.search;

public final class R {
    private R() {}

    public static final class plurals {
        private plurals() {}

        public static int ai_created_summary = 2131427328;
        public static int ai_no_matches = 2131427329;
        public static int search_albums = 2131427347;
        public static int search_episodes = 2131427348;
    }

    public static final class string {
        private string() {}

        public static int ai_bad_response = 2131492864;
        public static int ai_created_title = 2131492865;
        public static int ai_empty_request = 2131492866;
        public static int ai_invalid_key = 2131492867;
        public static int ai_invite = 2131492868;
        public static int ai_loading_summary = 2131492869;
        public static int ai_loading_title = 2131492870;
        public static int ai_model_unavailable = 2131492871;
        public static int ai_network_error = 2131492872;
        public static int ai_not_configured = 2131492873;
        public static int ai_play_now = 2131492874;
        public static int ai_rate_limited = 2131492875;
        public static int ai_retry = 2131492876;
        public static int ai_title = 2131492877;
        public static int search_no_results = 2131493461;
        public static int search_placeholder = 2131493462;
        public static int search_section_albums = 2131493463;
        public static int search_section_artists = 2131493464;
        public static int search_section_episodes = 2131493465;
        public static int search_section_movies = 2131493466;
        public static int search_section_radio = 2131493467;
        public static int search_section_series = 2131493468;
        public static int search_section_tracks = 2131493469;
        public static int search_section_video = 2131493470;
        public static int search_title = 2131493471;
    }
}
