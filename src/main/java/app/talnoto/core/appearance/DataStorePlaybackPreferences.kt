/*
 * Persists two playback settings, a mixer flag and a fade duration in seconds, in one Preferences
 * DataStore. Reads are flows mapped from the store's data, and writes are suspending edits, so
 * each collector gets a fresh value after every completed write.
 */
package app.talnoto.core.appearance

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import app.talnoto.core.data.PlaybackPreferences
import app.talnoto.core.model.FadeOut

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Preferences file holding the playback settings. */
private val Context.playbackDataStore: DataStore<Preferences> by preferencesDataStore(name = "talnoto_playback")

/**
 * Changing a key's name string leaves values already stored under the old name unread.
 */
private val KEY_FADE_SECONDS = intPreferencesKey("fade_seconds")

private val KEY_MIXER_MODE = booleanPreferencesKey("mixer_mode")

/**
 * [PlaybackPreferences] backed by the [playbackDataStore] Preferences DataStore.
 *
 * `fadeSeconds` is passed through [FadeOut.sanitizeSeconds] on both read and write; mixer mode
 * reads as off when unset.
 */
class DataStorePlaybackPreferences(
    private val store: DataStore<Preferences>,
) : PlaybackPreferences {

    override val mixerMode: Flow<Boolean> =
        store.data.map { prefs -> prefs[KEY_MIXER_MODE] ?: false }

    // When the key is unset, sanitizeSeconds receives null and decides the default.
    override val fadeSeconds: Flow<Int> =
        store.data.map { prefs -> FadeOut.sanitizeSeconds(prefs[KEY_FADE_SECONDS]) }

    override suspend fun setMixerMode(enabled: Boolean) {
        store.edit { prefs -> prefs[KEY_MIXER_MODE] = enabled }
    }

    override suspend fun setFadeSeconds(seconds: Int) {
        store.edit { prefs -> prefs[KEY_FADE_SECONDS] = FadeOut.sanitizeSeconds(seconds) }
    }

    companion object {
        /**
         * Lets callers write DataStorePlaybackPreferences(context); applicationContext ties the
         * delegate's single store to the application, not to a short-lived Activity.
         */
        operator fun invoke(context: Context): DataStorePlaybackPreferences =
            DataStorePlaybackPreferences(context.applicationContext.playbackDataStore)
    }
}
