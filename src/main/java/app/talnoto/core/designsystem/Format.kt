/*
 * Turns raw durations, numbers, byte counts and date strings into display text. Most functions
 * default to `TalnoToLocale.current`, so decimal separators and date layout follow the app
 * language. `formatStars` and `formatKilohertz` delegate to `formatNumber`, and `formatBytes`
 * falls back to `formatMegabytes` below one GiB. Negative durations are clamped to zero, while
 * `formatReleaseDate` returns null for input it cannot parse.
 */
package app.talnoto.core.designsystem

import app.talnoto.core.model.Rating
import java.text.NumberFormat
import java.time.DateTimeException
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/** mm:ss, oder h:mm:ss ab einer Stunde. */
fun formatDuration(ms: Long): String {
    // Integer division truncates, so 61999 ms becomes 61 s.
    val s = (ms.coerceAtLeast(0) / 1000)
    val h = s / 3600
    val m = (s % 3600) / 60
    val sec = s % 60
    // For example, 3725000 ms gives `1:02:05` and 65000 ms gives `1:05`; `Locale.ROOT` keeps ASCII
    // digits under any default locale.
    return if (h > 0) "%d:%02d:%02d".format(Locale.ROOT, h, m, sec) else "%d:%02d".format(Locale.ROOT, m, sec)
}

/** Lesbare Dauer („12 min", „2 h 5 min"). */
fun formatDurationHuman(ms: Long): String {
    val s = ms.coerceAtLeast(0) / 1000
    val h = s / 3600
    val m = (s % 3600) / 60
    // Only the two largest units appear: 125000 ms yields `2 min`, and seconds are dropped.
    return when {
        h > 0 -> "$h h $m min"
        m > 0 -> "$m min"
        else -> "$s s"
    }
}

/** Lokalisiertes Datum+Uhrzeit; Standard: TalnoToLocale und System-Zeitzone. */
fun formatDateTime(
    epochMs: Long,
    locale: Locale = TalnoToLocale.current,
    zone: ZoneId = ZoneId.systemDefault(),
): String {
    // Uses a medium date with a short time; the exact order and punctuation come from the locale.
    val pattern = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT).withLocale(locale)
    return Instant.ofEpochMilli(epochMs).atZone(zone).format(pattern)
}

/**
 * Zahl nach Sprache ("3,5" de / "3.5" en), ohne Tausendertrenner und mit begrenzten
 * Nachkommastellen.
 */
fun formatNumber(value: Double, maxDecimals: Int = 1, locale: Locale = TalnoToLocale.current): String {
    // A fresh formatter per call means no mutable `NumberFormat` state is shared between callers.
    val f = NumberFormat.getNumberInstance(locale)
    f.maximumFractionDigits = maxDecimals
    // Trailing zeros vanish, so 3.0 prints `3`, while 3.46 with one decimal prints `3.5` (or `3,5`
    // in de).
    f.minimumFractionDigits = 0
    f.isGroupingUsed = false
    return f.format(value)
}

/** Sternebewertung („3,5") nach Sprache. */
fun formatStars(rating: Rating, locale: Locale = TalnoToLocale.current): String =
    formatNumber(rating.stars.toDouble(), maxDecimals = 1, locale = locale)

/** Samplerate als „48 kHz" / „44.1 kHz", dezimal-sprachgerecht. */
fun formatKilohertz(hz: Int, locale: Locale = TalnoToLocale.current): String =
    "${formatNumber(hz / 1000.0, maxDecimals = 1, locale = locale)} kHz"

/** Dateigröße binärpräfix-IEC, dezimal-sprachgerecht: „14.5 MB" ≙ ~15,2 MB, „2.5 GB" ≙ ~2,7 GB. */
fun formatBytes(bytes: Long, locale: Locale = TalnoToLocale.current): String =
    when {
        // The threshold 1024³ = 2^30 fits in `Int`; for example, 2684354560 bytes prints `2.5 GB`.
        bytes >= 1024 * 1024 * 1024 -> {
            val f = NumberFormat.getNumberInstance(locale)
            f.minimumFractionDigits = 1
            f.maximumFractionDigits = 1
            f.isGroupingUsed = false
            "${f.format(bytes / (1024.0 * 1024.0 * 1024.0))} GB"
        }
        else -> formatMegabytes(bytes, locale)
    }

/** Dateigröße in MB (2^20), 1 Nachkommastelle, dezimal-sprachgerecht. */
fun formatMegabytes(bytes: Long, locale: Locale = TalnoToLocale.current): String {
    val f = NumberFormat.getNumberInstance(locale)
    f.minimumFractionDigits = 1
    f.maximumFractionDigits = 1
    f.isGroupingUsed = false
    // For example, 15204352 bytes prints `14.5 MB`; anything below one GiB, even 1000 MiB, stays
    // in MB.
    return "${f.format(bytes / (1024.0 * 1024.0))} MB"
}

/**
 * Veröffentlichungsdatum ("2026", "2026-07" oder "2026-07-01") lokalisiert darstellen
 * statt roh durchzureichen. Unbekanntes/ungültiges Format oder invalide Datumswerte → null.
 */
fun formatReleaseDate(date: String?, locale: Locale = TalnoToLocale.current): String? {
    // Null or blank input becomes an empty string, which fails the match and returns null.
    val match = Regex("""^(\d{4})(?:-(\d{2}))?(?:-(\d{2}))?$""").matchEntire(date?.trim() ?: "") ?: return null
    // Optional groups that did not match destructure as empty strings, which the `when` below
    // tests.
    val (y, mo, d) = match.destructured
    return try {
        when {
            mo.isEmpty() -> y
            // `LLLL` is the standalone month name, e.g. `July 2026` in English.
            d.isEmpty() -> YearMonth.of(y.toInt(), mo.toInt()).format(DateTimeFormatter.ofPattern("LLLL yyyy", locale))
            else -> LocalDate.of(y.toInt(), mo.toInt(), d.toInt())
                .format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(locale))
        }
    } catch (e: DateTimeException) {
        // Out-of-range values such as `2026-02-30` or month 13 make `of` throw, so the result is
        // null.
        null
    }
}
