package app.talnoto.core.playback

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import app.talnoto.core.data.cloud.isCloud
import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.AudioInfo
import app.talnoto.core.model.Track

/** Builds Media3 items from domain [Track]s, and placeholder [Track]s back from Media3 items. */
object MediaItems {

    /**
     * The media id is the track id, so placeholderTrack can hand it back as the Track id.
     */
    fun fromTrack(track: Track): MediaItem =
        MediaItem.Builder()
            .setMediaId(track.id)
            .setUri(track.uri)
            .setMimeType(track.mime)
            .setMediaMetadata(metadataOf(track))
            .build()

    /**
     * A track number or duration of zero or less becomes null, so Media3 treats it as unknown
     * instead of a real 0.
     */
    private fun metadataOf(track: Track): MediaMetadata =
        MediaMetadata.Builder()
            .setTitle(track.title)
            .setArtist(track.artist)
            .setAlbumTitle(track.album)
            .setAlbumArtist(track.artist)
            .setTrackNumber(track.trackNumber.takeIf { it > 0 })
            .setDiscNumber(track.discNumber)
            .setDurationMs(track.durationMs.takeIf { it > 0 })
            // Cloud items get no artwork uri; local items point it at the track's own uri.
            .apply {
                if (!track.isCloud()) setArtworkUri(Uri.parse(track.uri))
            }
            .setIsBrowsable(false)
            .setIsPlayable(true)
            .setMediaType(MediaMetadata.MEDIA_TYPE_MUSIC)
            .build()

    /**
     * Builds a best-effort [Track] from a [MediaItem]'s id and metadata. The uri comes from the item's
     * [MediaItem.localConfiguration] when present, otherwise it is empty.
     */
    fun placeholderTrack(item: MediaItem): Track {
        val meta = item.mediaMetadata
        // Absent metadata falls back to defaults: title "—", empty artist and album, track 0, disc
        // 1, duration 0. The artwork key is the media id's hash, so equal ids give equal keys.
        return Track(
            id = item.mediaId,
            title = meta.title?.toString() ?: "—",
            "",
            artist = meta.artist?.toString().orEmpty(),
            "",
            album = meta.albumTitle?.toString().orEmpty(),
            trackNumber = meta.trackNumber ?: 0,
            discNumber = meta.discNumber ?: 1,
            durationMs = meta.durationMs ?: 0L,
            null,
            null,
            audio = AudioInfo(),
            artwork = ArtworkRef(item.mediaId.hashCode(), item.localConfiguration?.uri?.toString()),
            dateAddedMs = 0L,
            uri = item.localConfiguration?.uri?.toString().orEmpty(),
        )
    }
}
