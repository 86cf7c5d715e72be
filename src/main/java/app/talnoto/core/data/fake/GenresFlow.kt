package app.talnoto.core.data.fake

import app.talnoto.core.model.Genre
import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Подписка на поток треков и отдача уже сгруппированных жанров.
 */
class GenresFlow(private val source: Flow<List<Track>>) : Flow<List<Genre>> {

    /**
     * Every source list, even an empty one, produces exactly one genre list downstream.
     */
    override suspend fun collect(collector: FlowCollector<List<Genre>>) {
        source.collect(GenresFlowCollector(collector))
    }
}
