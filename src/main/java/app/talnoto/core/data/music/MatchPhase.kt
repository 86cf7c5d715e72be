package app.talnoto.core.data.music

// Phase of the recognition pass; Idle when nothing is running.
enum class MatchPhase { Idle, Albums, Details }
