/*
 * Maps each colour preset to a palette. The oled palette is built from TalnoToColors values, and
 * each other palette is a copy of it with only the accent changed. Callers pick a palette through
 * of, which returns the shared instance for that preset.
 */
package app.talnoto.core.designsystem

import androidx.compose.ui.graphics.Color
import app.talnoto.core.model.TalnoToColorPreset

object TalnoToPalettes {
    val oled: TalnoToPalette = TalnoToPalette(
        black = TalnoToColors.Black,
        surface = TalnoToColors.Surface,
        surfaceHigh = TalnoToColors.SurfaceHigh,
        surfaceHighest = TalnoToColors.SurfaceHighest,
        hairline = TalnoToColors.Hairline,
        onSurface = TalnoToColors.OnSurface,
        onSurfaceDim = TalnoToColors.OnSurfaceDim,
        accent = TalnoToColors.Accent,
        star = TalnoToColors.Star,
    )

    /**
     * Each of these keeps every other oled field, so changing oled's surfaces, text or star colour
     * changes all five palettes.
     */
    val amber: TalnoToPalette = oled.copy(accent = Color(0xFFE8A33D))
    val crimson: TalnoToPalette = oled.copy(accent = Color(0xFFE23D5A))
    val electric: TalnoToPalette = oled.copy(accent = Color(0xFF3DA9FF))
    val purple: TalnoToPalette = oled.copy(accent = Color(0xFFA23DE8))

    /**
     * The when has no else branch, so a new TalnoToColorPreset entry will not compile until it is
     * mapped here.
     */
    fun of(preset: TalnoToColorPreset): TalnoToPalette = when (preset) {
        // Each call returns the same stored object rather than building a new palette.
        TalnoToColorPreset.Oled -> oled
        TalnoToColorPreset.Amber -> amber
        TalnoToColorPreset.Crimson -> crimson
        TalnoToColorPreset.Electric -> electric
        TalnoToColorPreset.Purple -> purple
    }
}
