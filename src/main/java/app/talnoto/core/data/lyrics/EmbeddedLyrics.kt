/*
 * Extracts lyrics embedded in an audio file's tags. It picks a parser from the first twelve bytes:
 * ID3v2, FLAC, Ogg, or MP4 (recognised by its ftyp box). Each parser reads only the regions it
 * needs through RandomAccessSource, then passes raw text to fromText, which chooses LRC or plain
 * parsing and marks the result as Embedded. An ID3 synchronized frame with millisecond timestamps
 * is returned as soon as it is found. Any exception during parsing makes read return null, so a
 * malformed file reads as having no lyrics.
 */
package app.talnoto.core.data.lyrics

import app.talnoto.core.model.LyricLine
import app.talnoto.core.model.Lyrics
import app.talnoto.core.model.LyricsSource

object EmbeddedLyrics {
    /**
     * Also scales the read budgets: ID3 tag bodies are capped at 16 times this and FLAC comment
     * blocks at 32 times this.
     */
    private const val MAX_TEXT = 256 * 1024 // cap on decoded text: 256 KiB
    private val latin1 = Charsets.ISO_8859_1

    /** Reads embedded lyrics from the tags in [source]. Returns null when absent. */
    fun read(trackId: String, source: RandomAccessSource): Lyrics? =
        try {
            // Twelve bytes cover the ten-byte ID3 header and the MP4 size field plus the ftyp type
            // at offsets 4 to 7.
            val head = source.read(0, 12)
            when {
                head.size >= 10 && head.startsWith("ID3") -> id3(trackId, source, head)
                head.size >= 4 && head.startsWith("fLaC") -> flac(trackId, source)
                head.size >= 4 && head.startsWith("OggS") -> ogg(trackId, source)
                head.size >= 12 && head.copyOfRange(4, 8).contentEquals("ftyp".toByteArray(latin1)) ->
                    mp4(trackId, source)
                else -> null
            }
        } catch (_: Exception) {
            // Truncated or corrupt data can raise index errors in the byte helpers; these end up
            // here as a null result.
            null
        }

    // ---- ID3v2 --------------------------------------------------------------------------------

    private fun id3(trackId: String, src: RandomAccessSource, head: ByteArray): Lyrics? {
        // head[3] is the ID3 major version; only versions 2, 3 and 4 are parsed.
        val major = head[3].toInt()
        if (major !in 2..4) return null
        val flags = head[5].toInt()
        // The tag size is syncsafe, so bytes 00 00 02 01 give 2*128+1 = 257; a zero size means
        // there are no frames to read.
        val tagSize = syncsafe(head, 6).takeIf { it > 0 } ?: return null
        val body = src.read(10, minOf(tagSize, MAX_TEXT * 16))
        var p = 0
        // Skip the extended header when flagged (v2.3/v2.4 share bit 0x40).
        if (major >= 3 && flags and 0x40 != 0 && body.size >= 4) {
            // A v2.4 extended header size counts itself, while v2.3 excludes its own 4-byte size
            // field, hence the +4.
            val ext = if (major == 4) syncsafe(body, 0) else be32(body, 0) + 4
            p = ext.coerceAtLeast(0)
        }
        var bestPlain: Lyrics? = null
        // v2.2 frames use 3-character ids and 6-byte headers with 24-bit sizes; v2.3 frame sizes
        // are plain 32-bit, and v2.4 sizes are syncsafe.
        val idLen = if (major == 2) 3 else 4
        val headLen = if (major == 2) 6 else 10
        while (p + headLen <= body.size) {
            val id = String(body, p, idLen, latin1)
            if (id[0] == '\u0000') break // padding — no more frames
            val size = when (major) {
                2 -> (body[p + 3].toInt() and 0xff shl 16) or
                    (body[p + 4].toInt() and 0xff shl 8) or (body[p + 5].toInt() and 0xff)
                3 -> be32(body, p + 4)
                else -> syncsafe(body, p + 4)
            }
            // A negative or overrunning size stops the scan instead of throwing, so any USLT
            // lyrics already found are still returned.
            if (size < 0 || p + headLen + size > body.size) break
            val frame = body.copyOfRange(p + headLen, p + headLen + size)
            // The first SYLT that yields timed lines wins at once; only the first USLT that parses
            // is kept as a fallback.
            when (id) {
                "SYLT", "SLT" -> parseSylt(trackId, frame)?.let { return it }
                "USLT", "ULT" -> if (bestPlain == null) bestPlain = parseUslt(trackId, frame)
            }
            p += headLen + size
        }
        return bestPlain
    }

