/*
 * Lists the settings sections, and each one pairs a title string resource with a summary string
 * resource.
 */
package app.talnoto.feature.settings

import androidx.annotation.StringRes

/**
 * The order of the entries sets their ordinal and the order returned by entries.
 */
enum class SettingsSection(@StringRes val title: Int, @StringRes val summary: Int) {
    Connections(R.string.section_connections, R.string.section_connections_summary),
    Appearance(R.string.section_appearance, R.string.section_appearance_summary),
    Playback(R.string.section_playback, R.string.section_playback_summary),
    Navigator(R.string.section_navigator, R.string.section_navigator_summary),
    Library(R.string.section_library, R.string.section_library_summary),
    Radio(R.string.section_radio, R.string.section_radio_summary),
    System(R.string.section_system, R.string.section_system_summary),
}
