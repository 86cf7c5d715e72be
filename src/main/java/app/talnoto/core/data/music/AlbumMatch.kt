package app.talnoto.core.data.music

import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.ReferenceTrack

/**
 * Match state for one album, keyed by [albumId].
 *
 * Besides the provider identity and artwork locator, it can carry display
 * metadata, credits and a tracklist; [detailsAtMs] is 0 until details are set.
 */
data class AlbumMatch(
    val albumId: String,
    val status: MatchStatus,
    val provider: String? = null,
    val releaseMbid: String? = null,
    val releaseGroupMbid: String? = null,
    val title: String? = null,
    val artist: String? = null,
    val date: String? = null,
    val coverArtUrl: String? = null,
    val coverArtLocalPath: String? = null,
    val matchScore: Double? = null,
    val matchedAtMs: Long? = null,
    val lastAttemptMs: Long? = null,
    val lastErrorCode: String? = null,
    val label: String? = null,
    val catalogNumber: String? = null,
    val country: String? = null,
    val releaseType: String? = null,
    val barcode: String? = null,
    val mediaFormat: String? = null,
    val discCount: Int? = null,
    val credits: List<AlbumCredit> = emptyList(),
    val tracklist: List<ReferenceTrack> = emptyList(),
    val detailsAtMs: Long = 0,
)