    /** SYLT: enc[1] lang[3] tsFormat[1] contentType[1] descriptor[0] then (text[0] time[4])… */
    private fun parseSylt(trackId: String, f: ByteArray): Lyrics? {
        if (f.size < 7) return null
        val enc = f[0].toInt()
        if (f[4].toInt() != 2) return null // timestamp format 2 = milliseconds
        // Offset 6 starts the content descriptor; skipTerminated returns the index just past its
        // terminator.
        var p = skipTerminated(f, 6, enc) ?: return null
        val lines = mutableListOf<LyricLine>()
        val termLen = if (enc == 1 || enc == 2) 2 else 1
        while (p < f.size) {
            // Example for encoding 0 with the bytes 'H','i',0 at p: skipTerminated returns p+3, so
            // textEnd is p+2 and the timestamp starts at p+3.
            val textEnd = skipTerminated(f, p, enc)?.minus(termLen) ?: break
            val timeAt = textEnd + termLen
            if (timeAt + 4 > f.size) break
            val text = decodeId3(f, p, textEnd, enc).replace("\r", "").trim('\n')
            // The mask reads the 32-bit time as unsigned, so values at or above 2^31 ms do not
            // turn negative.
            val time = be32(f, timeAt).toLong() and 0xffffffffL
            if (text.isNotBlank()) lines += LyricLine(time, text)
            p = timeAt + 4
        }
        if (lines.isEmpty()) return null
        // Entries may be stored out of order, so lines are sorted by time.
        return Lyrics(trackId, LyricsSource.Embedded, lines.sortedBy { it.timeMs })
    }

    /** USLT: enc[1] lang[3] descriptor[0] text — plain, may itself prefer LRC content. */
    private fun parseUslt(trackId: String, f: ByteArray): Lyrics? {
        if (f.size < 5) return null
        val enc = f[0].toInt()
        // Offset 4 skips the encoding byte and the 3-byte language code.
        val p = skipTerminated(f, 4, enc) ?: return null
        return fromText(trackId, decodeId3(f, p, f.size, enc))
    }

    /**
     * For encodings 1 and 2 the terminator is a zero pair on a 2-byte step from from, so a zero
     * byte split across two characters is not matched; otherwise it is a single zero byte.
     */
    private fun skipTerminated(f: ByteArray, from: Int, enc: Int): Int? {
        val term = if (enc == 1 || enc == 2) 2 else 1
        var p = from
        while (p + term <= f.size) {
            var allZero = true
            for (i in 0 until term) if (f[p + i] != 0.toByte()) allZero = false
            if (allZero) return p + term
            p += term
        }
        return null
    }

    private fun decodeId3(f: ByteArray, from: Int, to: Int, enc: Int): String {
        if (to <= from) return ""
        val charset = when (enc) {
            // Encoding 1 begins with a byte-order mark: FF first selects little-endian, and
            // anything else selects big-endian.
            1 -> if (to - from >= 2 && f[from].toInt() and 0xff == 0xFF) Charsets.UTF_16LE else Charsets.UTF_16BE
            2 -> Charsets.UTF_16BE
            3 -> Charsets.UTF_8
            else -> latin1
        }
        var p = from
        if (enc == 1 && to - from >= 2) {
            val bom = f[p].toInt() and 0xff
            // The BOM is skipped so it does not show up as a character in the text.
            if (bom == 0xFE || bom == 0xFF) p += 2
        }
        return String(f, p, to - p, charset).trimEnd('\u0000')
    }

