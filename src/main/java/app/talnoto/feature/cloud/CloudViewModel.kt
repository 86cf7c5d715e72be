package app.talnoto.feature.cloud

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.talnoto.core.data.PlaybackRepository
import app.talnoto.core.data.cloud.CloudConnection
import app.talnoto.core.data.cloud.CloudEntry
import app.talnoto.core.data.cloud.CloudFolder
import app.talnoto.core.data.cloud.CloudRepository
import app.talnoto.core.data.cloud.CloudResult
import app.talnoto.core.data.cloud.isAudio
import app.talnoto.core.data.cloud.toCloudTrack
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Cloud folder navigation + playback. A breadcrumb path of [CloudCrumb]s (null id = root);
 * [CloudRepository] is the data seam and [PlaybackRepository] the player. Playing hands the
 * folder's audio files to playback as a queue starting at the tapped track.
 */
class CloudViewModel(
    private val cloud: CloudRepository,
    private val playback: PlaybackRepository,
) : ViewModel() {

    private val _ui = MutableStateFlow(CloudUiState())
    val uiState: StateFlow<CloudUiState> = _ui.asStateFlow()

    private var loadJob: Job? = null

    init {
        // Connection drives navigation state: enter at root when connected, reset when not.
        viewModelScope.launch {
            cloud.connection.collect { conn ->
                if (conn == null) {
                    // Cancel the in-flight listing so a late result can't refill the folder after
                    // disconnect.
                    loadJob?.cancel()
                    _ui.update { it.copy(connected = false, accountEmail = null, path = emptyList(), folder = null, loading = false, loadError = null) }
                } else {
                    _ui.update { it.copy(connected = true, accountEmail = (conn as? CloudConnection.Account)?.email) }
                    // Only an empty path enters root, so a repeated non-null emission keeps the
                    // user's current folder.
                    if (_ui.value.path.isEmpty()) {
                        _ui.update { it.copy(path = listOf(CloudCrumb(null, ""))) }
                        load(null)
                    }
                }
            }
        }
        // Row highlight: playingFileId is the playing track's cloud file id, or null when it isn't a cloud track.
        viewModelScope.launch {
            playback.state.collect { ps ->
                val id = ps.current?.id?.takeIf { it.startsWith("cloud:") }?.removePrefix("cloud:")
                // Non-cloud tracks map to null, which clears the highlight.
                if (id != _ui.value.playingFileId) _ui.update { it.copy(playingFileId = id) }
            }
        }
    }

    fun selectMode(mode: ConnectMode) {
        _ui.update { it.copy(mode = mode, connectError = null) }
    }

    fun connectWithLink(link: String) = connect { cloud.connectWithLink(link) }

    fun connectWithAccount(email: String, password: String, twoFactorCode: String? = null) = connect {
        cloud.connectWithAccount(email, password, twoFactorCode)
    }

    private fun connect(block: suspend () -> CloudResult<Unit>) {
        // A second tap while a connect is running is ignored, so only one attempt runs at a time.
        if (_ui.value.connecting) return
        _ui.update { it.copy(connecting = true, connectError = null, connectDetail = null) }
        viewModelScope.launch {
            val r = block()
            _ui.update {
                it.copy(
                    connecting = false,
                    connectError = (r as? CloudResult.Err)?.error,
                    connectDetail = (r as? CloudResult.Err)?.detail,
                )
            }
        }
    }

    fun disconnect() = cloud.disconnect()

    fun openFolder(entry: CloudEntry) {
        if (!entry.isFolder) return
        _ui.update { it.copy(path = it.path + CloudCrumb(entry.id, entry.name)) }
        load(entry.id)
    }

    /** Step up one breadcrumb. Returns false at root (caller may handle back itself). */
    fun up(): Boolean {
        val path = _ui.value.path
        if (path.size <= 1) return false
        val target = path[path.size - 2]
        // The path is trimmed before loading, so the shown crumb and the requested folder (the new
        // last crumb) agree.
        _ui.update { it.copy(path = path.dropLast(1)) }
        load(target.id)
        return true
    }

    /**
     * With an empty path this lists the root (null id).
     */
    fun reload() = load(_ui.value.path.lastOrNull()?.id)

    private fun load(folderId: String?) {
        // Only the latest listing may land; a slower earlier request is cancelled rather than
        // overwriting the newer folder.
        loadJob?.cancel()
        _ui.update { it.copy(loading = true, loadError = null, loadDetail = null) }
        loadJob = viewModelScope.launch {
            when (val r = cloud.list(folderId)) {
                is CloudResult.Ok -> _ui.update { it.copy(folder = r.value, loading = false) }
                is CloudResult.Err -> _ui.update { it.copy(loading = false, loadError = r.error, loadDetail = r.detail) }
            }
        }
    }

    /** Plays [entry] within its folder: that folder's audio files, in order, starting at entry. */
    fun play(entry: CloudEntry) {
        val folder = _ui.value.folder ?: return
        val files = folder.entries.filter { it.isAudio() }
        // If the entry is not among this folder's audio files (e.g. the folder was replaced
        // meanwhile), nothing plays.
        val start = files.indexOfFirst { it.id == entry.id }.takeIf { it >= 0 } ?: return
        val folderName = folderTitle(folder)
        // Track numbers are 1-based in folder order; tapping the third audio file gives startIndex
        // 2 and trackNumber 3.
        playback.playQueue(files.mapIndexed { i, f -> f.toCloudTrack(folderName, trackNumber = i + 1) }, startIndex = start)
    }

    /** "Play all" / "Shuffle": the whole loaded folder's audio as one queue. */
    fun playAll(shuffle: Boolean) {
        val folder = _ui.value.folder ?: return
        val files = folder.entries.filter { it.isAudio() }
        // A folder with no audio files leaves playback untouched.
        if (files.isEmpty()) return
        val folderName = folderTitle(folder)
        playback.playQueue(files.mapIndexed { i, f -> f.toCloudTrack(folderName, trackNumber = i + 1) }, startIndex = 0, shuffle = shuffle)
    }

    // Title for queued tracks: the folder's name, or "pCloud" when it is blank or the root "/".
    private fun folderTitle(folder: CloudFolder) =
        folder.name.takeIf { it.isNotBlank() && it != "/" } ?: "pCloud"
}
