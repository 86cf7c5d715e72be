package app.talnoto.core.metadata

import app.talnoto.core.data.music.AlbumQuery
import app.talnoto.core.data.music.MusicSearchText

/**
 * Builds an ordered fallback cascade of MusicBrainz release-search queries for one album.
 *
 * Each [String] is a raw MusicBrainz Lucene query, most specific first. The cascade steps
 * progressively less strict (album + artist + year → album + artist → album → artist → free text)
 * so callers search the next variant when a stricter one finds nothing.
 *
 * Pure (no I/O).
 */
object MusicBrainzQueries {
    /**
     * Returns an empty list when neither title nor artist yields words; a year alone never forms a
     * query.
     */
    fun cascade(query: AlbumQuery): List<String> {
        val album = MusicSearchText.words(MusicSearchText.cleanTitle(query.title))
        val artist =
            MusicSearchText.primaryArtist(query.artist).let {
                // Compilation artists add no artist clause, so their queries rely on title and
                // year.
                if (MusicSearchText.isCompilationArtist(it)) emptyList() else MusicSearchText.words(it)
            }
        val albumClause = album.takeIf { it.isNotEmpty() }?.joinToString(" ", prefix = "release:(", postfix = ")")
        val artistClause = artist.takeIf { it.isNotEmpty() }?.joinToString(" ", prefix = "artist:(", postfix = ")")
        val yearTerm = query.year?.let { "date:$it" }

        val cascade = mutableListOf<String>()
        if (albumClause != null && artistClause != null) {
            // The year narrows only queries that carry a title clause.
            if (yearTerm != null) cascade += "$albumClause AND $artistClause AND $yearTerm"
            cascade += "$albumClause AND $artistClause"
        }
        if (albumClause != null && yearTerm != null) cascade += "$albumClause AND $yearTerm"
        if (albumClause != null) cascade += albumClause
        if (artistClause != null) cascade += artistClause
        (album + artist).joinToString(" ").takeIf { it.isNotEmpty() }?.let { cascade += it }

        // Distinct, still ordered most-specific first.
        return cascade.distinct()
    }
}
