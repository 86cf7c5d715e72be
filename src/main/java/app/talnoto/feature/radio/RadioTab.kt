/*
 * Four radio tabs; declaration order sets each ordinal, Search first.
 */
package app.talnoto.feature.radio

enum class RadioTab { Search, Favorites, Italy, Genres }
