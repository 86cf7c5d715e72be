/*
 * Holds the app's type scale as fixed TextStyle values that all use one sans-serif family. The
 * styles differ only in size, weight, line height, letter spacing and, for tech, the tnum font
 * feature. The three large titles tighten letter spacing as they grow, from -0.2sp at 20sp to
 * -0.6sp at 30sp. The small label, tech and micro styles loosen it slightly instead. rowTitle and
 * body are both 16sp but differ in weight and line height (21sp against 22sp).
 */
package app.talnoto.core.designsystem

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.GenericFontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The app-wide type scale: a fixed set of text styles sharing one font family.
 */
object TalnoToType {
    /**
     * Every style below reads this one value, so changing it here changes the font for the whole
     * scale. SansSerif is a generic family, so the platform picks the actual typeface.
     */
    private val face: GenericFontFamily = FontFamily.SansSerif

    /** Screen title. */
    val screenTitle: TextStyle = TextStyle(
        fontFamily = face,
        fontSize = 30.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 36.sp,
        letterSpacing = (-0.6).sp,
    )

    /** Large section heading. */
    val heroTitle: TextStyle = TextStyle(
        fontFamily = face,
        fontSize = 24.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 29.sp,
        letterSpacing = (-0.3).sp,
    )

    /** Compact section / panel heading. */
    val sectionTitle: TextStyle = TextStyle(
        fontFamily = face,
        fontSize = 20.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 26.sp,
        letterSpacing = (-0.2).sp,
    )

    /** Row title. */
    val rowTitle: TextStyle = TextStyle(
        fontFamily = face,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 21.sp,
    )

    /** Artist line. */
    val artist: TextStyle = TextStyle(
        fontFamily = face,
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 23.sp,
    )

    /** Default body text. */
    val body: TextStyle = TextStyle(
        fontFamily = face,
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 22.sp,
    )

    /** Secondary body / descriptions. */
    val support: TextStyle = TextStyle(
        fontFamily = face,
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 19.sp,
    )

    /** Label text. */
    val label: TextStyle = TextStyle(
        fontFamily = face,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 18.sp,
        letterSpacing = 0.1.sp,
    )

    /** Technical / metadata readout with tabular numbers. */
    val tech: TextStyle = TextStyle(
        fontFamily = face,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 16.sp,
        letterSpacing = 0.3.sp,
        fontFeatureSettings = "tnum",
    )

    /**
     * This is the smallest style, at 11sp on a 14sp line. Unlike tech it sets no tnum feature, so
     * its digits are not forced to equal widths.
     */
    val micro: TextStyle = TextStyle(
        fontFamily = face,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 14.sp,
        letterSpacing = 0.2.sp,
    )
}
