package app.talnoto.feature.library

import androidx.annotation.StringRes

/**
 * Pure display rules for expandable text.
 */
object ExpandableTextRules {
    /** Lines shown while the text is collapsed. */
    const val COLLAPSED_LINES: Int = 4

    /** The label of the toggle button for the current state. */
    @StringRes
    fun toggleLabel(expanded: Boolean): Int = if (expanded) R.string.album_less else R.string.album_more

    /** The `maxLines` cap for the current state. */
    fun maxLines(
        expanded: Boolean,
        collapsedLines: Int = COLLAPSED_LINES,
    ): Int = if (expanded) Int.MAX_VALUE else collapsedLines

    /**
     * Whether the toggle button should be offered — always once expanded (so the reader
     * can collapse again), otherwise only when the measured text overflows the cap.
     */
    fun showToggle(
        expanded: Boolean,
        overflowsWhenCollapsed: Boolean,
    ): Boolean = expanded || overflowsWhenCollapsed
}
