/*
 * Enumerates two connection modes, Link and Account.
 */
package app.talnoto.feature.cloud

enum class ConnectMode { Link, Account }
