/*
 * Enumerates the app's top-level sections, each pairing a navigation route string with a
 * string-resource label; BarItem reads both for navigation bar entries.
 */
package app.talnoto.os

import androidx.annotation.StringRes

enum class Destination(
    val route: String,
    @StringRes val label: Int,
) {
    Home("home", R.string.nav_home),
    /** Music library section. */
    Musica("musica", R.string.lib_section_music),
    /** Video library section. */
    Video("video_library", R.string.lib_section_video),
    Radio("radio", R.string.nav_radio),
    Search("search", R.string.nav_search),
    Settings("settings", R.string.nav_settings),
}
