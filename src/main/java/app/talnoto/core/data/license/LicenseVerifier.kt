/*
 * Declares a suspending check of a key against a product ID that yields a KeyCheck.
 */
package app.talnoto.core.data.license

interface LicenseVerifier {
    suspend fun verify(productId: String, key: String, increment: Boolean): KeyCheck
}
