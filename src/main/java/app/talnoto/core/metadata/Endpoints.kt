package app.talnoto.core.metadata

import android.content.Context

/**
 * Where the metadata clients connect: each service's base URL, and the TMDB token. The defaults are
 * the real hosts and the [BuildConfig] token (blank: TMDB not configured).
 *
 * [read] takes them from the SharedPreferences file [PREFS], which a runner can write before the app
 * starts: [KEY_STUB_BASE_URL] puts every service under one stub server, each at its own path prefix
 * ([underStub]); a service's own key ([KEY_MUSICBRAINZ]…) overrides its URL alone.
 */
data class Endpoints(
    val musicBrainz: String = "https://musicbrainz.org/ws/2",
    val coverArtArchive: String = "https://coverartarchive.org",
    val tmdb: String = "https://api.themoviedb.org/3",
    val tmdbImages: String = "https://image.tmdb.org/t/p",
    val tmdbToken: String = BuildConfig.TMDB_READ_ACCESS_TOKEN,
) {
    companion object {
        const val PREFS = "talnoto_endpoints"
        const val KEY_STUB_BASE_URL = "stub_base_url"
        const val KEY_MUSICBRAINZ = "musicbrainz_url"
        const val KEY_COVER_ART_ARCHIVE = "coverartarchive_url"
        const val KEY_TMDB = "tmdb_url"
        const val KEY_TMDB_IMAGES = "tmdb_images_url"
        const val KEY_TMDB_TOKEN = "tmdb_token"

        /** Every service under [base], at the path prefix the stub server mounts it on. */
        fun underStub(base: String) = Endpoints(
            musicBrainz = "$base/musicbrainz/ws/2",
            coverArtArchive = "$base/coverartarchive",
            tmdb = "$base/tmdb/3",
            tmdbImages = "$base/tmdb-images/t/p",
        )

        fun read(context: Context): Endpoints {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            fun value(key: String) = prefs.getString(key, null)?.takeIf { it.isNotBlank() }
            val base = value(KEY_STUB_BASE_URL)?.trimEnd('/')?.let(::underStub) ?: Endpoints()
            return Endpoints(
                musicBrainz = value(KEY_MUSICBRAINZ) ?: base.musicBrainz,
                coverArtArchive = value(KEY_COVER_ART_ARCHIVE) ?: base.coverArtArchive,
                tmdb = value(KEY_TMDB) ?: base.tmdb,
                tmdbImages = value(KEY_TMDB_IMAGES) ?: base.tmdbImages,
                tmdbToken = prefs.getString(KEY_TMDB_TOKEN, null) ?: base.tmdbToken,
            )
        }
    }
}
