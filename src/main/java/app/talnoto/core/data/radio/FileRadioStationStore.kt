package app.talnoto.core.data.radio

import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.RadioStation
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * [RadioStationStore] dei preferiti persistiti su file di testo.
 *
 * Ogni stazione è una riga di 10 campi separati da `\u0001` (SOH), con:
 *  - id, name, description, streamUrl, artwork.uri, country, tags (CSV), codec,
 *    bitrateKbps, streamUrlFallbacks (CSV).
 *
 * I campi mancanti si leggono come stringhe vuote. Un id o un URL di stream vuoti
 * rendono la riga non leggibile: viene scartata.
 */
class FileRadioStationStore(private val file: File) : RadioStationStore {

    override suspend fun loadFavorites(): List<RadioStation> {
        if (!file.isFile) return emptyList()
        // A read failure gives an empty list instead of throwing. Undecodable lines are dropped
        // one by one.
        return runCatching {
            file.readLines().mapNotNull { line ->
                decode(line)
            }
        }.getOrDefault(emptyList())
    }

    override suspend fun saveFavorites(stations: List<RadioStation>) {
        // Failures are swallowed here. Callers never see a save error.
        runCatching {
            file.parentFile?.mkdirs()
            // The list is written to a sibling temp file and then moved over the target. A write
            // that fails before the move leaves the existing file untouched.
            val tmp = File(file.parentFile, "${file.name}.tmp")
            tmp.writeText(stations.joinToString("\n") { encode(it) })
            Files.move(
                tmp.toPath(), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING,
            )
        }.getOrElse { /* persistenza best-effort */ }
    }

    /**
     * The column order must match the indexes read in decode. A null bitrate is written empty and
     * reads back as null.
     */
    private fun encode(s: RadioStation): String = listOf(
        s.id, s.name, s.description, s.streamUrl, s.artwork.uri.orEmpty(),
        s.country.orEmpty(),
        s.tags.joinToString(","), s.codec.orEmpty(), s.bitrateKbps?.toString().orEmpty(),
        s.streamUrlFallbacks.joinToString(","),
    ).joinToString(FIELD_SEP) { it.sanitize() }

    /**
     * The separator and line breaks become spaces, so one station always stays on one line.
     */
    private fun String.sanitize(): String =
        replace(FIELD_SEP, " ").replace("\n", " ").replace("\r", " ")

    /**
     * Ricava una stazione da una riga, o null se non basta a riprodurla: vecchia e
     * nuova forma devono portare id e URL di stream (i campi aggiunti dopo si leggono
     * come stringhe vuote). Una riga corrotta non finisce nella lista preferiti.
     */
    private fun decode(line: String): RadioStation? {
        if (line.isBlank()) return null
        val f = line.split(FIELD_SEP)
        // f[0] is the id and f[3] is the stream URL. Both are required for playback.
        if (f.size < MIN_FIELDS || f[0].isBlank() || f[3].isBlank()) return null
        val id = f[0]
        return RadioStation(
            id = id,
            name = f[1],
            description = f[2],
            streamUrl = f[3],
            artwork = ArtworkRef(id.hashCode(), f.getOrNull(4)?.takeIf(String::isNotEmpty)),
            favorite = true,
            country = f.getOrNull(5)?.takeIf(String::isNotEmpty),
            tags = f.getOrElse(6) { "" }.split(",").filter(String::isNotEmpty),
            codec = f.getOrNull(7)?.takeIf(String::isNotEmpty),
            bitrateKbps = f.getOrNull(8)?.toIntOrNull(),
            streamUrlFallbacks = f.getOrElse(9) { "" }.split(",").filter(String::isNotEmpty),
        )
    }

    private companion object {
        /** Separatore colonne: nei campi viene sostituito da uno spazio. */
        const val FIELD_SEP = "\u0001"
        /** Colonne della forma nuova; quelle in meno si leggono come vuote. */
        const val FIELD_COUNT = 10
        /** Colonne minime di una riga riproducibile (include id e stream). */
        const val MIN_FIELDS = 4
    }
}
