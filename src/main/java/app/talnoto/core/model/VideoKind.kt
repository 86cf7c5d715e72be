/*
 * Three categories for a video: film, series episode, or anything else.
 */
package app.talnoto.core.model

enum class VideoKind { Movie, Episode, Other }
