package app.talnoto.core.metadata

import android.content.Context

/**
 * Where the network clients connect: each service's base URL, the TMDB token and the Gemini key and
 * model. The defaults are the real hosts and the [BuildConfig] values (blank token or key: TMDB or
 * Gemini not configured); [pCloudHosts] null keeps pCloud's own API hosts.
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
    val radioBrowser: String = "https://de1.api.radio-browser.info",
    val pCloudHosts: List<String>? = null,
    val gumroad: String = GumroadLicenseVerifier.ENDPOINT,
    val gemini: String = "https://generativelanguage.googleapis.com/v1beta",
    val geminiKey: String = BuildConfig.GEMINI_API_KEY,
    val geminiModel: String = BuildConfig.GEMINI_MODEL,
) {
    companion object {
        const val PREFS = "talnoto_endpoints"
        const val KEY_STUB_BASE_URL = "stub_base_url"
        const val KEY_MUSICBRAINZ = "musicbrainz_url"
        const val KEY_COVER_ART_ARCHIVE = "coverartarchive_url"
        const val KEY_TMDB = "tmdb_url"
        const val KEY_TMDB_IMAGES = "tmdb_images_url"
        const val KEY_TMDB_TOKEN = "tmdb_token"
        const val KEY_RADIO_BROWSER = "radio_browser_url"

        /** pCloud's API hosts, comma-separated. */
        const val KEY_PCLOUD = "pcloud_url"
        const val KEY_GUMROAD = "gumroad_url"
        const val KEY_GEMINI = "gemini_url"
        const val KEY_GEMINI_KEY = "gemini_key"
        const val KEY_GEMINI_MODEL = "gemini_model"

        /** Every service under [base], at the path prefix the stub server mounts it on. */
        fun underStub(base: String) = Endpoints(
            musicBrainz = "$base/musicbrainz/ws/2",
            coverArtArchive = "$base/coverartarchive",
            tmdb = "$base/tmdb/3",
            tmdbImages = "$base/tmdb-images/t/p",
            radioBrowser = "$base/radio-browser",
            pCloudHosts = listOf("$base/pcloud"),
            gumroad = "$base/gumroad/v2/licenses/verify",
            gemini = "$base/gemini/v1beta",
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
                radioBrowser = value(KEY_RADIO_BROWSER) ?: base.radioBrowser,
                pCloudHosts = value(KEY_PCLOUD)?.split(',')?.map { it.trim() } ?: base.pCloudHosts,
                gumroad = value(KEY_GUMROAD) ?: base.gumroad,
                gemini = value(KEY_GEMINI) ?: base.gemini,
                geminiKey = prefs.getString(KEY_GEMINI_KEY, null) ?: base.geminiKey,
                geminiModel = value(KEY_GEMINI_MODEL) ?: base.geminiModel,
            )
        }
    }
}
