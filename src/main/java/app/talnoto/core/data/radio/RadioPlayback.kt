package app.talnoto.core.data.radio

import app.talnoto.core.model.AudioInfo
import app.talnoto.core.model.RadioStation
import app.talnoto.core.model.Track

/**
 * Una radio in riproduzione diventa un [Track] "live" con un id riconoscibile dal
 * prefisso [LIVE_RADIO_ID_PREFIX] (nessun file locale).
 */
private const val LIVE_RADIO_ID_PREFIX = "radio:"

/**
 * The override lets a fallback URL play while the track id still points at the station. Zero
 * duration marks a stream.
 */
fun RadioStation.toLiveTrack(streamUrlOverride: String = this.streamUrl): Track = Track(
    id = "$LIVE_RADIO_ID_PREFIX$id",
    title = name,
    artistId = "",
    artist = "",
    albumId = "",
    album = "",
    year = null,
    genre = description,
    durationMs = 0,
    trackNumber = 0,
    dateAddedMs = 0L,
    audio = AudioInfo(codec = codec, bitrateKbps = bitrateKbps),
    artwork = artwork,
    uri = streamUrlOverride,
)

/**
 * Only the id prefix decides this. Path, duration and streamUrl are not checked.
 */
val Track.isLiveRadio: Boolean get() = id.startsWith(LIVE_RADIO_ID_PREFIX)

/** Stazione di provenienza per un live radio, `null` se il brano non è una radio. */
fun Track.liveRadioStationId(): String? =
    id.removePrefix(LIVE_RADIO_ID_PREFIX).takeIf { isLiveRadio }
