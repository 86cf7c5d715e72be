package app.talnoto.feature.library

import app.talnoto.core.data.music.AlbumEditorialInfo
import app.talnoto.core.data.music.AlbumMatch
import app.talnoto.core.designsystem.TalnoToLocale
import app.talnoto.core.designsystem.UiText
import app.talnoto.core.designsystem.formatDuration
import app.talnoto.core.designsystem.formatKilohertz
import app.talnoto.core.designsystem.formatMegabytes
import app.talnoto.core.designsystem.formatReleaseDate
import app.talnoto.core.designsystem.formatStars
import app.talnoto.core.model.Album
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.Track

import java.util.IllformedLocaleException
import java.util.Locale

/*
 * UI-free mappers from indexed metadata onto the info sections of the album and track detail
 * screens: the album description, the "Info" rows, credits, provenance, badges and the
 * file/listening rows. Empty or absent values yield no row, so a sparse tag set still produces
 * a clean block.
 */

/** A string-resource label. */
private fun Int.label(): UiText.Res = UiText.Res(this)

/** A literal value. */
private fun String.raw(): UiText.Raw = UiText.Raw(this)

/** Album header description (overview text), trimmed; null when absent or empty. */
internal fun albumDescription(editorial: AlbumEditorialInfo?): String? =
    editorial?.overviewText?.trim()?.takeIf { it.isNotEmpty() }

/**
 * Genres shown for an album. Editorial genres are preferred when any is non-blank; otherwise the
 * track genres are used. Trimmed, empties dropped, de-duplicated case-insensitively.
 */
internal fun albumGenres(tracks: List<Track>, editorial: AlbumEditorialInfo?): List<String> {
    val raw = editorial?.genres?.takeIf { it.any(String::isNotBlank) }
        ?: tracks.mapNotNull { it.genre }
    return raw
        .map(String::trim)
        .filter { it.isNotEmpty() }
        .distinctBy(String::lowercase)
}

/**
 * Rows for the album "Info" block. Only rows with real values are emitted. A confirmed [match]
 * (auto or manual) contributes the release date, release type, label, catalog number, country,
 * medium, disc count and barcode. [match] may be null (loose folder or no match).
 */
internal fun albumInfoRows(
    album: Album,
    tracks: List<Track>,
    editorial: AlbumEditorialInfo?,
    match: AlbumMatch? = null,
): List<InfoRow> = buildList {
    // Only an album confirmed by the MusicBrainz match (auto or manual) supplies these fields.
    val confirmed =
        match?.takeIf { it.status == MatchStatus.AutoMatched || it.status == MatchStatus.ManuallyMatched }

    val releaseDate = confirmed?.date?.takeIf { it.length > 4 }?.let { releaseDateText(it) }
    if (releaseDate != null) add(InfoRow(R.string.info_release_date.label(), releaseDate.raw()))

    if (album.year != null && (releaseDate == null || album.year != confirmed?.date?.take(4)?.toIntOrNull())) {
        add(InfoRow(R.string.album_info_year.label(), album.year.toString().raw()))
    }

    confirmed?.releaseType?.let(::releaseTypeText)?.let { add(InfoRow(R.string.album_info_type.label(), it.raw())) }

    val genres = albumGenres(tracks, editorial)
    if (genres.isNotEmpty()) add(InfoRow(R.string.album_info_genres.label(), genres.joinToString(", ").raw()))

    // Prefer the editorial label, falling back to the label of the matched release.
    (editorial?.label?.trim()?.takeIf { it.isNotEmpty() } ?: confirmed?.label?.trim()?.takeIf { it.isNotEmpty() })
        ?.let { add(InfoRow(R.string.album_info_label.label(), it.raw())) }
    confirmed?.catalogNumber?.trim()?.takeIf { it.isNotEmpty() }?.let { add(InfoRow(R.string.album_info_catalog.label(), it.raw())) }

    confirmed?.country?.let(::countryName)?.let { add(InfoRow(R.string.album_info_country.label(), it.raw())) }
    confirmed?.mediaFormat?.trim()?.takeIf { it.isNotEmpty() }?.let { add(InfoRow(R.string.album_info_medium.label(), it.raw())) }

    // The larger of the local disc count and the matched release's disc count.
    val discs = maxOf(discCount(tracks), confirmed?.discCount ?: 0)
    if (discs > 1) add(InfoRow(R.string.album_info_discs.label(), discs.toString().raw()))

    val count = if (tracks.isNotEmpty()) tracks.size else album.trackCount
    if (count > 0) add(InfoRow(R.string.album_info_tracks.label(), count.toString().raw()))

    val duration = if (tracks.isNotEmpty()) tracks.sumOf { it.durationMs } else album.durationMs
    if (duration > 0) add(InfoRow(R.string.album_info_duration.label(), formatDuration(duration).raw()))

    // Read from the audio tags themselves. With a single codec, show the quality summary
    // (codec, sample rate, bit depth, bitrate); if tracks report different codecs, list them.
    albumQuality(tracks)?.let { add(InfoRow(R.string.album_info_quality.label(), it.raw())) }

    confirmed?.barcode?.trim()?.takeIf { it.isNotEmpty() }?.let { add(InfoRow(R.string.album_info_barcode.label(), it.raw())) }
}

