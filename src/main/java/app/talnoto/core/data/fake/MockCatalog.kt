/*
 * Builds a fixed, deterministic sample library in memory from hard-coded seeds. Each album seed
 * expands into numbered tracks whose ids, durations, ratings and timestamps come from arithmetic
 * on a running track counter. The albums are then regrouped from those tracks, so `tracks` must be
 * initialized before `albums`, as the declaration order ensures. Radio stations and timed lyric
 * lines are separate static lists.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Album
import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.AudioInfo
import app.talnoto.core.model.RadioStation
import app.talnoto.core.model.Rating
import app.talnoto.core.model.Track
import app.talnoto.core.model.UserData

/**
 * Fake in-memory catalog of albums, tracks, radio stations and lyrics.
 */
object MockCatalog {

    /**
     * Fixed reference instant in epoch milliseconds; every date in the catalog is an offset from
     * it, so the data is the same on each run.
     */
    const val NOW_MS: Long = 1_790_000_000_000L
    /**
     * Milliseconds per day: 86,400,000.
     */
    private const val DAY: Long = 24 * 60 * 60 * 1000L

    /**
     * Input for one album; `tracks` expands each seed into one track per entry of `trackTitles`.
     */
    private data class AlbumSeed(
        val artist: String,
        val title: String,
        val year: Int,
        val genre: String,
        val codec: AudioInfo,
        val trackTitles: List<String>,
    )

    /**
     * Shared format values; every track of a seed points to the same instance.
     */
    private val flac = AudioInfo("FLAC", null, 44_100, 16)
    private val hires = AudioInfo("FLAC", null, 96_000, 24)
    private val mp3 = AudioInfo("MP3", 320, 44_100, null)
    private val aac = AudioInfo("AAC", 256, 48_000, null)

    /**
     * Seed order decides album ids `album-1`…`album-8`, artwork refs 1…8 and date added, with
     * earlier seeds being older. The seeds give 33 tracks in all.
     */
    private val seeds = listOf(
        AlbumSeed(
            "Aurora Vale", "Night Transit", 2021, "Ambient", hires,
            listOf("Platform Zero", "Last Train Glow", "Neon Rain", "Signal Fade"),
        ),
        AlbumSeed(
            "Aurora Vale", "Quiet Machines", 2023, "Ambient", hires,
            listOf("Idle Motor", "Copper Wires", "Soft Static"),
        ),
        AlbumSeed(
            "The Paper Kites Club", "Sundial", 2019, "Indie", flac,
            listOf("Morning Chalk", "Shadow Length", "Noon", "Dusk Again", "Sundial"),
        ),
        AlbumSeed(
            "Marco Ferrante", "Vie Bianche", 2017, "Jazz", flac,
            listOf("Piazza vuota", "Tram di notte", "Caffè lungo", "Ritorno"),
        ),
        AlbumSeed(
            "Kite & Compass", "Longitude", 2022, "Electronic", aac,
            listOf("Dead Reckoning", "Trade Winds", "Meridian", "Anchor"),
        ),
        AlbumSeed(
            "Lena Okafor", "Small Hours", 2020, "Soul", mp3,
            listOf("Kettle Song", "Half Past Three", "Window Seat", "Small Hours"),
        ),
        AlbumSeed(
            "Basalt", "Ridge Line", 2024, "Post-rock", flac,
            listOf("Scree", "Cairn", "Whiteout", "Descent", "Valley Lights"),
        ),
        AlbumSeed(
            "Yuki Tanabe Trio", "Origami", 2018, "Jazz", flac,
            listOf("Fold One", "Fold Two", "Crane", "Unfold"),
        ),
    )

    /** All tracks of the fake catalog, in album then track order. */
    val tracks: List<Track> = run {
        // One counter across all albums, so track ids run `track-1`…`track-33` without restarting
        // per album. The counter advances in order because both mapping calls run eagerly and in
        // sequence.
        var trackId = 0
        seeds.flatMapIndexed { albumIndex, seed ->
            val artistId = "artist-" + seed.artist.lowercase().replace(Regex("[^a-z0-9]+"), "-")
            // Fields come from the running id. Duration is 150 s plus (id×37 mod 150) s, so it
            // falls between 150 and 299 s; id 5 gives 185,000 ms. Date added is (8 − albumIndex)×9
            // days before NOW_MS, which is 72 days for the first album. Every rated track, meaning
            // every third id, gets `ofStars(3)`. Every fifth track is a favorite, and play counts
            // run 0–6. Tracks with ids divisible by 4 were last played id/4 days ago, so id 8
            // gives 2 days.
            seed.trackTitles.mapIndexed { trackIndex, title ->
                trackId++
                Track(
                    id = "track-$trackId",
                    title = title,
                    artistId = artistId,
                    artist = seed.artist,
                    albumId = "album-${albumIndex + 1}",
                    album = seed.title,
                    trackNumber = trackIndex + 1,
                    durationMs = 150_000L + (trackId * 37 % 150) * 1_000L,
                    year = seed.year,
                    genre = seed.genre,
                    audio = seed.codec,
                    artwork = ArtworkRef(albumIndex + 1),
                    dateAddedMs = NOW_MS - (seeds.size - albumIndex) * 9 * DAY,
                    userData = UserData(
                        rating = if (trackId % 3 == 0) Rating.ofStars(trackId % 3 + 3) else null,
                        favorite = trackId % 5 == 0,
                        playCount = trackId % 7,
                        lastPlayedMs = if (trackId % 4 == 0) NOW_MS - trackId * DAY / 4 else null,
                    ),
                )
            }
        }
    }

    /** All albums derived from [tracks]. */
    val albums: List<Album> = tracks.groupBy { it.albumId }.map { (albumId, album) ->
        Album(
            id = albumId,
            title = album.first().album,
            artistId = album.first().artistId,
            artist = album.first().artist,
            year = album.first().year,
            artwork = album.first().artwork,
            trackCount = album.size,
            dateAddedMs = album.minOf { it.dateAddedMs },
        )
    }

    /**
     * Artwork refs 11–13 stay clear of the album refs 1–8. Stream URLs use the reserved `.invalid`
     * domain, so they never resolve. Only `radio-1` sets `favorite`.
     */
    val stations: List<RadioStation> = listOf(
        RadioStation(
            id = "radio-1",
            name = "Late Night Jazz (esempio)",
            description = "Jazz · 128 kbps",
            streamUrl = "https://example.invalid/jazz",
            artwork = ArtworkRef(11),
            favorite = true,
            nowPlaying = "Piazza vuota — Marco Ferrante",
        ),
        RadioStation(
            id = "radio-2",
            name = "Ambient Drift (esempio)",
            description = "Ambient · HLS",
            streamUrl = "https://example.invalid/ambient",
            artwork = ArtworkRef(12),
            nowPlaying = "Neon Rain — Aurora Vale",
        ),
        RadioStation(
            id = "radio-3",
            name = "Città Notte FM (esempio)",
            description = "Varie · 96 kbps",
            streamUrl = "https://example.invalid/citta",
            artwork = ArtworkRef(13),
        ),
    )

    /** Toy synced "lyrics": timestamp (ms) to line. */
    val lyricLines: List<Pair<Long, String>> = listOf(
        0L to "(strumentale)",
        12_000L to "Righe di esempio per validare l'interfaccia",
        24_000L to "Il testo sincronizzato evidenzia la riga corrente",
        36_000L to "Qui non c'è alcun testo protetto da copyright",
        48_000L to "Fine dell'anteprima",
    )
}
