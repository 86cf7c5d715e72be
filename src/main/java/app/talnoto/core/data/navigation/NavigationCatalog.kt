package app.talnoto.core.data.navigation

/**
 * The order of known sets the order of the picker options. Ids are persisted, so renaming or
 * removing one makes a saved choice read back as no selection.
 */
object NavigationCatalog {
    /**
     * Navigation apps we can launch, each with its candidate package ids.
     * Some apps ship under several package ids (e.g. OsmAnd).
     */
    val known: List<KnownNavigationApp> = listOf(
        KnownNavigationApp("organicmaps", "Organic Maps", listOf("app.organicmaps")),
        KnownNavigationApp("osmand", "OsmAnd", listOf("net.osmand.plus", "net.osmand")),
        KnownNavigationApp("comaps", "CoMaps", listOf("app.comaps.fdroid", "app.comaps.google")),
        KnownNavigationApp("magicearth", "Magic Earth", listOf("com.generalmagic.magicearth")),
        KnownNavigationApp("herewego", "HERE WeGo", listOf("com.here.app.maps")),
        KnownNavigationApp("sygic", "Sygic", listOf("com.sygic.aura")),
        KnownNavigationApp("mapy", "Mapy.com", listOf("cz.seznam.mapy")),
        KnownNavigationApp("googlemaps", "Google Maps", listOf("com.google.android.apps.maps")),
        KnownNavigationApp("waze", "Waze", listOf("com.waze")),
    )

    /** Every candidate package id across all known apps. */
    val allPackages: List<String>
        get() = known.flatMap { it.packages }
}
