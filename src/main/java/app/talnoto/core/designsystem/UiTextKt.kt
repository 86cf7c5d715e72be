package app.talnoto.core.designsystem

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext

/** Resolve against a [Context]; nested [UiText] args are resolved first, raw values passed through. */
fun UiText.resolve(context: Context): String = when (this) {
    is UiText.Res -> context.resources.getString(id, *resolveArgs(context, args))
    is UiText.Plural -> context.resources.getQuantityString(id, count, *resolveArgs(context, args))
    is UiText.Raw -> value
}

/**
 * Only direct UiText elements are resolved, each recursively. Other values, including lists
 * holding UiText, pass through unchanged. For example, [Raw("Jazz"), 3] becomes ["Jazz", 3].
 */
private fun resolveArgs(context: Context, args: List<Any>): Array<Any?> =
    Array(args.size) { i -> (args[i] as? UiText)?.resolve(context) ?: args[i] }

/** Composable convenience that resolves against the current [LocalContext]. */
@Composable
@ReadOnlyComposable
fun UiText.asString(): String {
    // Read LocalConfiguration so the string recomposes on configuration
    // changes such as the locale; resolve() reads the context's resources,
    // which composition doesn't track on its own.
    LocalConfiguration.current
    return resolve(LocalContext.current)
}
