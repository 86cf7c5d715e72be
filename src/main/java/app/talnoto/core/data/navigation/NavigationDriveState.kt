package app.talnoto.core.data.navigation

/**
 * Snapshot dell'app di navigazione su macchina.
 *
 * @property apps app di navigazione del dispositivo, installate e non installate.
 * @property choice id dell'app scelta precedentemente; `null` = mai scelta.
 * @property miniPlayer `true` mostra un mini-player in overlay sopra la nav app.
 */
data class NavigationDriveState(
    val apps: List<NavigationAppInfo> = emptyList(),
    val choice: String? = null,
    val miniPlayer: Boolean = true,
) {
    /**
     * L'app effettivamente usata/lanciata, o `null`: la scelta se installata,
     * altrimenti la prima installata in ordine di comparsa.
     */
    val effective: NavigationAppInfo?
        get() = apps.firstOrNull { it.id == choice && it.installed }
            ?: apps.firstOrNull { it.installed }
}
