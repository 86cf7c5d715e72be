package app.talnoto.core.designsystem

import android.graphics.Bitmap
import androidx.compose.animation.animateColorAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import app.talnoto.core.artwork.ArtworkProvider
import app.talnoto.core.model.ArtworkRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The two colours taken from a track's artwork: [glow], the wash behind the page, and
 * [accent], the highlight colour.
 */
data class ArtworkPalette(val glow: Color, val accent: Color) {
  companion object {
    /** Upper bound on the relative luminance of the glow. */
    const val MAX_GLOW_LUMINANCE = 0.03

    /** Minimum contrast of the accent against its surface; 4.5:1 is WCAG's threshold for body text. */
    const val MIN_ACCENT_CONTRAST = 4.5

    /** The palette used when there is no artwork. */
    val Default = PaletteMath.build(hue = 16f, saturation = 0.75f)
  }
}

/** Size, in px, the artwork is loaded at for palette extraction. */
private const val PaletteSourcePx = 96

/** Edge of the square bitmap the artwork is scaled down to before its pixels are read. */
private const val SampleEdge = 24

/**
 * The [ArtworkPalette] for [ref], read off the artwork itself.
 *
 * Starts from a palette derived from the artwork's seed (or a cached one for its uri),
 * then tries the uri and the fallback uri in turn, caching each result in [PaletteCache].
 * The returned colours animate towards the resolved palette.
 */
@Composable
fun rememberArtworkPalette(ref: ArtworkRef?): ArtworkPalette {
  val provider = LocalArtworkProvider.current
  val uri = ref?.uri
  val fallbackUri = ref?.fallbackUri
  val fallback = remember(ref?.seed) {
    if (ref == null) ArtworkPalette.Default else PaletteMath.fromSeed(ref.seed)
  }

  val resolved = remember(uri, ref?.seed) {
    // A cached palette is used from the first frame, so a known track does not show the seed
    // colours and then animate away.
    mutableStateOf(
      uri?.let { PaletteCache[it] }?.takeUnless(PaletteCache::isNone) ?: fallback,
    )
  }

  LaunchedEffect(uri, fallbackUri, provider) {
    // Without a provider the seed palette stays.
    if (provider == null) return@LaunchedEffect
    for (candidate in listOfNotNull(uri, fallbackUri)) {
      val cached = PaletteCache[candidate]
      // A cached entry for which isNone holds sends the loop on to the next candidate without
      // loading again; only a real palette ends the search.
      if (cached != null) {
        if (!PaletteCache.isNone(cached)) {
          resolved.value = cached
          return@LaunchedEffect
        }
        continue
      }
      val extracted = withContext(Dispatchers.Default) {
        provider.load(candidate, PaletteSourcePx)?.let(::extract)
      }
      // The result is cached even when null, so a failed extraction is not retried for this uri.
      PaletteCache.put(candidate, extracted)
      if (extracted != null) {
        resolved.value = extracted
        return@LaunchedEffect
      }
    }
  }

  val spec = motionTween<Color>(600)
  val glow = animateColorAsState(resolved.value.glow, spec, label = "palette-glow").value
  val accent = animateColorAsState(resolved.value.accent, spec, label = "palette-accent").value
  return remember(glow, accent) { ArtworkPalette(glow, accent) }
}

/** Scales [bitmap] down to a [SampleEdge] square and derives a palette from its pixels. */
internal fun extract(bitmap: Bitmap): ArtworkPalette? {
  val scaled = Bitmap.createScaledBitmap(bitmap, SampleEdge, SampleEdge, /* filter = */ true)
  // 24 × 24 = 576 pixels.
  val pixels = IntArray(SampleEdge * SampleEdge)
  scaled.getPixels(pixels, 0, SampleEdge, 0, 0, SampleEdge, SampleEdge)
  // createScaledBitmap can hand back the source itself when it is already SampleEdge square, so
  // only a new copy is recycled; recycling the caller's bitmap would free it under them.
  if (scaled !== bitmap) scaled.recycle()
  return PaletteMath.fromPixels(pixels)
}

/** The colour as an alpha-less `0xRRGGBB`. */
fun Color.rgb(): Int = toArgb() and 0x00FFFFFF
