package app.talnoto.core.data.navigation

/** A navigation app we recognise: a logical id, a display label and the Android package id(s) it may be installed as. */
data class KnownNavigationApp(val id: String, val label: String, val packages: List<String>)
