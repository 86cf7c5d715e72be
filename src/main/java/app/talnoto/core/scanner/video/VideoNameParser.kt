package app.talnoto.core.scanner.video

import app.talnoto.core.model.VideoKind

/**
 * Inferenza pura movie/episode dal nome file + path. Nessuna I/O.
 *
 * Meglio "senza confidenza" che un'etichetta sbagliata. Precedenza:
 *  1. nomi camera/screenrecord -> [VideoKind.Other] 10
 *  2. marcatore episodio SxxExx / 1x04 / "Stagione N Episodio M" -> [VideoKind.Episode] (95 con
 *     titolo, 80 dalla cartella serie, 30 senza)
 *  3. altrimenti -> [VideoKind.Movie] (90 anno tra parentesi, 75 anno nudo, 60 qualità, 55 path)
 */
internal object VideoNameParser {

    /** Limite inclusivo per riconoscere un token 4-cifre come anno. */
    const val MAX_BARE_YEAR = 2029
    private const val MIN_YEAR = 1900
    private const val MAX_BRACKET_YEAR = 2035

    // --- regex ---
    private val extension = Regex("""\.(mkv|mp4|m4v|avi|mov|webm|wmv|flv|ts|m2ts|mpg|mpeg|3gp)$""", RegexOption.IGNORE_CASE)
    private val genericExtension = Regex("""\.[A-Za-z0-9]{1,5}$""")
    private val bracketGroups = Regex("""\[[^\]]*\]""")
    private val parenGroups = Regex("""\([^)]*\)""")
    private val parenYear = Regex("""[(\[](\d{4})[)\]]""")
    private val spaces = Regex("""\s+""")

    private val cameraOrScreen = Regex(
        """^((?:img|vid|mov|pxl|mvi|dsc|gopr)(?![A-Za-z])|screen[ _-]?record(?:ing)?|screenrecord|whatsapp[ _-]video|video[ _-]?\d|\d{8}[ _-]\d{6})""",
        RegexOption.IGNORE_CASE,
    )

    private val sxxexx = Regex("""(?<![A-Za-z0-9])s(\d{1,2})[ ._-]*e(\d{1,3})(?![0-9])""", RegexOption.IGNORE_CASE)
    private val nxnn = Regex("""(?<![A-Za-z0-9])(\d{1,2})x(\d{2,3})(?![0-9])""", RegexOption.IGNORE_CASE)

    // "Stagione 1 Episodio 1" / "Season 1 Episode 1" / con leading zero e separatore opzionale.
    private val longForm = Regex(
        """(?<![A-Za-z0-9])(?:stagione|season)[ ]*(\d{1,2})[ ,.-]*(?:episodio|episode|ep)[ ]*(\d{1,3})(?![0-9])""",
        RegexOption.IGNORE_CASE,
    )

    // Presenza di un token => confidenza movie (euristica debole).
    private val qualityTokens = setOf(
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "", "",
    )

    // --- segnali cartella ---
    private val movieFolders = setOf("movies", "movie", "film", "films", "cinema")
    private val seriesFolders = setOf("", "tv shows", "tv series", "series", "serie", "serie tv", "shows")
    private val genericFolders = movieFolders + seriesFolders + setOf(
        "video", "videos", "download", "downloads", "dcim", "camera", "movies/", "media", "sdcard", "storage",
    )
    private val seasonFolder = Regex("""^(?:season|stagione|s)[ ._-]*\d{1,2}$""", RegexOption.IGNORE_CASE)

