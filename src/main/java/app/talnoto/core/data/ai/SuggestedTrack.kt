package app.talnoto.core.data.ai

/** One track suggested by the AI, before it's matched against the library. */
data class SuggestedTrack(val artist: String, val title: String)
