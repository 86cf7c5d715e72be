package app.talnoto.feature.video;

public final class R {
    private R() {}

    public static final class plurals {
        private plurals() {}

        public static int video_audio_channels = 2131427350;
        public static int video_episodes = 2131427351;
        public static int video_season_episodes = 2131427352;
        public static int video_seasons = 2131427353;
        public static int video_watched_of = 2131427354;
    }

    public static final class string {
        private string() {}

        public static int player_back_10 = 2131493411;
        public static int player_close = 2131493412;
        public static int player_error_message = 2131493413;
        public static int player_error_title = 2131493414;
        public static int player_forward_10 = 2131493415;
        public static int player_pause = 2131493416;
        public static int player_play = 2131493417;
        public static int player_progress = 2131493418;
        public static int player_seconds_10 = 2131493419;
        public static int video_aired = 2131493567;
        public static int video_audio_with_channels = 2131493568;
        public static int video_back = 2131493569;
        public static int video_cast = 2131493570;
        public static int video_cast_as = 2131493571;
        public static int video_continue_at = 2131493572;
        public static int video_creator = 2131493573;
        public static int video_detail_episode = 2131493574;
        public static int video_detail_movie = 2131493575;
        public static int video_detail_other = 2131493576;
        public static int video_detail_series = 2131493577;
        public static int video_director = 2131493578;
        public static int video_empty_message = 2131493579;
        public static int video_empty_title = 2131493580;
        public static int video_episode_n = 2131493581;
        public static int video_hint_audio_missing = 2131493582;
        public static int video_hint_video_missing = 2131493583;
        public static int video_less = 2131493584;
        public static int video_library_title = 2131493585;
        public static int video_mark_unwatched = 2131493586;
        public static int video_mark_watched = 2131493587;
        public static int video_match_action = 2131493588;
        public static int video_match_from_name = 2131493589;
        public static int video_match_needs_confirmation = 2131493590;
        public static int video_match_no_results_message = 2131493591;
        public static int video_match_no_results_title = 2131493592;
        public static int video_match_not_configured_message = 2131493593;
        public static int video_match_not_configured_title = 2131493594;
        public static int video_match_remove_action = 2131493595;
        public static int video_match_search_action = 2131493596;
        public static int video_match_search_placeholder = 2131493597;
        public static int video_match_title = 2131493598;
        public static int video_missing_message = 2131493599;
        public static int video_missing_title = 2131493600;
        public static int video_more = 2131493601;
        public static int video_no_movies_message = 2131493602;
        public static int video_no_movies_title = 2131493603;
        public static int video_no_other_message = 2131493604;
        public static int video_no_other_title = 2131493605;
        public static int video_no_series_message = 2131493606;
        public static int video_no_series_title = 2131493607;
        public static int video_open_series = 2131493608;
        public static int video_other_episodes = 2131493609;
        public static int video_permission_action = 2131493610;
        public static int video_permission_message = 2131493611;
        public static int video_permission_title = 2131493612;
        public static int video_play = 2131493613;
        public static int video_rating_provider = 2131493614;
        public static int video_restart = 2131493615;
        public static int video_resume_episode = 2131493616;
        public static int video_season_n = 2131493617;
        public static int video_section_credits = 2131493618;
        public static int video_section_info = 2131493619;
        public static int video_section_overview = 2131493620;
        public static int video_series_missing_message = 2131493621;
        public static int video_series_missing_title = 2131493622;
        public static int video_status_canceled = 2131493623;
        public static int video_status_ended = 2131493624;
        public static int video_status_returning = 2131493625;
        public static int video_tab_movies = 2131493626;
        public static int video_tab_other = 2131493627;
        public static int video_tab_series = 2131493628;
        public static int video_tech_added = 2131493629;
        public static int video_tech_audio = 2131493630;
        public static int video_tech_container = 2131493631;
        public static int video_tech_duration = 2131493632;
        public static int video_tech_file = 2131493633;
        public static int video_tech_hdr = 2131493634;
        public static int video_tech_match = 2131493635;
        public static int video_tech_resolution = 2131493636;
        public static int video_tech_size = 2131493637;
        public static int video_tech_title = 2131493638;
        public static int video_tech_video = 2131493639;
        public static int video_two_parts = 2131493640;
        public static int video_watch_next = 2131493641;
        public static int video_watch_next_episode = 2131493642;
        public static int video_watched = 2131493643;
    }
}
