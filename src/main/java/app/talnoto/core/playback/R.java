package app.talnoto.core.playback;

public final class R {
    private R() {}

    public static final class string {
        public static int tree_albums = 2131493562;
        public static int tree_artists = 2131493563;
        public static int tree_playlists = 2131493564;
        public static int tree_recent = 2131493565;
        public static int tree_root = 2131493566;

        private string() {
        }
    }
}
