/*
 * Builds the app's dark Material theme from a colour preset and wraps the content in it.
 * TalnoToTheme looks up the palette for the preset and picks the colour scheme by theme mode. It
 * then provides the reduced-motion flag, a default content colour and the star colour as
 * composition locals around MaterialTheme, so content sees all of them. When read outside the
 * theme, the extra-colours local falls back to TalnoToColors.Star.
 */
package app.talnoto.core.designsystem

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

import app.talnoto.core.model.TalnoToColorPreset
import app.talnoto.core.model.TalnoToThemeMode

/** Extra theme colours that have no Material slot. */
val LocalTalnoToExtraColors = staticCompositionLocalOf { TalnoToExtraColors(TalnoToColors.Star) }

/**
 * The palette's black fills background, surface and onPrimary, and its surface fills both
 * surfaceContainer and surfaceContainerLow; slots not named keep darkColorScheme's defaults.
 */
private fun talnoToColorScheme(p: TalnoToPalette) =
    darkColorScheme(
        primary = p.accent,
        onPrimary = p.black,
        background = p.black,
        onBackground = p.onSurface,
        surface = p.black,
        onSurface = p.onSurface,
        surfaceVariant = p.surfaceHigh,
        onSurfaceVariant = p.onSurfaceDim,
        outline = p.onSurfaceDim,
        outlineVariant = p.hairline,
        surfaceContainer = p.surface,
        surfaceContainerLow = p.surface,
        surfaceContainerHigh = p.surfaceHigh,
        surfaceContainerHighest = p.surfaceHighest,
    )

/**
 * Type scale mapping the TalnoTo text roles onto Material typography slots.
 */
val TalnoToTypography =
    Typography(
        displaySmall = TalnoToType.screenTitle,
        headlineMedium = TalnoToType.heroTitle,
        titleLarge = TalnoToType.sectionTitle,
        titleMedium = TalnoToType.rowTitle,
        bodyLarge = TalnoToType.body,
        bodyMedium = TalnoToType.support,
        labelLarge = TalnoToType.label,
        labelMedium = TalnoToType.tech,
        labelSmall = TalnoToType.micro,
    )

/** App-wide theme wrapper. */
@Composable
fun TalnoToTheme(
    reducedMotion: Boolean = rememberReducedMotion(),
    themeMode: TalnoToThemeMode = TalnoToThemeMode.TalnoTo,
    colorPreset: TalnoToColorPreset = TalnoToColorPreset.Oled,
    content: @Composable () -> Unit,
) {
    // The one palette feeds the scheme, the content colour and the star colour, so all three
    // agree.
    val palette = TalnoToPalettes.of(colorPreset)
    // With no else branch, this expression compiles only while every theme mode is listed, so a
    // new mode must be mapped here.
    val scheme = when (themeMode) {
        TalnoToThemeMode.TalnoTo, TalnoToThemeMode.Classic2001 -> talnoToColorScheme(palette)
    }
    // Provide the palette's onSurface as content colour so text
    // without an explicit tint uses it instead of Material's default.
    CompositionLocalProvider(
        LocalReducedMotion provides reducedMotion,
        LocalContentColor provides palette.onSurface,
        LocalTalnoToExtraColors provides TalnoToExtraColors(palette.star),
    ) {
        // The content gets the scheme and type scale here and still sees the locals provided
        // above.
        MaterialTheme(colorScheme = scheme, typography = TalnoToTypography, content = content)
    }
}
