/*
 * Sealed set of two messages: NoNavigator carries no data, while OpenFailed carries a label.
 */
package app.talnoto.feature.home

sealed interface DriveMessage {
    data object NoNavigator : DriveMessage

    data class OpenFailed(val label: String) : DriveMessage
}
