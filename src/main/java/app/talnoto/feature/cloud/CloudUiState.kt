package app.talnoto.feature.cloud

import app.talnoto.core.data.cloud.CloudError
import app.talnoto.core.data.cloud.CloudFolder
import app.talnoto.core.data.cloud.isAudio

/**
 * UI state for the Cloud tab.
 */
data class CloudUiState(
    val connected: Boolean = false,
    val accountEmail: String? = null,
    val mode: ConnectMode = ConnectMode.Link,
    val connecting: Boolean = false,
    val connectError: CloudError? = null,
    val connectDetail: String? = null,
    /** Navigation stack from the root to the current folder. */
    val path: List<CloudCrumb> = emptyList(),
    val folder: CloudFolder? = null,
    val loading: Boolean = false,
    val loadError: CloudError? = null,
    val loadDetail: String? = null,
    /** Id of the track currently playing, to mark its row. */
    val playingFileId: String? = null,
) {
    /**
     * The first crumb is the root, so a single crumb means the user is already at the top and two
     * are needed to go up. An empty path also gives false.
     */
    val canGoUp: Boolean get() = path.size > 1

    /**
     * True when the current folder contains at least one audio file.
     */
    val hasAudio: Boolean get() = folder?.entries?.any { it.isAudio() } == true
}
