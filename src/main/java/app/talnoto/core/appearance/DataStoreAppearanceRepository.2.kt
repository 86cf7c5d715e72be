package app.talnoto.core.appearance

import android.content.Context

import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.preferencesDataStore

// Preferences DataStore for user appearance settings.
private val Context.appearanceDataStore by preferencesDataStore(name = "talnoto_appearance")

/**
 * Stored key names persist on disk, so renaming one loses values users already saved.
 */
private val KEY_THEME_MODE = PreferencesKeys.stringKey("theme_mode")
private val KEY_COLOR_PRESET = PreferencesKeys.stringKey("color_preset")
