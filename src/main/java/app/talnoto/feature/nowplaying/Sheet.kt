package app.talnoto.feature.nowplaying

/**
 * Being private, these values can only be named within this file.
 */
private enum class Sheet { Lyrics, Queue, Info }
