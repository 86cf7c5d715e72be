/*
 * Holds the theme mode and the color preset in two independent MutableStateFlows, each exposed
 * read-only. Changing one never touches the other. Because a StateFlow drops equal values, setting
 * the mode or preset it already holds emits nothing new to collectors.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.data.TalnoToAppearanceRepository
import app.talnoto.core.model.TalnoToColorPreset
import app.talnoto.core.model.TalnoToThemeMode

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A non-persisting [TalnoToAppearanceRepository]: the theme mode and color
 * preset are kept in memory and every write is stored as is.
 */
class FakeTalnoToAppearanceRepository(
    initialThemeMode: TalnoToThemeMode = TalnoToThemeMode.TalnoTo,
    initialColorPreset: TalnoToColorPreset = TalnoToColorPreset.Oled,
) : TalnoToAppearanceRepository {
    private val _themeMode = MutableStateFlow(initialThemeMode)
    override val themeMode: StateFlow<TalnoToThemeMode> = _themeMode

    private val _colorPreset = MutableStateFlow(initialColorPreset)
    override val colorPreset: StateFlow<TalnoToColorPreset> = _colorPreset

    /**
     * Declared suspend, but it finishes without suspending, because assigning a StateFlow value
     * never suspends.
     */
    override suspend fun setThemeMode(mode: TalnoToThemeMode) {
        _themeMode.value = mode
    }

    override suspend fun setColorPreset(preset: TalnoToColorPreset) {
        _colorPreset.value = preset
    }
}
