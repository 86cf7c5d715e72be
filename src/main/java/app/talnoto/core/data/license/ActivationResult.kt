/*
 * Enumerates each outcome activate can report, so a caller can handle all six with one exhaustive
 * when.
 */
package app.talnoto.core.data.license

/** Полный список исходов активации ключа */
sealed interface ActivationResult {
    data object Activated : ActivationResult

    data object EmptyKey : ActivationResult

    data object UnknownKey : ActivationResult

    data object Revoked : ActivationResult

    data object DeviceLimit : ActivationResult

    data object NetworkError : ActivationResult
}
