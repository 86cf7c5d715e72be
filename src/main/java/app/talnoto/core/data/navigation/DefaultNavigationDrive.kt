/*
 * Persists the user's navigation-app choice and launches that app; every change writes to the
 * store, then rebuilds the whole state from storage and install checks. Opening refreshes first,
 * so it acts on current device state.
 */
package app.talnoto.core.data.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class DefaultNavigationDrive(
    private val catalog: List<KnownNavigationApp>,
    private val isInstalled: (packageName: String) -> Boolean,
    private val launch: (packageName: String, miniPlayer: Boolean) -> Boolean,
    private val store: NavigationChoiceStore,
) : NavigationDrive {

    /**
     * State is read eagerly at construction, so the store and isInstalled are queried once here.
     */
    private val _state = MutableStateFlow(read())
    override val state: StateFlow<NavigationDriveState> = _state

    /**
     * The first installed candidate wins, so package order sets priority; e.g. with both OsmAnd
     * ids installed, net.osmand.plus is used.
     */
    private fun installedPackage(app: KnownNavigationApp): String? =
        app.packages.firstOrNull { isInstalled(it) }

    private fun read(): NavigationDriveState {
        // A stored id no longer in the catalog is treated as no selection, so choice is always
        // null or a catalog id.
        val id = store.get()?.takeIf { catalog.any { app -> app.id == it } }
        return NavigationDriveState(
            apps = catalog.map { NavigationAppInfo(it.id, it.label, installedPackage(it) != null) },
            choice = id,
            miniPlayer = store.getMiniPlayer(),
        )
    }

    override fun refresh() {
        _state.value = read()
    }

    override fun select(id: String?) {
        if (id != null && catalog.any { it.id == id }) store.set(id) else store.set(null)
        _state.value = read()
    }

    override fun setMiniPlayer(enabled: Boolean) {
        store.setMiniPlayer(enabled)
        _state.value = read()
    }

    override fun open(): NavigationOpen {
        refresh()
        val chosen = _state.value.effective ?: return NavigationOpen.NoneInstalled
        val app = catalog.first { it.id == chosen.id }
        val pkg = installedPackage(app) ?: return NavigationOpen.NoneInstalled
        // A throwing launch callback counts as a failed launch instead of propagating.
        val launched = runCatching { launch(pkg, _state.value.miniPlayer) }.getOrDefault(false)
        return if (launched) NavigationOpen.Launched(app.label) else NavigationOpen.Failed(app.label)
    }
}
