package app.talnoto.core.data.lyrics

import app.talnoto.core.model.LyricLine
import app.talnoto.core.model.Lyrics
import app.talnoto.core.model.LyricsSource
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction

/**
 * Pure, IO-free helpers for on-device sidecar lyrics. Two-channel lookup —
 * `<audio>.lrc/.LRC` then `<audio>.txt/.TXT` for one SAF tree listing:
 *
 * - [candidates] / [pickBest]: match a library audio entity to the sidecar
 *   that ships next to it, LRC first.
 * - [decode] / [parse]: decide-once-then-strict decoding and LRC/plain parsing.
 */
internal object SidecarLyrics {

    /** Per-file read ceiling. */
    const val MAX_BYTES: Long = 256 * 1024

    /** @property displayName child display name to fetch and probe. */
    data class Candidate(val displayName: String, val source: LyricsSource)

    /**
     * Ordered sidecar candidates for [audioDisplayName]: LRC (case variants)
     * before TXT (case variants); [Candidate.source] already maps to the
     * entity's channel. A dotless name appends directly (`Track` -> `Track.lrc`).
     */
    fun candidates(audioDisplayName: String): List<Candidate> {
        var base = audioDisplayName.trim()
        if (base.isEmpty()) return emptyList()
        val dot = base.lastIndexOf('.')
        /**
         * Only a dot after the first character counts as an extension, so a name like `.hidden`
         * keeps its full text as the base.
         */
        if (dot > 0) base = base.substring(0, dot)
        return listOf(
            Candidate("$base.lrc", LyricsSource.LocalLrc),
            Candidate("$base.LRC", LyricsSource.LocalLrc),
            Candidate("$base.txt", LyricsSource.Plain),
            Candidate("$base.TXT", LyricsSource.Plain),
        )
    }

    /**
     * The candidate from [candidates] that exists in [found] (display names as
     * listed in the SAF tree), or null when neither channel has a sidecar.
     * Exact-case match only — case variance is already enumerated.
     */
    fun pickBest(audioDisplayName: String, found: Collection<String>): Candidate? {
        val present = found.toSet()
        return candidates(audioDisplayName).firstOrNull { it.displayName in present }
    }

