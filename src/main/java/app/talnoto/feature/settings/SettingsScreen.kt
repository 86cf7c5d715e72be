/*
 * Draws the settings screen as a two-level menu. The first level lists every SettingsSection; the
 * second is one section's page. The System page can go one level further, to scan diagnostics. Two
 * saveable values (the open section and the diagnostics flag) choose what the scrolling body shows
 * and what the title says. One back action walks these levels in order. Most pages read view model
 * flows and write changes back through its setters. Items that leave the app call the host's
 * callbacks.
 */
package app.talnoto.feature.settings

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.talnoto.core.designsystem.ListRow
import app.talnoto.core.designsystem.NeoButton
import app.talnoto.core.designsystem.NeoButtonStyle
import app.talnoto.core.designsystem.NeoIcon
import app.talnoto.core.designsystem.NeoIconButton
import app.talnoto.core.designsystem.NeoSegmented
import app.talnoto.core.designsystem.SectionHeader
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.UiText
import app.talnoto.core.designsystem.asString
import app.talnoto.core.designsystem.formatBytes
import app.talnoto.core.model.FadeOut
import app.talnoto.core.model.TalnoToColorPreset
import app.talnoto.core.model.TalnoToThemeMode
import app.talnoto.core.model.TrackNumberingMode

/**
 * Settings: the list of [SettingsSection]s, each opening its own page (System also opens the scan
 * diagnostics). Back walks from diagnostics to its section, from a section to the list, then
 * [onBack]. The system pages are opened by the host through the onOpen… callbacks; [licenseSummary]
 * is the host's one-line licence status (null: none).
 */
