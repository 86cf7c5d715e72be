package app.talnoto.feature.nowplaying

/**
 * The pages under the player: lyrics, the queue and the song's info.
 */
internal enum class Sheet { Lyrics, Queue, Info }