/**
 * Album-level quality summary from track tags: the codec, then sample rate, bit depth and bitrate
 * when all tracks with a codec agree on a single value. The bitrate is left out for lossless
 * codecs. Null when no track has codec info.
 */
internal fun albumQuality(tracks: List<Track>): String? {
    val complete = tracks.filter { !it.audio.codec.isNullOrBlank() }
    if (complete.isEmpty()) return null
    // Differing codecs across the album: list the distinct ones instead of a single summary.
    val codecs = complete.mapNotNull { it.audio.codec?.trim() }.distinctBy(String::lowercase)
    if (codecs.size > 1) return codecs.joinToString(", ")
    val codec = codecs.single()
    val sampleRate = complete.mapNotNull { it.audio.sampleRateHz }.distinct().singleOrNull()?.let(::formatKilohertz)
    val bitDepth = complete.mapNotNull { it.audio.bitDepth }.distinct().singleOrNull()?.let { "$it bit" }
    val bitrate = complete.mapNotNull { it.audio.bitrateKbps }.distinct().singleOrNull()
        ?.takeUnless { codec.uppercase() in LOSSLESS_CODECS }
        ?.toString()
    return listOfNotNull(codec, sampleRate, bitDepth, bitrate).joinToString("")
}

/** Codecs that are lossless — their nominal bitrate is omitted (it's not meaningful for them). */
private val LOSSLESS_CODECS = setOf("FLAC", "ALAC", "WAV", "PCM", "AIFF", "WAVPACK", "")

/** MusicBrainz release-type slug → Italian display term. */
private val RELEASE_TYPE_IT = mapOf(
    "album" to "Album", "single" to "Singolo", "" to "", "broadcast" to "Trasmissione",
    "other" to "Altro", "compilation" to "Raccolta", "soundtrack" to "Colonna sonora",
    "spokenword" to "Parlato", "interview" to "Intervista", "audiobook" to "Audiolibro",
    "audio drama" to "Radiodramma", "live" to "", "remix" to "Remix", "dj-mix" to "DJ mix",
    "mixtape/street" to "Mixtape", "demo" to "Demo",
)

/**
 * MusicBrainz release types (as stored) → a readable term. Each type is trimmed, empty ones are
 * dropped, and known slugs are mapped through [RELEASE_TYPE_IT]; unknown ones stay as they are.
 * Null when there is no type.
 */
internal fun releaseTypeText(raw: String): String? {
    val types = raw.split(*charArrayOf()).map(String::trim).filter(String::isNotEmpty)
    if (types.isEmpty()) return null
    return types.joinToString("") { type -> RELEASE_TYPE_IT[type.lowercase()] ?: type }
}

/**
 * Region code → country name displayed in [locale]. Two MusicBrainz areas that are not regions
 * get fixed names. Codes that aren't two letters, malformed regions and names the JDK can't
 * resolve yield null.
 */
