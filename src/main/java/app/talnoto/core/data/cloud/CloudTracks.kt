package app.talnoto.core.data.cloud

import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.AudioInfo
import app.talnoto.core.model.Track
import java.util.Locale

/**
 * A cloud track's [Track.id] carries this prefix. The rest of the id is the
 * provider's opaque file id.
 */
private const val CLOUD_ID_PREFIX = "cloud:"

/** Sentinel [Track.uri] scheme for cloud tracks. */
const val CLOUD_URI_SCHEME = "talnoto-cloud"

/**
 * File ids are appended unencoded, and cloudFileId hands them back unchanged.
 */
private const val CLOUD_URI_PREFIX = "$CLOUD_URI_SCHEME://file/"

/** The talnoto-cloud sentinel uri for [fileId]. */
fun cloudUri(fileId: String): String = "$CLOUD_URI_PREFIX$fileId"

/**
 * Recover the provider file id from a cloud [Track.uri], verbatim. Returns null
 * for any other scheme or when no file id follows the prefix.
 */
fun cloudFileId(uri: String): String? =
  uri.takeIf { it.startsWith(CLOUD_URI_PREFIX) }?.removePrefix(CLOUD_URI_PREFIX)?.ifBlank { null }

/** True when the track is served from the cloud rather than MediaStore. */
fun Track.isCloud(): Boolean = id.startsWith(CLOUD_ID_PREFIX)

/** Audio extensions the library browse treats as playable. */
private val AUDIO_EXTENSIONS = setOf(
  "mp3", "m4a", "aac", "flac", "wav", "ogg", "oga", "opus", "wma", "aiff", "aif", "alac",
)

/** True for entries that should surface as playable tracks. */
fun CloudEntry.isAudio(): Boolean {
  // Folders never count, whatever their content type.
  if (isFolder) return false
  // A declared audio/ type wins. Otherwise the extension is matched case-insensitively, and a name
  // without a dot yields "", which never matches.
  if (contentType?.startsWith("audio/") == true) return true
  val ext = name.substringAfterLast('.', "").lowercase(Locale.ROOT)
  return ext in AUDIO_EXTENSIONS
}

/**
 * Display title for a cloud file: drop the extension and a leading track-number
 * prefix - `03 - Birdsong.flac` becomes `Birdsong`, `01. Intro.mp3` becomes
 * `Intro`. Underscores in the name read as spaces. When nothing is left after
 * stripping the prefix, the unstripped name is kept.
 */
fun cleanCloudTitle(fileName: String): String {
  // A name without a dot keeps its whole text as the stem.
  val stem = fileName.substringBeforeLast('.', fileName).replace('_', ' ').trim()
  // Strips 1-3 leading digits followed by `-`, `.` or `)`, or by spaces before a non-digit. `1999
  // Live` keeps its number.
  val stripped = stem
    .replace(Regex("""^\d{1,3}\s*[-.)]\s*|^\d{1,3}\s+(?=\D)"""), "")
    .trim()
  // `07 -.mp3` strips to nothing, so the title stays `07 -`. `.flac` has an empty stem and falls
  // back to `.flac`.
  return stripped.ifBlank { stem.ifBlank { fileName } }
}

/**
 * Map a cloud audio file onto the app's [Track] model. The cloud folder stands
 * in for the local album.
 *
 * [trackNumber] is the row's position within its folder, decided by the caller.
 */
fun CloudEntry.toCloudTrack(folderName: String, trackNumber: Int = 0): Track =
  Track(
    CLOUD_ID_PREFIX + id,
    cleanCloudTitle(name),
    "",
    folderName,
    "",
    folderName,
    trackNumber,
    durationMs = 0,
    year = null,
    genre = null,
    audio = AudioInfo(codec = name.substringAfterLast('.', "").uppercase(Locale.ROOT).takeIf { it.length in 2..5 }),
    artwork = ArtworkRef(id.hashCode()),
    dateAddedMs = 0,
    uri = cloudUri(id),
    mime = contentType?.takeIf { it.startsWith("audio/") },
    sizeBytes = sizeBytes,
    fileName = name,
  )
