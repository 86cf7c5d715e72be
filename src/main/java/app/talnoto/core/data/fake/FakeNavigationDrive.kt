/*
 * Keeps the whole navigation state in one MutableStateFlow and exposes it read-only as state.
 * select and setMiniPlayer each swap in a copy with one field changed. refresh leaves the state
 * untouched. open reads the current state at call time and maps a non-null effective app to
 * Launched with its label, or to NoneInstalled otherwise.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.data.navigation.NavigationAppInfo
import app.talnoto.core.data.navigation.NavigationDrive
import app.talnoto.core.data.navigation.NavigationDriveState
import app.talnoto.core.data.navigation.NavigationOpen

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * In-memory [NavigationDrive]: a live state holder seeded with a fixed list of
 * apps and no persistence.
 *
 * `refreshCalls` and `openCalls` count how often [refresh] and [open] were
 * called.
 */
class FakeNavigationDrive(
    initial: NavigationDriveState = NavigationDriveState(
        apps = listOf(
            NavigationAppInfo("organicmaps", "Organic Maps", installed = true),
            NavigationAppInfo("osmand", "OsmAnd", installed = false),
        ),
    ),
) : NavigationDrive {
    private val _state = MutableStateFlow(initial)
    override val state: StateFlow<NavigationDriveState> = _state

    var refreshCalls = 0
        private set

    var openCalls = 0
        private set

    override fun refresh() {
        refreshCalls += 1
    }

    override fun select(id: String?) {
        // A null id is stored as is. The copy keeps apps and miniPlayer unchanged, so collectors
        // receive one new value.
        _state.value = _state.value.copy(choice = id)
    }

    override fun setMiniPlayer(enabled: Boolean) {
        _state.value = _state.value.copy(miniPlayer = enabled)
    }

    override fun open(): NavigationOpen {
        openCalls += 1
        // The counter is bumped before the lookup, so calls that end in NoneInstalled are counted
        // too.
        return _state.value.effective?.let { NavigationOpen.Launched(it.label) }
            ?: NavigationOpen.NoneInstalled
    }
}