internal fun countryName(code: String, locale: Locale = Locale.getDefault()): String? {
    val region = code.trim().uppercase()
    if (region == "") return if (locale.language == "") "Mondo" else "Worldwide"
    if (region == "") return if (locale.language == "") "Europa" else "Europe"
    if (region.length != 2) return null
    return try {
        Locale.Builder().setRegion(region).build().getDisplayCountry(locale)
            .takeIf { it.isNotBlank() && !it.equals(region, true) }
    } catch (_: IllformedLocaleException) {
        null
    }
}

/**
 * Credit rows from the match's album-level personnel, grouped by role in order of first
 * appearance. Roles without a label are skipped; names are de-duplicated. Empty when there is no
 * match or no credits.
 */
internal fun albumCreditRows(match: AlbumMatch?): List<InfoRow> {
    val credits = match?.credits.orEmpty()
    if (credits.isEmpty()) return emptyList()
    return credits.groupBy { it.role }.mapNotNull { (role, group) ->
        val labelRes = CREDIT_ROLE_LABEL[role] ?: return@mapNotNull null
        InfoRow(labelRes.label(), group.map { it.name }.distinct().joinToString(", ").raw())
    }
}

/** Album credit role key → label. Only these roles are shown inside the album. */
private val CREDIT_ROLE_LABEL = mapOf(
    "producer" to R.string.credit_producer,
    "engineer" to R.string.credit_engineer,
    "mix" to R.string.credit_mix,
    "mastering" to R.string.credit_mastering,
    "recording" to R.string.credit_recording,
    "arranger" to R.string.credit_arranger,
    "composer" to R.string.credit_composer,
    "lyricist" to R.string.credit_lyricist,
    "photography" to R.string.credit_photography,
    "design" to R.string.credit_design,
    "art direction" to R.string.credit_art_direction,
)

/**
 * Data-origin rows for the album "Provenienza" block: the metadata source, match status, the
 * MusicBrainz identifiers used, and when those details were saved. Empty with no confirmed
 * match — the block simply isn't shown.
 */
internal fun albumProvenanceRows(match: AlbumMatch?, formatDate: (Long) -> String): List<InfoRow> {
    val confirmed =
        match?.takeIf { it.status == MatchStatus.AutoMatched || it.status == MatchStatus.ManuallyMatched }
            ?: return emptyList()
    return buildList {
        // Provider is a stable slug ("musicbrainz" for MusicBrainz): show the conventional form
        // for it, falling back to the raw value for any other provider.
        val providerLabel = when {
            confirmed.provider == "musicbrainz" -> "MusicBrainz"
            else -> confirmed.provider?.takeIf { it.isNotBlank() } ?: ""
        }
        add(InfoRow(R.string.provenance_source.label(), providerLabel.raw()))
        // Manual vs automatic, from the stored status.
        val matchLabel = if (confirmed.status == MatchStatus.ManuallyMatched) R.string.provenance_manual else R.string.provenance_auto
        add(InfoRow(R.string.provenance_match.label(), matchLabel.label()))
        confirmed.releaseMbid?.let { add(InfoRow(R.string.provenance_release_id.label(), it.raw())) }
        confirmed.releaseGroupMbid?.let { add(InfoRow(R.string.provenance_group_id.label(), it.raw())) }
        // Prefer the details fetch time, falling back to the match time.
        (confirmed.detailsAtMs?.takeIf { it > 0 } ?: confirmed.matchedAtMs)?.let {
            add(InfoRow(R.string.provenance_updated.label(), formatDate(it).raw()))
        }
    }
}

/** Per-track marks for the info block header: star rating, favourite and now playing. */
internal fun trackBadges(track: Track, nowPlayingTrackId: String?): TrackBadges =
    TrackBadges(
        ratingText = track.userData.rating?.let(::formatStars),
        favorite = track.userData.favorite,
        nowPlaying = nowPlayingTrackId != null && track.id == nowPlayingTrackId,
    )

/** Localized "Stereo"/"Mono" label for the channel count (used instead of a bare "2"). */
internal fun channelsText(channels: Int): UiText = when (channels) {
    1 -> UiText.Res(R.string.info_mono)
    2 -> UiText.Res(R.string.info_stereo)
    else -> UiText.Plural(R.plurals.info_channels_n, channels)
}

