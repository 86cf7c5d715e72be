package app.talnoto.core.appearance

import android.content.Context

import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.preferencesDataStore

// Preferences DataStore for library browsing preferences.
private val Context.libraryDataStore by preferencesDataStore(name = "talnoto_library")

/**
 * These names are persisted in the talnoto_library store, so changing one drops each user's saved
 * choice.
 */
private val KEY_ALBUM_SORT = PreferencesKeys.stringKey("album_sort")
private val KEY_SONG_SORT = PreferencesKeys.stringKey("song_sort")
private val KEY_TRACK_NUMBERING = PreferencesKeys.stringKey("track_numbering")
