/*
 * Pairs a label with its value, both held as UiText.
 */
package app.talnoto.feature.nowplaying

import app.talnoto.core.designsystem.UiText

data class InfoRow(val label: UiText, val value: UiText)
