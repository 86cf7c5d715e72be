package app.talnoto.core.data.navigation

/** Persists the user's chosen navigation app id (null = none) and the mini-player preference. */
interface NavigationChoiceStore {
    /**
     * May return an id that is not in the catalog; callers ignore such ids.
     */
    fun get(): String?
    fun set(id: String?)
    fun getMiniPlayer(): Boolean
    fun setMiniPlayer(enabled: Boolean)
}
