/*
 * Persists two appearance choices, theme mode and color preset, as enum constant names in one
 * Preferences DataStore. Each exposes a flow that decodes the stored name back to its enum on
 * every store change. Setters write the constant's name under the same key, so the flows re-emit.
 */
package app.talnoto.core.appearance

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import app.talnoto.core.data.TalnoToAppearanceRepository
import app.talnoto.core.model.TalnoToColorPreset
import app.talnoto.core.model.TalnoToThemeMode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Preferences DataStore for user appearance settings.
private val Context.appearanceDataStore by preferencesDataStore(name = "talnoto_appearance")

/**
 * Changing either key string orphans existing saved values, so readers fall back to defaults.
 */
private val KEY_THEME_MODE = stringPreferencesKey("theme_mode")
private val KEY_COLOR_PRESET = stringPreferencesKey("color_preset")

class DataStoreAppearanceRepository(
    private val store: DataStore<Preferences>,
) : TalnoToAppearanceRepository {
    /**
     * A missing key or a stored name that no longer matches a constant falls back to TalnoTo
     * instead of failing the flow.
     */
    override val themeMode: Flow<TalnoToThemeMode> = store.data.map { preferences ->
        preferences[KEY_THEME_MODE]?.let { raw ->
            runCatching { TalnoToThemeMode.valueOf(raw) }.getOrNull()
        } ?: TalnoToThemeMode.TalnoTo
    }

    // Uses the same decoding as themeMode, but the fallback here is Oled.
    override val colorPreset: Flow<TalnoToColorPreset> = store.data.map { preferences ->
        preferences[KEY_COLOR_PRESET]?.let { raw ->
            runCatching { TalnoToColorPreset.valueOf(raw) }.getOrNull()
        } ?: TalnoToColorPreset.Oled
    }

    override suspend fun setThemeMode(mode: TalnoToThemeMode) {
        // Stores the name rather than the ordinal, so reordering constants keeps saved values
        // readable; renaming one resets it to default.
        store.edit { it[KEY_THEME_MODE] = mode.name }
    }

    override suspend fun setColorPreset(preset: TalnoToColorPreset) {
        store.edit { it[KEY_COLOR_PRESET] = preset.name }
    }

    companion object {
        operator fun invoke(context: Context): DataStoreAppearanceRepository {
            // The preferencesDataStore delegate holds one store per file name, so every instance
            // built here shares that store.
            val appContext = context.applicationContext
            return DataStoreAppearanceRepository(appContext.appearanceDataStore)
        }
    }
}