    // ---- FLAC ---------------------------------------------------------------------------------

    private fun flac(trackId: String, src: RandomAccessSource): Lyrics? {
        // Each FLAC metadata block header is 4 bytes: a last-block flag in the top bit, a 7-bit
        // type, and a 24-bit length.
        var p = 4L // after "fLaC"
        while (true) {
            val h = src.read(p, 4)
            if (h.size < 4) return null
            val last = h[0].toInt() and 0x80 != 0
            val type = h[0].toInt() and 0x7f
            val len = (h[1].toInt() and 0xff shl 16) or (h[2].toInt() and 0xff shl 8) or (h[3].toInt() and 0xff)
            if (type == 4) { // VORBIS_COMMENT
                if (len > MAX_TEXT * 32) return null
                return vorbisComments(trackId, src.read(p + 4, len))
            }
            if (last) return null
            p += 4 + len
        }
    }

    /**
     * The comment layout is little-endian: vendor length and vendor string, a comment count, then
     * length-prefixed KEY=value entries.
     */
    private fun vorbisComments(trackId: String, b: ByteArray, from: Int = 0): Lyrics? {
        var p = from
        if (p + 4 > b.size) return null
        p += 4 + le32(b, p) // vendor
        if (p + 4 > b.size) return null
        // The count is clamped to 10,000; the loop also stops as soon as the bytes run out.
        var count = le32(b, p).coerceIn(0, 10_000)
        p += 4
        var best: String? = null
        var remaining = count
        while (remaining-- > 0 && p + 4 <= b.size) {
            val len = le32(b, p)
            p += 4
            if (len < 0 || p + len > b.size) break
            val c = String(b, p, len, Charsets.UTF_8)
            val eq = c.indexOf('=')
            // Keys are matched case-insensitively. Among matches the longest value is kept, e.g. a
            // 40-character LYRICS value beats a 12-character UNSYNCEDLYRICS value.
            if (eq > 0 && c.substring(0, eq).uppercase() in setOf("LYRICS", "UNSYNCEDLYRICS", "SYNCEDLYRICS", "UNSYNCED LYRICS")) {
                best = c.substring(eq + 1).let { v -> if (best == null || v.length > best.length) v else best }
            }
            p += len
        }
        return best?.let { fromText(trackId, it) }
    }

    // ---- Ogg (Vorbis / Opus): search the pages for a comment packet ---------------------------

    private fun ogg(trackId: String, src: RandomAccessSource): Lyrics? {
        // Instead of walking Ogg pages, this scans the raw bytes for comment keys.
        val blob = src.read(0, MAX_TEXT) // comment headers live at the start of the stream
        // Latin-1 maps each byte to exactly one char, so string indices equal byte offsets into
        // blob.
        val s = String(blob, latin1)
        for (key in listOf("LYRICS=", "UNSYNCEDLYRICS=", "lyrics=", "unsyncedlyrics=")) {
            var idx = s.indexOf(key)
            while (idx >= 0) {
                // Field length prefix sits in the 4 bytes before the key.
                if (idx >= 4) {
                    // The prefix covers the whole KEY=value field, so the value length is that
                    // prefix minus the key length.
                    val len = le32(blob, idx - 4)
                    val start = idx + key.length
                    val valLen = len - key.length
                    if (valLen > 0 && start + valLen <= blob.size && valLen <= MAX_TEXT) {
                        val v = blob.copyOfRange(start, start + valLen)
                        if (!String(v, latin1).contains("OggS")) { // sanity: not ran into page data
                            fromText(trackId, String(v, Charsets.UTF_8))?.let { return it }
                        }
                    }
                }
                // The search resumes after this key, so a rejected match moves on to later
                // occurrences.
                idx = s.indexOf(key, idx + key.length)
            }
        }
        return null
    }

    // ---- MP4 / M4A ----------------------------------------------------------------------------

