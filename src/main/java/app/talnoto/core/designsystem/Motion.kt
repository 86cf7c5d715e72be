/*
 * Provides motion settings to Compose UI through composition locals and helpers that respect a
 * reduced-motion flag. LocalReducedMotion defaults to false, so motionTween and sharedArtwork
 * animate unless an ancestor provides true, for example from rememberReducedMotion. sharedArtwork
 * needs an ancestor to provide both the shared-transition scope and the visibility scope;
 * otherwise it leaves the modifier unchanged.
 */
package app.talnoto.core.designsystem

import android.provider.Settings
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.BoundsTransform
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Because this is a static local, changing its value recomposes the whole provided subtree rather
 * than only the readers.
 */
val LocalReducedMotion: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/**
 * A null default makes sharedArtwork a no-op outside a provider.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
val LocalSharedTransitionScope: ProvidableCompositionLocal<SharedTransitionScope?> =
    compositionLocalOf { null }

val LocalArtworkVisibilityScope: ProvidableCompositionLocal<AnimatedVisibilityScope?> =
    compositionLocalOf { null }

// Animations count as reduced when the system animator duration scale is 0.
@Composable
fun rememberReducedMotion(): Boolean {
    val context = LocalContext.current
    // Keyed on the resolver, the value is read once and is refreshed only when the key changes or
    // this leaves and re-enters composition.
    return remember(context.contentResolver) {
        // Any exception from the settings read yields false, so animations run normally.
        runCatching {
            // The 1f fallback treats a missing setting as normal motion, and only exactly 0 counts
            // as reduced, so 0.5 still animates.
            Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f,
            ) == 0f
        }.getOrDefault(false)
    }
}

@Composable
fun <T> motionTween(durationMs: Int = 220): FiniteAnimationSpec<T> {
    val reduced = LocalReducedMotion.current
    // With the default 220 ms, reduced motion gives 0 ms, so values jump straight to their
    // targets.
    return tween(durationMillis = if (reduced) 0 else durationMs)
}

@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun Modifier.sharedArtwork(key: Any): Modifier {
    val sharedScope = LocalSharedTransitionScope.current
    val animatedScope = LocalArtworkVisibilityScope.current
    // Returning this unchanged skips the shared-element animation entirely.
    if (sharedScope == null || animatedScope == null || LocalReducedMotion.current) return this
    return with(sharedScope) {
        // Bounds always animate over a fixed 340 ms tween, which ignores motionTween. Remembering
        // the transform keeps it the same instance across recompositions.
        sharedElement(
            sharedContentState = rememberSharedContentState(key),
            animatedVisibilityScope = animatedScope,
            boundsTransform = remember { BoundsTransform { _, _ -> tween(340) } },
            clipInOverlayDuringTransition = OverlayClip(RoundedCornerShape(14.dp))
        )
    }
}
