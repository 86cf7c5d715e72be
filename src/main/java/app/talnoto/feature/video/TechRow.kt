package app.talnoto.feature.video

import app.talnoto.core.designsystem.UiText

/** One labelled row of technical details. */
data class TechRow(val label: UiText, val value: UiText)
