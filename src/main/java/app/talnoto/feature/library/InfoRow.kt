package app.talnoto.feature.library

import app.talnoto.core.designsystem.UiText

/** One label/value row of an info panel. */
data class InfoRow(
    val label: UiText,
    val value: UiText,
)
