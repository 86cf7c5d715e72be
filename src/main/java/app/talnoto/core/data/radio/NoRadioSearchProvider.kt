/*
 * Search provider that does no work: every search returns an empty list, registering a click does
 * nothing and looking up a UUID always returns null, whatever the arguments or limit.
 */
package app.talnoto.core.data.radio

/** Provider "spento": nessuna richiesta di rete, sempre vuoto. */
object NoRadioSearchProvider : RadioSearchProvider {
    override val id: String = "none"
    override suspend fun searchByName(name: String, limit: Int) = emptyList<RadioStationCandidate>()
    override suspend fun searchByCountry(country: String, limit: Int) = emptyList<RadioStationCandidate>()
    override suspend fun searchByTag(tag: String, limit: Int) = emptyList<RadioStationCandidate>()
    override suspend fun searchByLanguage(language: String, limit: Int) = emptyList<RadioStationCandidate>()
    override suspend fun registerClick(uuid: String) = Unit
    override suspend fun stationByUuid(uuid: String): RadioStationCandidate? = null
}