@Composable
fun SettingsScreen(
    vm: SettingsViewModel,
    onBack: () -> Unit,
    onLicense: () -> Unit,
    licenseSummary: String?,
    onOpenWifiSettings: () -> Unit,
    onOpenBluetoothSettings: () -> Unit,
    onOpenMobileDataSettings: () -> Unit,
    onOpenHotspotSettings: () -> Unit,
    onOpenAndroidSettings: () -> Unit,
    onOpenDeveloperSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null value is the top-level list. The value is saveable, so the open page survives
    // rotation.
    var section by rememberSaveable { mutableStateOf<SettingsSection?>(null) }
    // Diagnostics is only reachable from the System page. The flag is read in that branch only, so
    // it matters only while section is System.
    var diagnostics by rememberSaveable { mutableStateOf(false) }
    // Back leaves the deepest level first: diagnostics, then the section, and only then the host's
    // onBack.
    val back: () -> Unit = {
        when {
            diagnostics -> diagnostics = false
            section != null -> section = null
            else -> onBack()
        }
    }
    // System back is caught only inside a section. On the top-level list, the host handles it.
    BackHandler(enabled = section != null, onBack = back)

    Column(modifier = modifier.fillMaxSize().statusBarsPadding().testTag("settings")) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 8.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The on-screen arrow always runs back. On the list, it reaches onBack, which system
            // back does not.
            NeoIconButton(icon = TalnoToIcons.arrowBack, contentDescription = stringResource(R.string.settings_back), onClick = back)
            Text(
                stringResource(
                    when {
                        // The diagnostics title wins over the section title. With no section, the
                        // generic title is used.
                        diagnostics -> R.string.settings_diagnostics_title
                        else -> section?.title ?: R.string.settings_title
                    },
                ),
                style = TalnoToType.screenTitle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 4.dp),
            )
        }
        // Each page opens at its top.
        val scroll = key(section, diagnostics) { rememberScrollState() }
        // The scroll state is re-created whenever the section or flag changes, so each page's
        // scroll position is independent.
        Column(modifier = Modifier.fillMaxSize().verticalScroll(scroll).padding(bottom = 24.dp)) {
            when (section) {
                // Each section row opens its page by setting section. Its title and summary come
                // from the enum entry.
                null -> SettingsSection.entries.forEach { s ->
                    ListRow(stringResource(s.title), stringResource(s.summary), onClick = { section = s }, chevron = true)
                }
                // These rows hand off to the host's system pages. The USB row has no click action
                // and only shows a hint.
                SettingsSection.Connections -> {
                    ListRow(stringResource(R.string.connection_wifi), null, onOpenWifiSettings, chevron = true)
                    ListRow(stringResource(R.string.connection_mobile_data), null, onOpenMobileDataSettings, chevron = true)
                    ListRow(stringResource(R.string.connection_bluetooth), stringResource(R.string.connection_bluetooth_summary), onOpenBluetoothSettings, chevron = true)
                    ListRow(stringResource(R.string.connection_hotspot), stringResource(R.string.connection_hotspot_summary), onOpenHotspotSettings, chevron = true)
                    // Null onClick makes the row informational.
                    ListRow(stringResource(R.string.connection_usb), stringResource(R.string.connection_usb_hint), null)
                }
                SettingsSection.Appearance -> AppearancePage(vm)
                SettingsSection.Playback -> PlaybackPage(vm)
                SettingsSection.Navigator -> NavigatorPage(vm)
                SettingsSection.Library -> LibraryPage(vm)
                SettingsSection.Radio -> {
                    // The favourites count is collected only while the Radio page is composed.
                    val favorites by vm.favoriteStationCount.collectAsStateWithLifecycle()
                    SectionHeader(stringResource(R.string.radio_provider_section))
                    ListRow(stringResource(R.string.radio_provider_summary), null, null)
                    SectionHeader(stringResource(R.string.radio_stations_section))
                    ListRow(stringResource(R.string.radio_favorites_title), pluralStringResource(R.plurals.radio_favorites_count, favorites, favorites), null)
                }
                // On the System page, the diagnostics flag swaps the whole list for
                // DiagnosticsPage.
                SettingsSection.System -> if (diagnostics) DiagnosticsPage(vm) else {
                    ListRow(stringResource(R.string.system_license), licenseSummary, onLicense, Modifier.testTag("settings-license"), chevron = true)
                    SectionHeader(stringResource(R.string.system_about_section))
                    val context = LocalContext.current
                    // Remembered per context, so the package manager is queried once rather than
                    // on every recomposition.
                    val version = remember(context) { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
                    ListRow(stringResource(R.string.system_app_version), version, null)
                    ListRow(stringResource(R.string.system_os_version), Build.VERSION.RELEASE, null)
                    ListRow(stringResource(R.string.tmdb_attribution_title), stringResource(R.string.tmdb_attribution_summary), null)
                    Hint(R.string.tmdb_attribution_notice)
                    SectionHeader(stringResource(R.string.system_advanced_section))
                    // Sets the flag rather than calling the host, so diagnostics stays inside this
                    // screen and back returns to System.
                    ListRow(stringResource(R.string.system_diagnostics), stringResource(R.string.system_diagnostics_summary), { diagnostics = true }, chevron = true)
                    ListRow(stringResource(R.string.system_android_settings), stringResource(R.string.system_android_settings_summary), onOpenAndroidSettings, chevron = true)
                    ListRow(stringResource(R.string.system_developer_options), stringResource(R.string.system_developer_options_summary), onOpenDeveloperSettings, chevron = true)
                }
            }
        }
    }
}

@Composable
private fun AppearancePage(vm: SettingsViewModel) {
    // theme.ordinal selects the segment, and a tap maps the index back through
    // TalnoToThemeMode.entries. The option order must match the enum's entry order.
    val theme by vm.themeMode.collectAsStateWithLifecycle()
    val preset by vm.colorPreset.collectAsStateWithLifecycle()
    SectionHeader(stringResource(R.string.appearance_theme))
    // The two option labels are listed in that same order.
    NeoSegmented(
        options = listOf(stringResource(R.string.appearance_theme_talnoto), stringResource(R.string.appearance_theme_classic2001)),
        selected = theme.ordinal,
        onSelect = { vm.setThemeMode(TalnoToThemeMode.entries[it]) },
        modifier = Modifier.padding(horizontal = 20.dp),
    )
    // Both modes share one colour scheme for now.
    if (theme == TalnoToThemeMode.Classic2001) Hint(R.string.appearance_coming_soon)
    SectionHeader(stringResource(R.string.appearance_color))
    // The when has no else branch. Adding a preset stops compilation until the preset gets a name
    // here.
    TalnoToColorPreset.entries.forEach { p ->
        val name = when (p) {
            TalnoToColorPreset.Oled -> R.string.color_preset_oled
            TalnoToColorPreset.Amber -> R.string.color_preset_amber
            TalnoToColorPreset.Crimson -> R.string.color_preset_crimson
            TalnoToColorPreset.Electric -> R.string.color_preset_electric
            TalnoToColorPreset.Purple -> R.string.color_preset_purple
        }
        // The checked row is the one equal to the stored preset.
        CheckRow(stringResource(name), p == preset) { vm.setColorPreset(p) }
    }
}

