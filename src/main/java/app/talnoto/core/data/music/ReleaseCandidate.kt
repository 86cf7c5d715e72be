package app.talnoto.core.data.music

/** One candidate release returned by search. */
data class ReleaseCandidate(
    val releaseMbid: String,
    val releaseGroupMbid: String?,
    val title: String,
    val artist: String,
    val date: String?,
    val trackCount: Int?,
    /** Score the search gave this release. */
    val score: Int,
)
