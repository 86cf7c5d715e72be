package app.talnoto.core.data.navigation

import kotlinx.coroutines.flow.StateFlow

/** Observable state for the navigation-app picker + mini-player toggle. */
interface NavigationDrive {
    /**
     * Not updated when apps are installed or removed; call refresh or any other method here to
     * re-read.
     */
    val state: StateFlow<NavigationDriveState>
    /** Re-read app availability and the stored choices. */
    fun refresh()
    /** Persist [id] as the selected app by logical app id. Null or an unknown id clears it. Refreshes state. */
    fun select(id: String?)
    /** Persist the mini-player preference. Refreshes state. */
    fun setMiniPlayer(enabled: Boolean)
    /** Launch the effective app, passing the mini-player preference. Refreshes state first. */
    fun open(): NavigationOpen
}
