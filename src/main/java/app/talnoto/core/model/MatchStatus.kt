/*
 * Lists the five states a match can hold, as plain enum constants.
 */
package app.talnoto.core.model

enum class MatchStatus {
    Unmatched,
    AutoMatched,
    NeedsConfirmation,
    ManuallyMatched,
    NoMatch,
}
