/*
 * Declares how a StoredLicense record is loaded from storage and saved back to it.
 */
package app.talnoto.core.data.license

interface LicenseStore {
    fun load(): StoredLicense
    fun save(license: StoredLicense)
}
