package app.talnoto.core.designsystem

import androidx.compose.ui.graphics.Color

/**
 * Instance counterpart of TalnoToColors, with one field per constant there.
 */
data class TalnoToPalette(
    val black: Color,
    val surface: Color,
    val surfaceHigh: Color,
    val surfaceHighest: Color,
    val hairline: Color,
    val onSurface: Color,
    val onSurfaceDim: Color,
    val accent: Color,
    val star: Color,
)
