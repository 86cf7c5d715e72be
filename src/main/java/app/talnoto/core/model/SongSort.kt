/*
 * Enumerates five song sort keys, from title through rating.
 */
package app.talnoto.core.model

enum class SongSort { Title, Artist, RecentlyAdded, MostPlayed, Rating }
