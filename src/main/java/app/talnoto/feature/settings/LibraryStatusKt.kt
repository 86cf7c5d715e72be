/*
 * Maps a ScanState to settings-screen text in two forms: a headline with detail lines, and
 * label/value diagnostic rows. Every result is UiText (resource, plural or raw), so nothing is
 * resolved to a string here. libraryStatus calls sinceText only for completed scans. The caller
 * passes the current time in, so neither mapping reads a clock. The private diagRow and countRow
 * helpers build each row returned by diagnosticsLines.
 */
@file:JvmName("LibraryStatusKt")

package app.talnoto.feature.settings

import app.talnoto.core.designsystem.UiText
import app.talnoto.core.model.ScanState

/** "1 שיר" / "N שירים" / "אין שירים". */
fun trackCountText(count: Int): UiText = when {
    // Zero gets its own string instead of the plural form, and any other count, including a
    // negative one, goes to the plural.
    count == 0 -> UiText.Res(R.string.library_no_tracks)
    else -> UiText.Plural(R.plurals.library_track_count, count)
}

/** "לפני כמה דקות/שעות/ימים". */
fun sinceText(finishedAtMs: Long, nowMs: Long): UiText {
    // A finish time later than nowMs is clamped to zero and reads as "now" instead of a negative
    // age.
    val delta = (nowMs - finishedAtMs).coerceAtLeast(0)
    val min = delta / 60_000
    // Each unit is truncated by integer division, so for 90 minutes (5,400,000 ms) min is 90 and h
    // is 1, which picks the hours branch.
    val h = delta / 3_600_000
    val d = delta / 86_400_000
    return when {
        min < 1 -> UiText.Res(R.string.since_now)
        min < 60 -> UiText.Res(R.string.since_minutes, listOf(min.toInt()))
        h < 24 -> UiText.Res(R.string.since_hours, listOf(h.toInt()))
        // For 30 hours, h is 30 and d is 1, giving "yesterday". For 50 hours, d is 2 and the days
        // plural is used.
        d == 1L -> UiText.Res(R.string.since_yesterday)
        else -> UiText.Plural(R.plurals.since_days, d.toInt())
    }
}

/**
 * מיפוי טהור מ-[ScanState] לתיאור ידידותי.
 * מקבל גם [nowMs] לחישוב "לפני X".
 */
fun libraryStatus(state: ScanState, nowMs: Long): LibraryStatus = when (state) {
    ScanState.Idle -> LibraryStatus(UiText.Res(R.string.status_idle), emptyList())
    ScanState.NeedsPermission -> LibraryStatus(
        UiText.Res(R.string.status_needs_permission),
        listOf(UiText.Res(R.string.status_needs_permission_detail)),
    )
    is ScanState.Scanning -> LibraryStatus(UiText.Res(R.string.status_scanning), emptyList())
    is ScanState.Failed -> LibraryStatus(
        UiText.Res(R.string.status_failed),
        listOf(UiText.Res(R.string.status_failed_detail)),
    )
    is ScanState.Completed -> {
        val detail = buildList {
            // A finishedAtMs of zero or less leaves out the last-scan line.
            if (state.summary.finishedAtMs > 0L) {
                add(
                    UiText.Res(
                        R.string.status_last_scan,
                        listOf(sinceText(state.summary.finishedAtMs, nowMs)),
                    ),
                )
            }
            // The detail list can end up empty, holding neither line.
            if (state.summary.guardTriggered) add(UiText.Res(R.string.status_guard))
        }
        LibraryStatus(UiText.Res(R.string.status_updated), detail)
    }
}

/** שורת אבחון בודדת: תווית וערך. */
private fun diagRow(labelRes: Int, value: UiText): DiagRow =
    DiagRow(UiText.Res(labelRes), value)

/** שורת אבחון ספירה: תווית + מספר (מוצג ב-plain). */
private fun countRow(labelRes: Int, value: Int): DiagRow =
    DiagRow(UiText.Res(labelRes), UiText.Raw(value.toString()))

/**
 * מיפוי טהור מ-[ScanState] לשורות אבחון לפי סוג-מצב.
 *
 * [ScanState.Idle] מחזיר שורת מצב "ממתין" בלבד.
 */
fun diagnosticsLines(state: ScanState): List<DiagRow> = when (state) {
    ScanState.Idle -> listOf(diagRow(R.string.diag_state, UiText.Res(R.string.diag_state_idle)))
    ScanState.NeedsPermission -> listOf(
        diagRow(R.string.diag_state, UiText.Res(R.string.diag_state_needs_permission)),
    )
    is ScanState.Scanning -> listOf(
        diagRow(R.string.diag_state, UiText.Res(R.string.diag_state_scanning)),
        diagRow(
            R.string.diag_progress,
            UiText.Raw(if (state.total > 0) "${state.processed} / ${state.total}" else "—"),
        ),
    )
    is ScanState.Failed -> listOf(
        diagRow(R.string.diag_state, UiText.Res(R.string.diag_state_failed)),
        diagRow(R.string.diag_reason, UiText.Raw(state.reason)),
    )
    is ScanState.Completed -> listOf(
        diagRow(R.string.diag_state, UiText.Res(R.string.diag_state_completed)),
        countRow(R.string.diag_added, state.summary.added),
        countRow(R.string.diag_updated, state.summary.updated),
        countRow(R.string.diag_marked_missing, state.summary.markedMissing),
        countRow(R.string.diag_restored, state.summary.restored),
        countRow(R.string.diag_skipped, state.summary.skipped),
        countRow(R.string.diag_active_tracks, state.summary.totalTracks),
        diagRow(R.string.diag_duration, UiText.Res(R.string.diag_ms, listOf(state.summary.durationMs))),
        diagRow(
            R.string.diag_guard,
            UiText.Res(if (state.summary.guardTriggered) R.string.diag_guard_on else R.string.diag_guard_off),
        ),
    )
}