    private fun mp4(trackId: String, src: RandomAccessSource): Lyrics? {
        // Follows the path moov/udta/meta/ilst/©lyr/data; each findBox searches only inside its
        // parent's payload range.
        val moov = findBox(src, 0, src.size, "moov") ?: return null
        val udta = findBox(src, moov.first, moov.second, "udta") ?: return null
        val meta = findBox(src, udta.first, udta.second, "meta") ?: return null
        // 'meta' is a FullBox: children start after its 4-byte version/flags.
        val ilst = findBox(src, meta.first + 4, meta.second, "ilst") ?: return null
        val lyr = findBox(src, ilst.first, ilst.second, "©lyr") ?: return null
        val data = findBox(src, lyr.first, lyr.second, "data") ?: return null
        // data box payload: type_indicator[4] locale[4] value...
        val n = (data.second - data.first - 8).toInt()
        if (n <= 0 || n > MAX_TEXT) return null
        return fromText(trackId, String(src.read(data.first + 8, n), Charsets.UTF_8))
    }

    /** @return (payloadStart, payloadEnd) of the first child box of [type], or null. */
    private fun findBox(src: RandomAccessSource, start: Long, end: Long, type: String): Pair<Long, Long>? {
        // A box header is a 32-bit size plus a 4-character type. Size 1 means a 64-bit size
        // follows, and size 0 means the box runs to the end of the range.
        var p = start
        while (p + 8 <= end) {
            val h = src.read(p, 16)
            if (h.size < 8) return null
            var size = be32(h, 0).toLong() and 0xffffffff
            var headerLen = 8
            if (size == 1L && h.size >= 16) {
                size = (be32(h, 8).toLong() and 0xffffffff shl 32) or (be32(h, 12).toLong() and 0xffffffff)
                headerLen = 16
            }
            if (size == 0L) size = end - p
            if (size < headerLen) return null
            if (String(h, 4, 4, latin1) == type) {
                // The payload end is clamped to the parent range, so an oversized child cannot be
                // read past its parent.
                return (p + headerLen) to minOf(p + size, end)
            }
            p += size
        }
        return null
    }

    // ---- Shared text handling -----------------------------------------------------------------

    /** Plain or LRC content from a tag. null when blank. */
    internal fun fromText(trackId: String, raw: String): Lyrics? {
        // Line endings are normalised to \n before the text is truncated to MAX_TEXT characters.
        val text = raw.replace("\r\n", "\n").replace('\r', '\n').take(MAX_TEXT)
        if (text.isBlank()) return null
        // Any tag shaped like "[01:23" selects LRC parsing; all other text is parsed as plain
        // lyrics.
        val parsed = if (Regex("\\[\\d{1,3}:\\d{1,2}").containsMatchIn(text)) {
            SidecarLyrics.parseLrc(trackId, text)
        } else {
            SidecarLyrics.parsePlain(trackId, text)
        }
        return parsed?.copy(source = LyricsSource.Embedded)
    }

    private fun ByteArray.startsWith(s: String): Boolean =
        size >= s.length && s.indices.all { this[it] == s[it].code.toByte() }

    private fun be32(b: ByteArray, o: Int): Int =
        ((b[o].toInt() and 0xff) shl 24) or ((b[o + 1].toInt() and 0xff) shl 16) or
            ((b[o + 2].toInt() and 0xff) shl 8) or (b[o + 3].toInt() and 0xff)

    private fun le32(b: ByteArray, o: Int): Int =
        (b[o].toInt() and 0xff) or ((b[o + 1].toInt() and 0xff) shl 8) or
            ((b[o + 2].toInt() and 0xff) shl 16) or ((b[o + 3].toInt() and 0xff) shl 24)

    /**
     * Each byte contributes only its low 7 bits, giving a 28-bit value.
     */
    private fun syncsafe(b: ByteArray, o: Int): Int =
        ((b[o].toInt() and 0x7f) shl 21) or ((b[o + 1].toInt() and 0x7f) shl 14) or
            ((b[o + 2].toInt() and 0x7f) shl 7) or (b[o + 3].toInt() and 0x7f)
}
