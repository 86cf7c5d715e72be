package app.talnoto.core.data.ai

/** A suggestion that resolved to a real local track. */
data class MatchedTrack(val ref: TrackRef, val suggested: SuggestedTrack)
