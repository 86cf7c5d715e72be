package app.talnoto.core.appearance

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/** Preferences file holding the playback settings. */
private val Context.playbackDataStore: DataStore<Preferences> by preferencesDataStore(name = "talnoto_playback")

/**
 * Stored key name; renaming this string orphans values already saved under it.
 */
private val KEY_FADE_SECONDS = intPreferencesKey("fade_seconds")

/**
 * Same rule as the fade key.
 */
private val KEY_MIXER_MODE = booleanPreferencesKey("mixer_mode")
