package app.talnoto.core.model

/** Un brano della tracklist di riferimento: disco, posizione e titolo. */
data class ReferenceTrack(val disc: Int, val position: Int, val title: String)