@Composable
private fun PlaybackPage(vm: SettingsViewModel) {
    // The fade segment index comes from looking the stored seconds up in FadeOut.OPTIONS_SECONDS.
    // A value outside that list gives indexOf -1.
    val fade by vm.fadeSeconds.collectAsStateWithLifecycle()
    val mixer by vm.mixerMode.collectAsStateWithLifecycle()
    SectionHeader(stringResource(R.string.playback_fade_section))
    Hint(R.string.playback_fade_hint)
    // A tap maps the segment index back to its seconds.
    NeoSegmented(
        options = FadeOut.OPTIONS_SECONDS.map { pluralStringResource(R.plurals.playback_fade_option, it, it) },
        selected = FadeOut.OPTIONS_SECONDS.indexOf(fade),
        onSelect = { vm.setFadeSeconds(FadeOut.OPTIONS_SECONDS[it]) },
        modifier = Modifier.padding(horizontal = 20.dp),
    )
    SectionHeader(stringResource(R.string.playback_mixer_section))
    // The other playback rows are informational, with no click action.
    SwitchRow(stringResource(R.string.playback_mixer_title), stringResource(R.string.playback_mixer_summary), mixer, vm::setMixerMode)
    ListRow(stringResource(R.string.playback_focus_title), stringResource(R.string.playback_focus_summary), null)
    ListRow(stringResource(R.string.playback_headset_title), stringResource(R.string.playback_headset_summary), null)
    ListRow(stringResource(R.string.playback_resume_title), stringResource(R.string.playback_resume_summary), null)
}

@Composable
private fun NavigatorPage(vm: SettingsViewModel) {
    // Keyed on the view model, so the refresh runs each time this page enters composition, not on
    // every recomposition.
    LaunchedEffect(vm) { vm.refreshNavigation() }
    val nav by vm.navigation.collectAsStateWithLifecycle()
    Hint(R.string.navigator_hint)
    // The current line names the effective app's label, or a "none" text when nothing is resolved.
    Hint(nav.effective?.let { stringResource(R.string.navigator_current, it.label) } ?: stringResource(R.string.navigator_current_none))
    // The auto row is checked when no app is chosen. Tapping it clears the choice.
    CheckRow(stringResource(R.string.navigator_auto), nav.choice == null) { vm.selectNavigation(null) }
    // partition keeps the list's order in both halves. Each half's header appears only when that
    // half has apps.
    val (installed, missing) = nav.apps.partition { it.installed }
    if (installed.isNotEmpty()) SectionHeader(stringResource(R.string.navigator_installed_section))
    installed.forEach { app -> CheckRow(app.label, nav.choice == app.id) { vm.selectNavigation(app.id) } }
    if (missing.isNotEmpty()) SectionHeader(stringResource(R.string.navigator_not_installed_section))
    // Apps that are not installed are listed but cannot be chosen.
    missing.forEach { app -> ListRow(app.label, null, null) }
    SectionHeader(stringResource(R.string.navigator_mini_section))
    // This switch writes through setMiniPlayer and reads back from the same navigation state.
    SwitchRow(stringResource(R.string.navigator_mini_title), stringResource(R.string.navigator_mini_summary), nav.miniPlayer, vm::setMiniPlayer)
}

