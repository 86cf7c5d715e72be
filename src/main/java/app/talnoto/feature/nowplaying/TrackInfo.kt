package app.talnoto.feature.nowplaying

import app.talnoto.core.designsystem.UiText
import app.talnoto.core.designsystem.formatDuration
import app.talnoto.core.designsystem.formatKilohertz
import app.talnoto.core.designsystem.formatMegabytes
import app.talnoto.core.model.AudioInfo
import app.talnoto.core.model.Track

private fun label(id: Int): UiText.Res = UiText.Res(id)

private fun raw(value: String): UiText.Raw = UiText.Raw(value)

/** The channel count as text: mono, stereo, or a plural count for anything else. */
internal fun channelsText(channels: Int): UiText = when (channels) {
    // Only 1 and 2 have names; zero or negative counts also take the plural form.
    1 -> UiText.Res(R.string.info_mono)
    2 -> UiText.Res(R.string.info_stereo)
    else -> UiText.Plural(R.plurals.info_channels_n, channels)
}

/**
 * The short technical report: codec, sample rate, bit depth, channels. Absent entries drop out.
 */
internal fun techSummaryParts(a: AudioInfo): List<UiText> = listOfNotNull(
    a.codec?.let(::raw),
    a.sampleRateHz?.let { raw(formatKilohertz(it)) },
    a.bitDepth?.let { UiText.Plural(R.plurals.info_bits, it) },
    a.channels?.let(::channelsText),
)

/**
 * Every technical fact about the track; absent fields simply have no row.
 */
internal fun technicalRows(track: Track): List<InfoRow> = buildList {
    val a = track.audio
    a.codec?.let { add(InfoRow(label(R.string.info_format), raw(it))) }
    a.sampleRateHz?.let { add(InfoRow(label(R.string.info_sample_rate), raw(formatKilohertz(it)))) }
    a.bitDepth?.let { add(InfoRow(label(R.string.info_bit_depth), UiText.Plural(R.plurals.info_bits, it))) }
    a.channels?.let { add(InfoRow(label(R.string.info_channels), channelsText(it))) }
    a.bitrateKbps?.let { add(InfoRow(label(R.string.info_bitrate), UiText.Res(R.string.info_kbps, listOf(it)))) }
    track.sizeBytes?.let { add(InfoRow(label(R.string.info_size), raw(formatMegabytes(it)))) }
    // Duration is the one technical row added unconditionally, even when zero.
    add(InfoRow(label(R.string.info_duration), raw(formatDuration(track.durationMs))))
    track.year?.let { add(InfoRow(label(R.string.info_year), raw(it.toString()))) }
    track.genre?.let { add(InfoRow(label(R.string.info_genre), raw(it))) }
    track.composer?.let { add(InfoRow(label(R.string.info_composer), raw(it))) }
    // A track number of zero or below gets no row, whatever the disc number.
    if (track.trackNumber > 0) {
        // The disc prefix appears only from disc 2 on, so single-disc albums show the bare number:
        // disc 2, track 5 gives "2-5"; disc 1, track 5 gives "5".
        val n = if (track.discNumber > 1) "${track.discNumber}-" + track.trackNumber else track.trackNumber.toString()
        add(InfoRow(label(R.string.info_track), raw(n)))
    }
    track.mime?.let { add(InfoRow(label(R.string.info_mime), raw(it))) }
}

/** Listening statistics: play count, skip count and, if known, when the track was last played. */
internal fun listeningRows(track: Track, formatDate: (Long) -> String): List<InfoRow> = buildList {
    // Play and skip counts always get a row, zero included; only last played is optional.
    add(InfoRow(label(R.string.info_plays), raw(track.userData.playCount.toString())))
    add(InfoRow(label(R.string.info_skips), raw(track.userData.skipCount.toString())))
    track.userData.lastPlayedMs?.let { add(InfoRow(label(R.string.info_last_played), raw(formatDate(it)))) }
}
