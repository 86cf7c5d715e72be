package app.talnoto.core.data.fake

import app.talnoto.core.data.radio.RadioSearchProvider
import app.talnoto.core.data.radio.RadioStationCandidate

/**
 * In-memory [RadioSearchProvider] for JVM tests. Each filter routes to a
 * dedicated map so tests can simulate the directory's filter semantics
 * without HTTP. Registered clicks are recorded for assertions, and
 * [offline] makes the searches return nothing and report a failed request.
 */
class FakeRadioSearchProvider(
    private val byName: Map<String, List<RadioStationCandidate>> = emptyMap(),
    private val byCountry: Map<String, List<RadioStationCandidate>> = emptyMap(),
    private val byTag: Map<String, List<RadioStationCandidate>> = emptyMap(),
    private val byLanguage: Map<String, List<RadioStationCandidate>> = emptyMap(),
) : RadioSearchProvider {
    override val id: String = "fake"

    var offline: Boolean = false

    /**
     * Reflects only the offline flag, not whether the last search actually found anything.
     */
    override val lastRequestFailed: Boolean get() = offline

    val registeredClicks: MutableList<String> = mutableListOf()

    /**
     * A name with no entry gives an empty list. take throws if limit is negative.
     */
    override suspend fun searchByName(name: String, limit: Int): List<RadioStationCandidate> =
        if (offline) emptyList() else byName[name].orEmpty().take(limit)

    override suspend fun searchByCountry(country: String, limit: Int): List<RadioStationCandidate> =
        if (offline) emptyList() else byCountry[country].orEmpty().take(limit)

    override suspend fun searchByTag(tag: String, limit: Int): List<RadioStationCandidate> =
        if (offline) emptyList() else byTag[tag].orEmpty().take(limit)

    override suspend fun searchByLanguage(language: String, limit: Int): List<RadioStationCandidate> =
        if (offline) emptyList() else byLanguage[language].orEmpty().take(limit)

    /**
     * Ignores offline and scans the name, country, tag, then language maps, so the first station
     * with that uuid wins, even one listed under several keys.
     */
    override suspend fun stationByUuid(uuid: String): RadioStationCandidate? =
        (byName.values + byCountry.values + byTag.values + byLanguage.values)
            .flatten()
            .firstOrNull { it.uuid == uuid }

    /**
     * Records clicks even while offline, keeping duplicates in call order.
     */
    override suspend fun registerClick(uuid: String) {
        registeredClicks += uuid
    }
}
