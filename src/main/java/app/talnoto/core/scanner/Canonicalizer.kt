package app.talnoto.core.scanner

import app.talnoto.core.common.TextKeys
import app.talnoto.core.common.TextRepair

/**
 * Canonicalizzazione deterministica delle tracce scansionate. Il cuore è la
 * **decisione d'artista dell'album**, presa per gruppo (album + cartella):
 *
 * 1. un'unica firma normalizzata → quella;
 * 2. sinonimi di compilation ("artistivari", "va", …) → "Various Artists";
 * 3. firme che coincidono con la **più corta** o ne estendono il prefisso →
 *    la più corta;
 * 4. **primary artist** concorde tra le tracce → quello; oltre tre primari
 *    distinti → "Various Artists";
 * 5. l'artista dal **nome della cartella** ("Cantante - Album");
 * 6. ultimo fallback: la firma **maggioritaria**.
 */
object Canonicalizer {

    /** Nomi normalizzati che indicano una compilation. */
    private val COMPILATION_SYNONYMS = setOf(
        "artistivari", "aavv", "va", "various", "variousartists", "variosartistas", "divers",
    )

    /**
     * Word separators need whitespace on both sides, so an "e" or "x" inside a name never splits
     * it; a slash splits only with spaces around it.
     */
    private val GUEST_SEPARATOR =
        Regex("\\s+(?:&|feat\\.?|ft\\.?|featuring|and|e|con|with|x|vs\\.?)\\s+|\\s*[,;]\\s*|\\s+/\\s+", RegexOption.IGNORE_CASE)

    /**
     * Strips spaces and punctuation so dotted or spaced forms compare against the packed synonyms.
     */
    private val NON_ALNUM = Regex("[^\\p{L}\\p{N}]")

    /**
     * Returns one CanonicalTrack per input track, in input order.
     */
    fun canonicalize(scanned: List<ScannedTrack>): List<CanonicalTrack> {
        // Raggruppa per album normalizzato + cartella.
        val albumGroups = scanned.groupBy { track -> groupKey(track) }

        // Artista d'album risolto per gruppo.
        val groupAlbumArtist = albumGroups
            .filterKeys { it.first.isNotEmpty() }
            .mapNotNull { (key, tracks) ->
                // Solo firme ESPLICITE entrano nelle euristiche.
                val explicit = tracks.mapNotNull { clean(it.albumArtist) }
                // Groups with an empty album key get no entry. Without any album artist, a missing
                // track artist counts as one more distinct value.
                val resolved = when {
                    // key.second is the folder path, used by the folder-name rule.
                    explicit.isNotEmpty() -> resolveGroupAlbumArtist(explicit, key.second)
                    // Nessuna firma di gruppo: artisti per traccia diversi = compilation.
                    tracks.map { clean(it.artist)?.let(TextKeys::normalize) }.distinct().size > 1 -> VARIOUS_ARTISTS
                    else -> return@mapNotNull null // omogeneo: l'artista per traccia basta
                }
                key to resolved
            }
            .toMap()

        return scanned.map { track ->
            val artist = clean(track.artist) ?: UNKNOWN_ARTIST
            val album = clean(track.album) ?: UNKNOWN_ALBUM
            // Precedence: group decision, then the track's own album artist, then its artist.
            val resolvedAlbumArtist = groupAlbumArtist[groupKey(track)]
                ?: clean(track.albumArtist)
                ?: artist
            // "Song.mp3" gives "Song"; a name without a dot is kept whole.
            val title = clean(track.title)
                ?: track.displayName?.substringBeforeLast('.', track.displayName)
                    ?.trim()?.ifEmpty { null }
                ?: "Unknown Title"
            // The fingerprint takes the resolved album artist, so changing the group decision
            // changes fingerprints.
            CanonicalTrack(
                source = track,
                title = title,
                artist = artist,
                albumArtist = resolvedAlbumArtist,
                album = album,
                fingerprint = TextKeys.fingerprint(
                    title, artist, album, track.durationMs,
                    track.trackNumber, track.discNumber, resolvedAlbumArtist,
                ),
            )
        }
    }

    // --- decisione d'artista dell'album -------------------------------

    /** Chiave di raggruppamento: album normalizzato + cartella di provenienza. */
    private fun groupKey(track: ScannedTrack): Pair<String, String> = (clean(track.album)?.let(TextKeys::normalize) ?: "") to (track.relativePath ?: "")

    /**
     * Requires a non-empty list: first() and the !! below rely on it.
     */
    internal fun resolveGroupAlbumArtist(explicit: List<String>, relativePath: String): String {
        // Una sola firma (dopo normalizzazione) = album solista o con cantante unico.
        val distinct = explicit.groupBy { TextKeys.normalize(it) }
        // Returns the first spelling seen, not the normalized key.
        if (distinct.size == 1) return explicit.first()

        // 1) Compilation dichiarata.
        if (explicit.any { isCompilationName(it) }) return VARIOUS_ARTISTS

        // 2) Prefisso comune ("Nome Album - Guest"): vale solo se ogni firma
        //    coincide con la più corta o ne estende il prefisso.
        val spellings = distinct.values.map { it.first() }
        // Non-null because explicit is non-empty.
        val shortest = spellings.minByOrNull { it.length }!!
        val shortestKey = TextKeys.normalize(shortest)
        // The trailing space requires a word boundary: "abc x" extends "abc", "abcd" does not.
        val superset = distinct.keys.all { it == shortestKey || it.startsWith("$shortestKey ") }
        if (superset) return shortest

        // 3) Primary artist concorde tra le tracce.
        // 4) Ampiezza: troppi primari distinti = compilation.
        val primaries = explicit.map { TextKeys.normalize(primaryArtist(it)) }.distinct()
        // Uses the primary artist of the first entry, in its original spelling.
        if (primaries.size == 1) return primaryArtist(explicit.first())
        // Two or three distinct primaries fall through to the folder and majority rules; a
        // majority tie keeps the first group.
        if (primaries.size > 3) return VARIOUS_ARTISTS

        // 5) Nome specifico della cartella.
        folderArtist(relativePath)?.let { folderArtist ->
            return if (isCompilationName(folderArtist)) VARIOUS_ARTISTS else folderArtist
        }

        // 6) Ultimo fallback: la firma maggioritaria.
        return distinct.values.maxBy { it.size }.first()
    }

    /** Primo artista prima dei separatori da ospite (feat., &, vs., x, con, e). */
    private fun primaryArtist(raw: String): String = raw.split(GUEST_SEPARATOR, limit = 2).first().trim()

    /** L'artista dall'ultima directory nella forma "Cantante - Album". */
    private fun folderArtist(relativePath: String): String? {
        // "Music/Mina - Live/" gives "Mina - Live", then "Mina"; a folder without " - " yields
        // null.
        val folder = relativePath.trimEnd('/').substringAfterLast('/')
        val artist = folder.substringBefore(" - ", missingDelimiterValue = "").trim()
        return artist.ifEmpty { null }
    }

    private fun isCompilationName(raw: String): Boolean = NON_ALNUM.replace(TextKeys.normalize(raw), "") in COMPILATION_SYNONYMS

    private fun clean(raw: String?): String? {
        val trimmed = raw?.trim()
        // The literal "<unknown>" is treated as a missing tag.
        if (trimmed.isNullOrEmpty() || trimmed == "<unknown>") return null
        return TextRepair.repair(trimmed)
    }

    const val VARIOUS_ARTISTS = "Various Artists"
    const val UNKNOWN_ARTIST = "Unknown Artist"
    const val UNKNOWN_ALBUM = "Unknown Album"
}
