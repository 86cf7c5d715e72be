/*
 * Exposes settings-screen state as StateFlows and forwards user choices to the scanner,
 * appearance, playback, library and navigation stores. Each repository flow is converted with
 * stateIn in viewModelScope using uiSharing and a fixed initial value, so the UI has a value
 * before the upstream emits. When an optional dependency is null, its read side falls back to a
 * constant flow and its setters do nothing. The artwork cache size lives in a private
 * MutableStateFlow that is measured at construction and again after each clear.
 */
package app.talnoto.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.talnoto.core.common.uiSharing
import app.talnoto.core.data.LibraryPreferences
import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.LibraryScanner
import app.talnoto.core.data.TalnoToAppearanceRepository
import app.talnoto.core.data.PlaybackPreferences
import app.talnoto.core.data.RadioRepository
import app.talnoto.core.data.artwork.ArtworkCacheStore
import app.talnoto.core.data.navigation.NavigationDrive
import app.talnoto.core.data.navigation.NavigationDriveState
import app.talnoto.core.data.video.VideoRepository
import app.talnoto.core.model.FadeOut
import app.talnoto.core.model.TalnoToColorPreset
import app.talnoto.core.model.TalnoToThemeMode
import app.talnoto.core.model.ScanState
import app.talnoto.core.model.TrackNumberingMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val scanner: LibraryScanner,
    library: LibraryRepository,
    videos: VideoRepository,
    radio: RadioRepository,
    private val appearance: TalnoToAppearanceRepository,
    private val artworkCache: ArtworkCacheStore,
    val metadataConfigured: Boolean,
    private val libraryPreferences: LibraryPreferences? = null,
    private val navigationDrive: NavigationDrive? = null,
    private val playbackPreferences: PlaybackPreferences? = null,
) : ViewModel() {
    /**
     * Passes the scanner's own StateFlow through unchanged instead of re-sharing it with stateIn.
     */
    val scanState: StateFlow<ScanState> = scanner.state
    val trackCount: StateFlow<Int> = library.trackCount.stateIn(viewModelScope, uiSharing, 0)
    val videoCount: StateFlow<Int> = videos.videoCount.stateIn(viewModelScope, uiSharing, 0)
    /**
     * Emits only the size of each list from radio.stations, for example 3 for a list of three, and
     * 0 until the first list arrives.
     */
    val favoriteStationCount: StateFlow<Int> = radio.stations
        .map { it.size }
        .stateIn(viewModelScope, uiSharing, 0)
    val themeMode: StateFlow<TalnoToThemeMode> = appearance.themeMode
        .stateIn(viewModelScope, uiSharing, TalnoToThemeMode.TalnoTo)
    val colorPreset: StateFlow<TalnoToColorPreset> = appearance.colorPreset
        .stateIn(viewModelScope, uiSharing, TalnoToColorPreset.Oled)

    /**
     * When playbackPreferences is null, flowOf(false) makes this a constant false.
     */
    val mixerMode: StateFlow<Boolean> =
        (playbackPreferences?.mixerMode ?: flowOf(false))
            .stateIn(viewModelScope, uiSharing, false)

    /** Falls back to 10 seconds when no playback preferences are provided. */
    val fadeSeconds: StateFlow<Int> =
        (playbackPreferences?.fadeSeconds ?: flowOf(FadeOut.DEFAULT_SECONDS))
            .stateIn(viewModelScope, uiSharing, FadeOut.DEFAULT_SECONDS)

    /**
     * With null playbackPreferences the launched coroutine does nothing, so mixerMode keeps
     * reporting false.
     */
    fun setMixerMode(enabled: Boolean) {
        viewModelScope.launch { playbackPreferences?.setMixerMode(enabled) }
    }

    fun setFadeSeconds(seconds: Int) {
        viewModelScope.launch { playbackPreferences?.setFadeSeconds(seconds) }
    }

    val trackNumbering: StateFlow<TrackNumberingMode> =
        (libraryPreferences?.trackNumbering ?: flowOf(TrackNumberingMode.Auto))
            .stateIn(viewModelScope, uiSharing, TrackNumberingMode.Auto)

    fun setTrackNumbering(mode: TrackNumberingMode) {
        viewModelScope.launch { libraryPreferences?.setTrackNumbering(mode) }
    }

    /**
     * Without a navigationDrive this is a default NavigationDriveState that never changes, and the
     * refresh, select and mini-player calls below do nothing.
     */
    val navigation: StateFlow<NavigationDriveState> =
        navigationDrive?.state
            ?: MutableStateFlow(NavigationDriveState()).asStateFlow()

    fun refreshNavigation() {
        navigationDrive?.refresh()
    }

    fun selectNavigation(id: String?) {
        navigationDrive?.select(id)
    }

    fun setMiniPlayer(enabled: Boolean) {
        navigationDrive?.setMiniPlayer(enabled)
    }

    /**
     * Null means the size has not been measured yet, and it stays null until the first totalBytes
     * call finishes.
     */
    private val _artworkCacheBytes = MutableStateFlow<Long?>(null)
    val artworkCacheBytes: StateFlow<Long?> = _artworkCacheBytes.asStateFlow()

    /**
     * Must stay below the _artworkCacheBytes declaration, because Kotlin runs property
     * initializers and init blocks in source order, and the launched coroutine writes to that
     * field.
     */
    init {
        refreshArtworkCacheSize()
    }

    fun scan() {
        viewModelScope.launch { scanner.scan() }
    }

    fun setThemeMode(mode: TalnoToThemeMode) {
        viewModelScope.launch { appearance.setThemeMode(mode) }
    }

    fun setColorPreset(preset: TalnoToColorPreset) {
        viewModelScope.launch { appearance.setColorPreset(preset) }
    }

    /**
     * Clearing and then measuring in one coroutine starts the size refresh only after clearAll
     * returns, so the new figure reflects the emptied cache.
     */
    fun clearArtworkCache() {
        viewModelScope.launch(Dispatchers.IO) {
            artworkCache.clearAll()
            refreshArtworkCacheSize()
        }
    }

    /**
     * Each call launches a separate coroutine, so when calls overlap the one that finishes last
     * sets the value.
     */
    private fun refreshArtworkCacheSize() {
        viewModelScope.launch(Dispatchers.IO) {
            _artworkCacheBytes.value = artworkCache.totalBytes()
        }
    }
}
