/*
 * Lists the four sources a set of lyrics can be marked with.
 */
package app.talnoto.core.model

enum class LyricsSource {
    Embedded,
    LocalLrc,
    Plain,
    Provider,
}
