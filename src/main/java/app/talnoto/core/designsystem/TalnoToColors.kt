/*
 * Holds the app's fixed colour constants as ARGB values.
 */
package app.talnoto.core.designsystem

import androidx.compose.ui.graphics.Color

/**
 * Every value has alpha FF, so each colour is fully opaque.
 */
object TalnoToColors {
    val Black = Color(0xFF000000)
    val Surface = Color(0xFF0C0C0E)
    val SurfaceHigh = Color(0xFF171719)
    val SurfaceHighest = Color(0xFF232326)
    val Hairline = Color(0xFF1F1F22)
    val OnSurface = Color(0xFFF5F2ED)
    val OnSurfaceDim = Color(0xFFA39E97)
    val Accent = Color(0xFFFF6A3D)
    val Star = Color(0xFFFFC53D)
}