@Composable
private fun LibraryPage(vm: SettingsViewModel) {
    val scan by vm.scanState.collectAsStateWithLifecycle()
    val tracks by vm.trackCount.collectAsStateWithLifecycle()
    val videos by vm.videoCount.collectAsStateWithLifecycle()
    val numbering by vm.trackNumbering.collectAsStateWithLifecycle()
    val cacheBytes by vm.artworkCacheBytes.collectAsStateWithLifecycle()
    // The status is built from the scan state and the time at composition. The time is refreshed
    // only when this page recomposes.
    val status = libraryStatus(scan, System.currentTimeMillis())
    // The summary joins the track count line and the status detail lines with newlines. For
    // example, 1200 tracks and one detail line give two lines.
    ListRow(status.headline.asString(), (listOf(trackCountText(tracks)) + status.detail).map { it.asString() }.joinToString("\n"), null, Modifier.testTag("settings-library-status"))
    ListRow(stringResource(R.string.library_scan_now), stringResource(R.string.library_scan_now_summary), vm::scan, Modifier.testTag("settings-scan"))
    // This row reads metadataConfigured directly from the view model rather than from a flow, so
    // only recomposition refreshes it.
    ListRow(
        stringResource(R.string.library_match_title),
        stringResource(if (vm.metadataConfigured) R.string.library_match_configured else R.string.library_match_not_configured),
        null,
    )
    SectionHeader(stringResource(R.string.library_video_section))
    ListRow(stringResource(R.string.library_video_count), pluralStringResource(R.plurals.library_video_count_value, videos, videos), null)
    SectionHeader(stringResource(R.string.library_numbering_section))
    Hint(R.string.library_numbering_hint)
    // The numbering options must follow TrackNumberingMode's entry order, because the index and
    // the ordinal are used interchangeably.
    NeoSegmented(
        options = listOf(
            stringResource(R.string.library_numbering_auto),
            stringResource(R.string.library_numbering_tags),
            stringResource(R.string.library_numbering_renumber),
        ),
        selected = numbering.ordinal,
        onSelect = { vm.setTrackNumbering(TrackNumberingMode.entries[it]) },
        modifier = Modifier.padding(horizontal = 20.dp),
    )
    SectionHeader(stringResource(R.string.library_artwork_cache_section))
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(end = 20.dp)) {
        // A null byte count shows the measuring text instead of a size.
        ListRow(
            stringResource(R.string.library_artwork_cache_title),
            cacheBytes?.let { formatBytes(it) } ?: stringResource(R.string.library_artwork_cache_measuring),
            null,
            Modifier.weight(1f),
        )
        // The clear label comes from the design system's strings, not this module's.
        NeoButton(
            text = stringResource(app.talnoto.core.designsystem.R.string.ds_clear),
            onClick = vm::clearArtworkCache,
            style = NeoButtonStyle.Secondary,
            modifier = Modifier.testTag("settings-clear-artwork"),
        )
    }
}

@Composable
private fun DiagnosticsPage(vm: SettingsViewModel) {
    val scan by vm.scanState.collectAsStateWithLifecycle()
    val tracks by vm.trackCount.collectAsStateWithLifecycle()
    SectionHeader(stringResource(R.string.diag_library))
    // The scan state's lines come first. A last row with the database's active track count is
    // appended.
    val rows = diagnosticsLines(scan) + DiagRow(UiText.Res(R.string.diag_active_tracks_db), UiText.Raw(tracks.toString()))
    rows.forEach { ListRow(it.label.asString(), it.value.asString(), null) }
}

/**
 * Resolves the resource to text and draws it through the String overload.
 */
@Composable
private fun Hint(text: Int) = Hint(stringResource(text))

@Composable
private fun Hint(text: String) {
    Text(
        text,
        style = TalnoToType.support,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
    )
}

/** A choice in a list; the chosen one carries a check. */
@Composable
private fun CheckRow(title: String, checked: Boolean, onClick: () -> Unit) {
    // The check is drawn only for the chosen row. The whole row stays tappable either way.
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(end = 20.dp)) {
        ListRow(title, null, onClick, Modifier.weight(1f))
        if (checked) NeoIcon(TalnoToIcons.check, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
    }
}

@Composable
private fun SwitchRow(title: String, summary: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // A tap on the row passes the flipped value, so the row and the switch both report the new
    // state to onChange.
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(end = 20.dp)) {
        ListRow(title, summary, { onChange(!checked) }, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
