/*
 * Carries a music release's metadata as an immutable value; the ids, title, artist, date and
 * recordings must be passed, while the other fields default to null or an empty credit list.
 */
package app.talnoto.core.data.music

data class ReleaseMetadata(
    val releaseMbid: String,
    val releaseGroupMbid: String?,
    val title: String,
    val artist: String,
    val date: String?,
    val recordings: List<RecordingRef>,
    val label: String? = null,
    val catalogNumber: String? = null,
    val country: String? = null,
    val releaseType: String? = null,
    val barcode: String? = null,
    val mediaFormat: String? = null,
    val discCount: Int? = null,
    val credits: List<AlbumCredit> = emptyList(),
)
