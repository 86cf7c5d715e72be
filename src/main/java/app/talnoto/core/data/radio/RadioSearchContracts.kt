package app.talnoto.core.data.radio

import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.RadioStation

/**
 * Una stazione dal risultato di ricerca, pronta per la riproduzione diretta o il
 * salvataggio come preferito.
 */
fun RadioStationCandidate.toRadioStation(favorite: Boolean = false): RadioStation = RadioStation(
    id = uuid,
    name = name,
    description = listOfNotNull(country, listOfNotNull(codec, bitrateKbps?.let { "$it kbps" }).joinToString(" · ").ifBlank { null })
        .joinToString(" · ").ifBlank { "Radio" },
    streamUrl = streamUrl,
    artwork = ArtworkRef(uuid.hashCode(), logoUrl),
    favorite = favorite,
    country = country,
    tags = tags,
    codec = codec,
    bitrateKbps = bitrateKbps,
    streamUrlFallbacks = streamUrlFallbacks,
)
