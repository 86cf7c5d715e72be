/*
 * Five named album orderings; the enum itself holds no comparison logic.
 */
package app.talnoto.core.model

enum class AlbumSort { Title, Artist, Year, RecentlyAdded, Rating }
