/*
 * Merges the repository's license state with a local activation flag and result into one UI state,
 * rebuilding it when either changes. Activation publishes a busy state before the call and the
 * result after it.
 */
package app.talnoto.feature.license

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.talnoto.core.data.license.ActivationResult
import app.talnoto.core.data.license.LicenseRepository
import app.talnoto.core.data.license.LicenseState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the license screen. Mirrors the repository's [LicenseState] and runs activation;
 * sales config ([buyUrl], [LicenseUiState.priceLabel], [LicenseUiState.maxDevices]) is read straight
 * from the repository.
 */
class LicenseViewModel(private val license: LicenseRepository) : ViewModel() {
    /**
     * Pair of whether an activation is running and the last activation result, null until an
     * attempt finishes.
     */
    private val _local = MutableStateFlow(false to null as ActivationResult?)
    /**
     * Seeded from the repository's current value so the screen has a state before collection
     * starts.
     */
    private val _ui = MutableStateFlow(build(license.state.value, _local.value))
    val uiState: StateFlow<LicenseUiState> = _ui.asStateFlow()

    init {
        viewModelScope.launch {
            // Repository updates keep the current activating flag and result.
            license.state.collect { s -> _ui.update { build(s, _local.value) } }
        }
    }

    fun activate(key: String) {
        // Ignores repeat calls while an attempt is running.
        if (_ui.value.activating) return
        // Clears the previous result while the new attempt runs.
        _local.value = true to null
        _ui.update { build(license.state.value, _local.value) }
        viewModelScope.launch {
            _local.value = false to license.activate(key)
            // Reads the repository state again after the call returns.
            _ui.update { build(license.state.value, _local.value) }
        }
    }

    val buyUrl: String get() = license.buyUrl

    private fun build(s: LicenseState, local: Pair<Boolean, ActivationResult?>) = LicenseUiState(
        state = s,
        priceLabel = license.priceLabel,
        maxDevices = license.maxDevices,
        activating = local.first,
        result = local.second,
    )
}