    /**
     * Decide-once-then-strict: UTF-8 only when the whole buffer is valid;
     * otherwise Windows-1252 (or ISO-8859-1 when that is unavailable) for all.
     * A leading BOM char is removed. Single-byte decode cannot fail, so a
     * mixed-encoding pack can leave mojibake lines but never loses the file.
     */
    fun decode(bytes: ByteArray): String {
        val text = try {
            // REPORT makes any invalid byte throw, which is what sends the whole buffer down the
            // single-byte path.
            Charsets.UTF_8
                .newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes))
                .toString()
        } catch (e: CharacterCodingException) {
            val cs = runCatching { Charset.forName("windows-1252") }
                .getOrDefault(Charsets.ISO_8859_1)
            // The String constructor replaces rather than throws, so this path always returns
            // text.
            String(bytes, cs)
        }
        return text.removePrefix("\uFEFF")
    }

    /**
     * Parse [text] by channel. [LyricsSource.LocalLrc] runs the LRC parser
     * (timed lines, else the whole `.lrc` as one untimed block) and
     * [LyricsSource.Plain] the plain parser. Null when no non-blank line
     * survives.
     */
    fun parse(trackId: String, text: String, source: LyricsSource): Lyrics? =
        when (source) {
            LyricsSource.LocalLrc -> parseLrc(trackId, text)
            else -> parsePlain(trackId, text)
        }

    private val timeTag: Regex =
        Regex("""\[(\d{1,3}):(\d{1,2})(?:[.:](\d{1,3}))?]""")

    // Metadata tags like [ti:Song]; a [mm:ss] line escapes this by its digits.
    private val metaTag: Regex = Regex("""^\[([a-zA-Z]+):(.*)]\s*$""")

    // Enhanced/word-level <mm:ss.xx> tags inside a line are stripped clean.
    private val wordTag: Regex = Regex("""<\d{1,3}:\d{1,2}(?:[.:]\d{1,3})?>""")

    /**
     * Time tags, timestamp stacking (repeats expand to one [LyricLine] per
     * stamp), `[offset:+/-ms]` shifting each line by `-offset`, metadata-only
     * line skipping, `\r\n` tolerance. No time tags at all -> the whole file
     * becomes one untimed block; once any line is tagged, untagged lines are
     * dropped. Cues are sorted by timestamp.
     */
    fun parseLrc(trackId: String, text: String): Lyrics? {
        val timed = mutableListOf<Pair<Long, String>>()
        val plainLines = mutableListOf<String>()
        var offsetMs = 0L

        for (raw in text.lineSequence()) {
            val line = raw.trimEnd()
            val meta = metaTag.matchEntire(line.trim())
            // A line shaped like metadata but carrying a time tag anywhere is treated as lyrics,
            // not skipped.
            if (meta != null && !timeTag.containsMatchIn(line)) {
                if (meta.groupValues[1].equals("offset", ignoreCase = true)) {
                    // `+500` and `500` both give 500; an unparsable value keeps the previous
                    // offset, and a later offset tag overrides an earlier one. The offset applies
                    // to every line, wherever the tag appears.
                    meta.groupValues[2].trim().removePrefix("+")
                        .toLongOrNull()?.let { offsetMs = it }
                }
                // Other metadata ([ti:]/[ar:]/[al:]/[by:]) is not lyrics: skip.
                continue
            }
            var rest = line.trimStart()
            val stamps = mutableListOf<Long>()
            while (true) {
                val m = timeTag.find(rest)
                // Only tags at the very start of the remaining text stack; a tag found mid-line
                // ends stacking and stays in the body.
                if (m == null || m.range.first != 0) break
                stamps.add(toMs(m.groupValues[1], m.groupValues[2], m.groupValues[3]))
                // `[00:01.00][00:05.00]Hi` yields stamps 1000 and 5000, both with body `Hi`.
                rest = rest.substring(m.range.last + 1)
            }
            val body = wordTag.replace(rest, "").trim()
            if (stamps.isEmpty()) {
                plainLines.add(body)
            } else {
                // One LRC line stacking N stamps repeats its lyric at N times.
                for (stamp in stamps) timed.add(stamp to body)
            }
        }

        // Once any stamp exists, untagged lines collected in plainLines are discarded.
        if (timed.isNotEmpty()) {
            // Only blank timed bodies yield nothing; otherwise blank bodies
            // stay as gaps.
            if (timed.all { it.second.isBlank() }) return null
            // The sort is stable, so cues with equal stamps keep their file order.
            val cues = timed.asSequence()
                .sortedBy { it.first }
                .map { (stamp, body) ->
                    LyricLine(maxOf(0L, stamp - offsetMs), body)
                }
                .toList()
            return Lyrics(trackId, LyricsSource.LocalLrc, cues)
        }

        val kept = trimBlankEdges(plainLines)
        if (kept.isEmpty()) return null
        // An untagged `.lrc` still reports the LocalLrc source.
        return Lyrics(trackId, LyricsSource.LocalLrc, kept.map { LyricLine(null, it) })
    }

    /**
     * `.txt` as one untimed block: one [LyricLine] per line, `\r\n` tolerant,
     * blank edge padding removed, interior blanks kept as breathing gaps.
     */
    fun parsePlain(trackId: String, text: String): Lyrics? {
        val kept = trimBlankEdges(text.lineSequence().map { it.trimEnd() }.toList())
        if (kept.isEmpty()) return null
        return Lyrics(trackId, LyricsSource.Plain, kept.map { LyricLine(null, it) })
    }

    /** Drop leading/trailing blank lines; interior blanks carry meaning. */
    private fun trimBlankEdges(lines: List<String>): List<String> {
        val first = lines.indexOfFirst { it.isNotBlank() }
        if (first < 0) return emptyList()
        val last = lines.indexOfLast { it.isNotBlank() }
        // Here last is never below first, because a non-blank line exists.
        return lines.subList(first, last + 1)
    }

    /** `[mm:ss.xx]` -> ms. Fraction semantics: 1 digit tenths, 2 hundredths. */
    private fun toMs(min: String, sec: String, frac: String): Long {
        // The fraction is scaled by its digit count: `5` is 500 ms, `05` is 50 ms, `005` is 5 ms.
        val fractionMs = when (frac.length) {
            0 -> 0L
            1 -> frac.toLong() * 100L
            2 -> frac.toLong() * 10L
            else -> frac.take(3).toLong() // three digits are milliseconds
        }
        // Seconds are not range-checked: `1:75` gives 60000 + 75000 = 135000 ms.
        return min.toLong() * 60_000L + sec.toLong() * 1_000L + fractionMs
    }
}
