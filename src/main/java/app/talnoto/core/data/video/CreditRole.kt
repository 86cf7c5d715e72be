/*
 * Enumerates the three roles that a MediaCredit row can carry.
 */
package app.talnoto.core.data.video

enum class CreditRole { Director, Cast, Creator }
