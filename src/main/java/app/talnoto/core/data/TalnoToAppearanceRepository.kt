/*
 * Declares the shell's color preset and theme mode as observable flows, each with a suspending
 * setter that saves a new choice.
 */
package app.talnoto.core.data

import app.talnoto.core.model.TalnoToColorPreset
import app.talnoto.core.model.TalnoToThemeMode

import kotlinx.coroutines.flow.Flow

/** Persists the user's TalnoTo shell choices. */
interface TalnoToAppearanceRepository {

    val colorPreset: Flow<TalnoToColorPreset>

    val themeMode: Flow<TalnoToThemeMode>

    suspend fun setColorPreset(preset: TalnoToColorPreset)

    suspend fun setThemeMode(mode: TalnoToThemeMode)
}
