package app.talnoto.core.designsystem

import androidx.compose.ui.graphics.Color
import kotlin.ranges.coerceIn

/**
 * Pure colour math for artwork-derived palettes. All palettes route through [build], so
 * contrast clamping is one code path.
 */
object PaletteMath {

    // sRGB relative luminance (WCAG), packed 0xRRGGBB.
    fun luminance(rgb: Int): Double {
        fun ch(shift: Int): Double {
            val c = (rgb shr shift and 0xFF) / 255.0
            return if (c <= 0.03928) c / 12.92 else Math.pow((c + 0.055) / 1.055, 2.4)
        }
        return 0.2126 * ch(16) + 0.7152 * ch(8) + 0.0722 * ch(0)
    }

    fun contrast(a: Int, b: Int): Double {
        val la = luminance(a)
        val lb = luminance(b)
        // The ratio runs from 1 to 21; white against black gives 1.05 / 0.05 = 21.
        return (maxOf(la, lb) + 0.05) / (minOf(la, lb) + 0.05)
    }

    // HSV->RGB, packed 0xRRGGBB.
    fun hsv(h: Float, s: Float, v: Float): Int {
        // Wraps negative hues before picking a sector: -30 becomes 330, which is sector 5.
        val hh = ((h % 360f) + 360f) % 360f / 60f
        val sector = hh.toInt()
        val f = hh - sector
        val p = (1f - s) * v
        val q = (1f - s * f) * v
        val t = (1f - s * (1f - f)) * v
        val (r, g, b) = when (sector) {
            0 -> Triple(v, t, p)
            1 -> Triple(q, v, p)
            2 -> Triple(p, v, t)
            3 -> Triple(p, q, v)
            4 -> Triple(t, p, v)
            else -> Triple(v, p, q)
        }
        // Rounds to nearest; s and v must stay within 0..1, or a channel passes 255 and spills
        // into the next one's bits.
        val R = (r * 255f + 0.5f).toInt()
        val G = (g * 255f + 0.5f).toInt()
        val B = (b * 255f + 0.5f).toInt()
        return (R shl 16) or (G shl 8) or B
    }

    /**
     * Build a palette from a single (hue, saturation) seed: an accent that reaches WCAG contrast
     * 4.5 against black, and a dark glow of the same hue.
     */
    fun build(hue: Float, saturation: Float): ArtworkPalette {
        val s = saturation.coerceIn(0.45f, 0.90f)
        // Accent: mix toward white in steps until it clears WCAG AA against black.
        var accent = hsv(hue, s, 0.95f)
        // Each step mixes the unmixed base with white, not the previous result; at t = 1 it is
        // white (contrast 21), so the loop ends within about 20 steps.
        var t = 0f
        while (contrast(accent, 0x000000) < ArtworkPalette.MIN_ACCENT_CONTRAST && t < 1f) {
            t += 0.05f
            accent = mixWithWhite(hsv(hue, s, 0.95f), t)
        }
        // Glow: a dark tint of the same hue, darkened until its luminance is at most 0.03.
        var glowV = 0.34f
        var glow = hsv(hue, s, glowV)
        // The glowV floor bounds the loop to about 32 steps.
        while (luminance(glow) > ArtworkPalette.MAX_GLOW_LUMINANCE && glowV > 0.02f) {
            glowV -= 0.01f
            glow = hsv(hue, s, glowV)
        }
        // OR with -0x1000000 sets alpha to 0xFF, making both colours opaque.
        return ArtworkPalette(Color(glow or -0x1000000), Color(accent or -0x1000000))
    }

    private fun mixWithWhite(rgb: Int, t: Float): Int {
        fun ch(shift: Int): Int {
            val c = rgb shr shift and 0xFF
            // coerceIn catches float drift that lets t pass 1.
            return (c + (255 - c) * t).toInt().coerceIn(0, 255)
        }
        return (ch(16) shl 16) or (ch(8) shl 8) or ch(0)
    }

    /**
     * Pixel path: weight the dominant *chromatic* hue (hue-bucketed, saturation+brightness
     * weighted). Returns null when no opaque, bright, saturated pixel is found.
     */
    fun fromPixels(argb: IntArray): ArtworkPalette? {
        val bins = 12 // 30deg hue buckets
        val w = DoubleArray(bins)
        val sx = DoubleArray(bins); val sy = DoubleArray(bins)
        val ss = DoubleArray(bins)
        for (p in argb) {
            val a = (p ushr 24) and 0xFF
            // Mostly transparent pixels do not vote.
            if (a < 200) continue
            val r = (p shr 16 and 0xFF) / 255f
            val g = (p shr 8 and 0xFF) / 255f
            val b = (p and 0xFF) / 255f
            val mx = maxOf(r, g, b); val mn = minOf(r, g, b)
            val c = mx - mn
            if (mx < 0.18f || c < 0.12f) continue // dark / low-chroma -> not a usable colour
            val sat = c / mx
            if (sat < 0.20f) continue
            val hue = when (mx) {
                r -> 60f * (((g - b) / c) % 6f)
                g -> 60f * ((b - r) / c + 2f)
                else -> 60f * ((r - g) / c + 4f)
            }.let { if (it < 0f) it + 360f else it }
            val weight = ((sat * sat) * (mx + 0.35f)).toDouble() // vivid + bright dominates
            // Clamped because float rounding can give a hue of exactly 360.
            val bin = (hue / 30f).toInt().coerceIn(0, bins - 1)
            w[bin] += weight
            val rad = Math.toRadians(hue.toDouble())
            // Hue is averaged as a vector, so within a bucket 1° and 29° average to 15°.
            sx[bin] += Math.sin(rad) * weight
            sy[bin] += Math.cos(rad) * weight
            ss[bin] += sat * weight
        }
        // Never null with 12 bins; a bucket with zero weight is caught on the next line.
        val best = (0 until bins).maxByOrNull { w[it] } ?: return null
        if (w[best] <= 0.0) return null // no usable chromatic pixel
        val hue = Math.toDegrees(kotlin.math.atan2(sx[best], sy[best])).toFloat()
            .let { if (it < 0f) it + 360f else it }
        val sat = (ss[best] / w[best]).toFloat()
        return build(hue, sat)
    }

    /** Hash path: deterministic hue from a seed, into the same [build] clamp. */
    fun fromSeed(seed: Int): ArtworkPalette {
        // Int overflow and Kotlin's sign-keeping % can make this negative, hence the +360; seed 10
        // gives 470 % 360 = 110.
        val hue = (seed * 47 % 360).toFloat().let { if (it < 0f) it + 360f else it }
        return build(hue, 0.65f)
    }
}
