/*
 * Holds favorite radio stations in memory as a state flow, filled once from the store when
 * constructed and saved back whole after each change. setFavorite joins the initial load first, so
 * an early edit is neither overwritten by the load nor saved without the stored favorites.
 */
package app.talnoto.core.data.radio

import app.talnoto.core.data.RadioRepository
import app.talnoto.core.model.RadioStation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Repository radio a favoriti persistenti: le stazioni vengono salvate
 * solo come *Preferiti* tramite la [RadioStationStore].
 */
class DefaultRadioRepository(
    private val store: RadioStationStore,
    scope: CoroutineScope,
) : RadioRepository {

    /** Solo le stazioni marcate preferite (con `favorite == true`). */
    private val _stations = MutableStateFlow<List<RadioStation>>(emptyList())
    override val stations: Flow<List<RadioStation>> = _stations.asStateFlow()

    private val loadJob: Job

    init {
        loadJob = scope.launch { _stations.value = store.loadFavorites() }
    }

    override suspend fun setFavorite(station: RadioStation, favorite: Boolean) {
        loadJob.join()
        // Drops any entry with the same id, so re-adding replaces it; adding re-sorts
        // case-insensitively by name.
        _stations.update { current ->
            current.filterNot { it.id == station.id }
                .let { if (favorite) (it + station.copy(favorite = true)).sortedBy { s -> s.name.lowercase() } else it }
        }
        store.saveFavorites(_stations.value)
    }
}
