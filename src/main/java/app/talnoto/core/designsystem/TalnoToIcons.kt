/*
 * Maps the app's icon names to Material ImageVectors, so screens draw glyphs through one table.
 * Lower-case members are getters that read the Material icon on each access. Capitalised members
 * are fields set once when the object initialises: ten are copied from a lower-case getter and
 * five are taken straight from the Material set.
 */
package app.talnoto.core.designsystem

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Lyrics
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The app's glyphs, taken from the Material icon set. Callers use both spellings, so the glyphs
 * that appear under both have a capitalised member naming the same icon (a field, so that its JVM
 * name doesn't clash with the lowercase member's getter).
 */
object TalnoToIcons {
    /**
     * Each getter returns the Material icon named on its right; changing one here changes it for
     * every caller of that member.
     */
    val add: ImageVector get() = Icons.Filled.Add
    /**
     * arrowBack and queue come from the AutoMirrored set, so they flip in right-to-left layouts.
     */
    val arrowBack: ImageVector get() = Icons.AutoMirrored.Filled.ArrowBack
    val check: ImageVector get() = Icons.Filled.Check
    val chevronRight: ImageVector get() = Icons.Filled.ChevronRight
    val close: ImageVector get() = Icons.Filled.Close
    val cloud: ImageVector get() = Icons.Filled.Cloud
    /**
     * Some names differ from the Material name: drive is DirectionsCar, more is MoreVert and video
     * is Movie.
     */
    val drive: ImageVector get() = Icons.Filled.DirectionsCar
    /**
     * favorite and favoriteOutline give the filled and the outlined heart for the two favourite
     * states.
     */
    val favorite: ImageVector get() = Icons.Filled.Favorite
    val favoriteOutline: ImageVector get() = Icons.Filled.FavoriteBorder
    val folder: ImageVector get() = Icons.Filled.Folder
    /**
     * forward and rewind are the Forward10 and Replay10 glyphs, which carry a 10 in the icon
     * itself.
     */
    val forward: ImageVector get() = Icons.Filled.Forward10
    val lyrics: ImageVector get() = Icons.Filled.Lyrics
    val more: ImageVector get() = Icons.Filled.MoreVert
    val musicNote: ImageVector get() = Icons.Filled.MusicNote
    val pause: ImageVector get() = Icons.Filled.Pause
    val play: ImageVector get() = Icons.Filled.PlayArrow
    val queue: ImageVector get() = Icons.AutoMirrored.Filled.QueueMusic
    val rewind: ImageVector get() = Icons.Filled.Replay10
    val search: ImageVector get() = Icons.Filled.Search
    val settings: ImageVector get() = Icons.Filled.Settings
    val shuffle: ImageVector get() = Icons.Filled.Shuffle
    val star: ImageVector get() = Icons.Filled.Star
    val video: ImageVector get() = Icons.Filled.Movie

    /**
     * Each of these fields reads its lower-case getter once at initialisation, so editing a getter
     * changes the matching field too.
     */
    @JvmField val ArrowBack: ImageVector = arrowBack
    @JvmField val Check: ImageVector = check
    @JvmField val Close: ImageVector = close
    @JvmField val Cloud: ImageVector = cloud
    @JvmField val Drive: ImageVector = drive
    /**
     * Home, Library, Radio, SkipNext and SkipPrevious exist only in capitalised form, with no
     * lower-case getter.
     */
    @JvmField val Home: ImageVector = Icons.Filled.Home
    @JvmField val Library: ImageVector = Icons.Filled.LibraryMusic
    @JvmField val MusicNote: ImageVector = musicNote
    @JvmField val Pause: ImageVector = pause
    @JvmField val Play: ImageVector = play
    @JvmField val Radio: ImageVector = Icons.Filled.Radio
    @JvmField val Search: ImageVector = search
    @JvmField val SkipNext: ImageVector = Icons.Filled.SkipNext
    @JvmField val SkipPrevious: ImageVector = Icons.Filled.SkipPrevious
    @JvmField val Video: ImageVector = video
}