/**
 * Per-track metadata block: album artist, position (track/disc), release date (or the track year
 * when there is none), genre, composer and duration — only present tags rendered. [albumArtist]
 * is the parent album's album-artist credit; [releaseDate] is shown only when it is longer than
 * a bare year.
 */
internal fun trackDetailRows(track: Track, albumArtist: String? = null, releaseDate: String? = null): List<InfoRow> =
    buildList {
        albumArtist?.trim()?.takeIf { it.isNotEmpty() }?.let {
            add(InfoRow(R.string.info_album_artist.label(), it.raw()))
        }
        if (track.trackNumber > 0) add(InfoRow(R.string.info_track.label(), track.trackNumber.toString().raw()))
        if (track.discNumber > 1) add(InfoRow(R.string.info_disc.label(), track.discNumber.toString().raw()))
        val date = releaseDateText(releaseDate)?.takeIf { releaseDate.orEmpty().length > 4 }
        if (date != null) {
            add(InfoRow(R.string.info_release_date.label(), date.raw()))
        } else {
            track.year?.let { add(InfoRow(R.string.info_year.label(), it.toString().raw())) }
        }
        track.genre?.trim()?.takeIf { it.isNotEmpty() }?.let { add(InfoRow(R.string.info_genre.label(), it.raw())) }
        track.composer?.trim()?.takeIf { it.isNotEmpty() }?.let { add(InfoRow(R.string.info_composer.label(), it.raw())) }
        if (track.durationMs > 0) add(InfoRow(R.string.info_duration.label(), formatDuration(track.durationMs).raw()))
    }

/** Technical audio block: codec, bitrate, sample rate, bit depth, channels, size, MIME. */
internal fun audioInfoRows(track: Track): List<InfoRow> = buildList {
    val audio = track.audio
    audio.codec?.trim()?.takeIf { it.isNotEmpty() }?.let { add(InfoRow(R.string.info_format.label(), it.raw())) }
    audio.bitrateKbps?.takeIf { it > 0 }?.let {
        add(InfoRow(R.string.info_bitrate.label(), UiText.Res(R.string.info_kbps, listOf(it))))
    }
    audio.sampleRateHz?.takeIf { it > 0 }?.let { add(InfoRow(R.string.info_sample_rate.label(), formatKilohertz(it).raw())) }
    audio.bitDepth?.takeIf { it > 0 }?.let { add(InfoRow(R.string.info_bit_depth.label(), UiText.Plural(R.plurals.info_bits, it))) }
    audio.channels?.takeIf { it > 0 }?.let { add(InfoRow(R.string.info_channels.label(), channelsText(it))) }
    track.sizeBytes?.takeIf { it > 0 }?.let { add(InfoRow(R.string.info_size.label(), formatMegabytes(it).raw())) }
    track.mime?.trim()?.takeIf { it.isNotEmpty() }?.let { add(InfoRow(R.string.info_mime.label(), it.raw())) }
}

/** Listening + library rows: plays, skips, last played (when any), added date. */
internal fun listeningInfoRows(track: Track, formatDate: (Long) -> String): List<InfoRow> = buildList {
    add(InfoRow(R.string.info_plays.label(), track.userData.playCount.toString().raw()))
    add(InfoRow(R.string.info_skips.label(), track.userData.skipCount.toString().raw()))
    track.userData.lastPlayedMs?.takeIf { it > 0 }?.let {
        add(InfoRow(R.string.info_last_played.label(), formatDate(it).raw()))
    }
    track.dateAddedMs.takeIf { it > 0 }?.let { add(InfoRow(R.string.info_date_added.label(), formatDate(it).raw())) }
}

/** File location, e.g. "Music/Album/01 - Title.m4a"; null when there's no filename. */
internal fun fileLocation(track: Track): String? {
    val file = track.fileName?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val folder = track.relativePath?.trim().orEmpty()
    return if (folder.isEmpty()) file else "${folder.trimEnd(*charArrayOf())}/$file"
}

/** Localized date for a release date; thin wrapper kept for the composable call sites. */
internal fun releaseDateText(date: String?, locale: Locale = TalnoToLocale.current): String? = formatReleaseDate(date, locale)
