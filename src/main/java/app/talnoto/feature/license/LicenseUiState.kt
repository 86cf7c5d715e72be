package app.talnoto.feature.license

import app.talnoto.core.data.license.ActivationResult
import app.talnoto.core.data.license.LicenseState

/** Everything the license screen renders — resolved from [LicenseRepository] + in-progress activation. */
data class LicenseUiState(
    val state: LicenseState,
    val priceLabel: String,
    val maxDevices: Int,
    val activating: Boolean = false,
    val result: ActivationResult? = null,
)