    /** @param displayName nome file senza path (con o senza estensione). @param relativePath cartelle. */
    fun parse(displayName: String, relativePath: String? = null): ParsedVideoName {
        val stem = stem(displayName)
        val readable = readable(stem)

        if (cameraOrScreen.containsMatchIn(stem)) {
            return other(readable, confidence = 10)
        }

        val segments = relativePath.orEmpty()
            .split('/').map { it.trim() }.filter { it.isNotEmpty() }
        val norm = normalizeSeparators(stem)

        // Episodio vince su tutto: la SxxExx prevale anche se c'è un anno altrove nel nome.
        val marker = firstEpisodeMatch(norm)
        if (marker != null) {
            val before = clean(norm.substring(0, marker.range.first))
            val after = norm.substring(marker.range.last + 1)
            val titleFromName = titleTokens(before).joinToString(" ").trim().ifEmpty { null }
            val year = parenYear.find(before)?.groupValues?.get(1)?.toIntOrNull()
            val (seriesName, seriesConf) = when {
                titleFromName != null -> titleFromName to 95
                folderSeries(segments) != null -> folderSeries(segments)!! to 80
                else -> null to 0
            }
            return if (seriesName != null) {
                val episodeTitle = titleTokens(clean(after)).joinToString(" ").trim().ifEmpty { null }
                ParsedVideoName(
                    kind = VideoKind.Episode,
                    title = episodeTitle ?: seriesName,
                    year = year,
                    seriesTitle = seriesName,
                    season = marker.season,
                    episode = marker.episode,
                    episodeTitle = episodeTitle,
                    confidence = seriesConf,
                )
            } else {
                other(readable, confidence = 30).copy(season = marker.season, episode = marker.episode)
            }
        }

        // --- movie path ---
        val tokens = stripGroups(norm).split(' ').filter { it.isNotEmpty() }

        // Anno in parentesi => confidenza forte, più semplice da localizzare.
        val parenYearValue = parenYear.find(norm)?.groupValues?.get(1)?.toIntOrNull()
            ?.takeIf { it in MIN_YEAR..MAX_BRACKET_YEAR }

        val qualityIdx = tokens.indexOfFirst { it.lowercase() in qualityTokens }
        // Anno nudo come delimitatore solo senza anno tra parentesi e mai come primo token
        // (un titolo può essere esso stesso un anno, es. "1917").
        val bareYearIdx =
            if (parenYearValue == null) tokens.indexOfFirst { isBareYear(it) }.takeIf { it > 0 } ?: -1
            else -1

        val cutIdx = listOf(qualityIdx, bareYearIdx).filter { it >= 0 }.minOrNull() ?: tokens.size
        val before = tokens.take(cutIdx).joinToString(" ").trim()
        val year = parenYearValue
            ?: if (bareYearIdx >= 0) tokens[bareYearIdx].toInt() else null
        val hasQuality = qualityIdx >= 0
        val inMovie = segments.lastOrNull()?.lowercase() in movieFolders
        val movieTitle = before.ifEmpty { readable }

        if (year == null && !hasQuality && !inMovie) {
            // Indistinguibile da un film soltanto dal nome.
            return other(readable, confidence = 20)
        }

        val confidence = when {
            parenYearValue != null -> 90
            bareYearIdx >= 0 -> 75
            hasQuality -> 60
            else -> 55
        }
        return ParsedVideoName(VideoKind.Movie, movieTitle, year, confidence = confidence)
    }

    // --- helpers episode detection ---

    private data class EpisodeMatch(val range: IntRange, val season: Int, val episode: Int)

    private fun firstEpisodeMatch(norm: String): EpisodeMatch? {
        val candidates = listOf(sxxexx, longForm, nxnn).mapNotNull { re ->
            re.find(norm)?.let {
                EpisodeMatch(it.range, it.groupValues[1].toInt(), it.groupValues[2].toInt())
            }
        }
        return candidates.minByOrNull { it.range.first }
    }

    private fun stem(displayName: String): String {
        val trimmed = displayName.trim()
        return when {
            extension.containsMatchIn(trimmed) -> extension.replace(trimmed, "")
            else -> genericExtension.replace(trimmed, "")
        }
    }

    private fun normalizeSeparators(stem: String): String =
        // Già spaziato (il nome contiene uno spazio) -> mantieni
        // ogni punto letterale; scambiare '.'/'_' romperebbe "D.P." -> "D P".
        (if (stem.contains(' ')) stem.replace('_', ' ') else stem.replace('.', ' ').replace('_', ' '))
            .replace(spaces, " ").trim()

    private fun readable(stem: String): String {
        return normalizeSeparators(stem).ifEmpty { stem }
    }

    private fun clean(s: String): String = s.replace(spaces, " ").trim()

    private fun stripGroups(s: String): String =
        s.replace(bracketGroups, " ").replace(parenGroups, " ").replace(spaces, " ").trim()

    /** Token prima del primo delimitatore qualità/anno, con i gruppi tra parentesi rimossi. */
    private fun titleTokens(s: String): List<String> {
        val tokens = stripGroups(s).split(' ').filter { it.isNotEmpty() }
        val cut = tokens.indexOfFirst {
            it.lowercase() in qualityTokens || (isBareYear(it) && tokens.indexOf(it) > 0)
        }
        return if (cut >= 0) tokens.take(cut) else tokens
    }

    private fun isBareYear(token: String): Boolean =
        token.length == 4 && token.all { it.isDigit() } && token.toInt() in MIN_YEAR..MAX_BARE_YEAR

    /** Nome serie dalla cartella genitore, se non è una cartella generica. */
    private fun folderSeries(segments: List<String>): String? {
        val parent = segments.lastOrNull { !seasonFolder.matches(it) } ?: return null
        val key = parent.lowercase()
        if (key in genericFolders) return null
        return normalizeSeparators(parent).ifEmpty { null }
    }

    private fun other(readable: String, confidence: Int) = ParsedVideoName(
        kind = VideoKind.Other,
        title = readable.ifEmpty { "?" },
        confidence = confidence,
    )
}
