/*
 * The four kinds of media item, as a plain enum.
 */
package app.talnoto.core.model

enum class MediaKind { Track, Movie, Episode, Video }
