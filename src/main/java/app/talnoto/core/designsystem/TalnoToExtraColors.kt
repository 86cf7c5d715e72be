/*
 * Wraps the star colour as a value separate from the base set.
 */
package app.talnoto.core.designsystem

import androidx.compose.ui.graphics.Color

data class TalnoToExtraColors(val star: Color)
