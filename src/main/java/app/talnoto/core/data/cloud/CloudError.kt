/*
 * Named failure kinds for cloud connections, logins, links and sessions.
 */
package app.talnoto.core.data.cloud

enum class CloudError {
    Network,
    BadLogin,
    TwoFactorRequired,
    InvalidLink,
    LinkUnavailable,
    SessionExpired,
    Other,
}
