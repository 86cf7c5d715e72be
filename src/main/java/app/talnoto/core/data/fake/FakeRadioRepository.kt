package app.talnoto.core.data.fake

import app.talnoto.core.data.RadioRepository
import app.talnoto.core.model.RadioStation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Implementazione fittizia della radio: stazioni da MockCatalog,
 * toggle dei preferiti in memoria.
 */
class FakeRadioRepository(
    initial: List<RadioStation> = MockCatalog.stations,
) : RadioRepository {

    private val state = MutableStateFlow(initial)

    override val stations: Flow<List<RadioStation>> = state

    /**
     * An id not in the list is appended only when marked favorite; unfavoriting it leaves the list
     * unchanged.
     */
    override suspend fun setFavorite(station: RadioStation, favorite: Boolean) {
        // Aggiorna per id: nessuna insert in testa, niente reorder.
        state.update { current ->
            if (current.isEmpty() || current.none { it.id == station.id }) {
                // Stazione "ospite" (non presente nel catalogo): aggiungila se preferita.
                if (favorite) current + station.copy(favorite = true) else current
            } else {
                // map keeps the order and updates every entry with a matching id.
                current.map {
                    if (it.id == station.id) it.copy(favorite = favorite) else it
                }
            }
        }
    }
}
