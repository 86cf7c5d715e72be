/*
 * Declares a station search backend queried by name, country, language or tag, or by uuid for one
 * station.
 */
package app.talnoto.core.data.radio

interface RadioSearchProvider {
    val id: String
    /**
     * Defaults to false unless an implementation overrides it.
     */
    val lastRequestFailed: Boolean get() = false
    suspend fun searchByName(name: String, limit: Int = 50): List<RadioStationCandidate>
    suspend fun searchByCountry(country: String, limit: Int = 50): List<RadioStationCandidate>
    suspend fun searchByLanguage(language: String, limit: Int = 50): List<RadioStationCandidate>
    suspend fun searchByTag(tag: String, limit: Int = 50): List<RadioStationCandidate>
    suspend fun stationByUuid(uuid: String): RadioStationCandidate?
    suspend fun registerClick(uuid: String)
}
