package app.talnoto.core.common

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction

/**
 * Best-effort repair of **mojibake**: a string whose UTF-8/Latin bytes were decoded as a legacy
 * 8-bit codepage (e.g. UTF-8 "È" shown as "Ã\u0088").
 *
 * Re-encode the misread chars back to bytes via successively tried single-byte codepages, then decode
 * UTF-8.
 */
object TextRepair {

    /**
     * Charsets missing on the runtime are dropped; list order decides which repair wins.
     */
    private val candidates: List<Charset> = listOf("windows-1250", "windows-1252", "ISO-8859-1")
        .mapNotNull { runCatching { Charset.forName(it) }.getOrNull() }

    // The chars a Latin-1 accented vowel comes out as when its byte is read as cp1250, mapped back
    // to the original vowel.
    private val CP1250_FOR_LATIN1_VOWELS = mapOf(
        'ŕ' to 'à', 'Ŕ' to 'À', 'č' to 'è', 'Č' to 'È', 'ě' to 'ì', 'Ě' to 'Ì', 'ň' to 'ò', 'Ň' to 'Ò', 'ů' to 'ù', 'Ů' to 'Ù',
    )

    fun repair(text: String): String {
        // Pure ASCII decodes the same in every candidate, so there is nothing to repair.
        if (text.all { it.code < 0x80 }) return text
        for (cs in candidates) tryRepair(text, cs)?.let { return it }
        return repairLatin1ReadAsCp1250(text) ?: text
    }

    /** Fallback for text whose Latin-1 accented vowels were read as cp1250 (e.g. `č` for `è`).
     *  Returns null when no such char is present, or when one is directly followed by a letter,
     *  which suggests genuine text rather than mojibake. */
    private fun repairLatin1ReadAsCp1250(text: String): String? {
        if (text.none { it in CP1250_FOR_LATIN1_VOWELS }) return null
        for (i in text.indices) {
            if (text[i] in CP1250_FOR_LATIN1_VOWELS) {
                val next = text.getOrNull(i + 1)
                // One such char followed by a letter rejects the whole string.
                if (next != null && next.isLetter()) return null
            }
        }
        return buildString(text.length) {
            for (c in text) append(CP1250_FOR_LATIN1_VOWELS[c] ?: c)
        }
    }

    private fun tryRepair(text: String, cs: Charset): String? {
        val bytes = try {
            // REPORT makes a char absent from the codepage abort this candidate instead of
            // becoming '?'.
            cs.newEncoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .encode(CharBuffer.wrap(text))
        } catch (e: CharacterCodingException) {
            return null
        }
        // Limit bounds the encoded bytes; the backing array may be longer.
        val repaired = try {
            Charsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes.array(), 0, bytes.limit()))
                .toString()
        } catch (e: CharacterCodingException) {
            return null
        }
        if (repaired == text || repaired.length >= text.length) return null
        // A replacement char or any control char except tab marks a wrong decoding.
        for (c in repaired) {
            if (c == '\uFFFD') return null
            if (c.isISOControl() && c != '\t') return null
        }
        return repaired
    }
}
