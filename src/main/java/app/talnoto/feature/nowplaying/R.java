package app.talnoto.feature.nowplaying;

/** Feature-local resources (Now Playing / Queue). */
public final class R {
    private R() {}

    /** Now Playing string keys. */
    public static final class string {
        private string() {}

        public static int np_now_playing = 2131493375;
        public static int np_open_now_playing = 2131493376;
        public static int np_close = 2131493354;
        public static int np_nothing_title = 2131493374;
        public static int np_nothing_message = 2131493373;
        public static int np_queue = 2131493383;
        public static int np_lyrics = 2131493365;
        public static int np_listening_title = 2131493363;
        public static int np_play = 2131493378;
        public static int np_pause = 2131493377;
        public static int np_previous = 2131493381;
        public static int np_next = 2131493372;
        public static int np_shuffle = 2131493390;
        public static int np_shuffle_on = 2131493391;
        public static int np_repeat = 2131493386;
        public static int np_repeat_off = 2131493388;
        public static int np_repeat_all = 2131493387;
        public static int np_repeat_one = 2131493389;
        public static int np_fade_running = 2131493356;
        public static int np_position = 2131493380;
        public static int np_progress = 2131493382;
        public static int np_mixer_volume = 2131493369;
        public static int np_mixer_down = 2131493367;
        public static int np_mixer_up = 2131493368;
        public static int np_skip = 2131493392;
        public static int np_queue_title = 2131493384;
        public static int np_clear_queue = 2131493353;
        public static int np_move_up = 2131493371;
        public static int np_move_down = 2131493370;
        public static int np_remove_from_queue = 2131493385;
        public static int np_lyrics_placeholder = 2131493366;
        public static int np_play_now = 2131493379;
        public static int np_fav_off = 2131493358;
        public static int np_fav_on = 2131493359;
        public static int np_fav_add = 2131493357;
        public static int np_fav_remove = 2131493360;
        public static int info_format = 2131493160;
        public static int info_mime = 2131493164;
        public static int info_bitrate = 2131493154;
        public static int info_bit_depth = 2131493153;
        public static int info_sample_rate = 2131493168;
        public static int info_kbps = 2131493162;
        public static int info_channels = 2131493155;
        public static int info_stereo = 2131493171;
        public static int info_mono = 2131493165;
        public static int info_size = 2131493169;
        public static int info_duration = 2131493159;
        public static int info_genre = 2131493161;
        public static int info_track = 2131493172;
        public static int info_year = 2131493173;
        public static int info_composer = 2131493156;
        public static int info_plays = 2131493166;
        public static int info_skips = 2131493170;
        public static int info_last_played = 2131493163;
        public static int np_info = 2131493361;
        public static int np_info_title = 2131493362;
        public static int np_error = 2131493355;
        public static int np_live = 2131493364;
    }

    /** Now Playing plural keys. */
    public static final class plurals {
        private plurals() {}

        public static int np_queue_count = 2131427343;
        public static int np_fade = 2131427342;
        public static int info_channels_n = 2131427334;
        public static int info_bits = 2131427333;
    }
}
