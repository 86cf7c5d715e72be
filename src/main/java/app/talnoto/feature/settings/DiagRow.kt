package app.talnoto.feature.settings

import app.talnoto.core.designsystem.UiText

/** קו באבחון: תווית וערך, שניהם כתשתית תצוגה. */
data class DiagRow(val label: UiText, val value: UiText)
