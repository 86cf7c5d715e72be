package app.talnoto.core.appearance

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.talnoto.core.data.LibraryPreferences
import app.talnoto.core.model.AlbumSort
import app.talnoto.core.model.SongSort
import app.talnoto.core.model.TrackNumberingMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Preferences DataStore for library browsing preferences.
private val Context.libraryDataStore by preferencesDataStore(name = "talnoto_library")

/**
 * These names are persisted in the talnoto_library store, so changing one drops each user's saved
 * choice.
 */
private val KEY_ALBUM_SORT = stringPreferencesKey("album_sort")
private val KEY_SONG_SORT = stringPreferencesKey("song_sort")
private val KEY_TRACK_NUMBERING = stringPreferencesKey("track_numbering")

/**
 * Jetpack-DataStore-backed [LibraryPreferences].
 *
 * One persistence location for every global library preference, accessed via the typed
 * read fields ([albumSort], [songSort], [trackNumbering]) and write helpers. Values are
 * stored as enum names in a `Preferences` DataStore.
 *
 * Every `Flow` defaults a missing/unrecognized value to its declared default
 * (`AlbumSort.Title` / `SongSort.Title` / `TrackNumberingMode.Auto`) by reading the raw
 * string and decoding with `valueOf` defensively (any unrecognized string falls back to
 * the default instead of crashing collection).
 */
class DataStoreLibraryPreferences internal constructor(
    private val store: DataStore<Preferences>,
) : LibraryPreferences {

    /**
     * valueOf throws on an unknown name; runCatching turns that into Title, so a stale value never
     * fails collection. The elvis covers a key never written.
     */
    override val albumSort: Flow<AlbumSort> = store.data.map { prefs ->
        prefs[KEY_ALBUM_SORT]?.let { runCatching { AlbumSort.valueOf(it) }.getOrDefault(AlbumSort.Title) }
            ?: AlbumSort.Title
    }

    override val songSort: Flow<SongSort> = store.data.map { prefs ->
        prefs[KEY_SONG_SORT]?.let { runCatching { SongSort.valueOf(it) }.getOrDefault(SongSort.Title) }
            ?: SongSort.Title
    }

    override val trackNumbering: Flow<TrackNumberingMode> = store.data.map { prefs ->
        prefs[KEY_TRACK_NUMBERING]
            ?.let { runCatching { TrackNumberingMode.valueOf(it) }.getOrDefault(TrackNumberingMode.Auto) }
            ?: TrackNumberingMode.Auto
    }

    override suspend fun setTrackNumbering(mode: TrackNumberingMode) {
        // The enum name is what gets persisted, so renaming a constant makes previously stored
        // values decode to the default.
        store.edit { it[KEY_TRACK_NUMBERING] = mode.name }
    }

    override suspend fun setAlbumSort(sort: AlbumSort) {
        store.edit { it[KEY_ALBUM_SORT] = sort.name }
    }

    override suspend fun setSongSort(sort: SongSort) {
        store.edit { it[KEY_SONG_SORT] = sort.name }
    }

    /**
     * Lets callers write DataStoreLibraryPreferences(context) while the constructor stays
     * internal; applicationContext keeps an Activity from being held.
     */
    companion object {
        /** Builds an instance on the application-scoped library DataStore. */
        operator fun invoke(context: Context): DataStoreLibraryPreferences =
            DataStoreLibraryPreferences(context.applicationContext.libraryDataStore)
    }
}
