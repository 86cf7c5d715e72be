/*
 * A zero-argument action that passes the series' key, not an id, to onOpenSeries.
 */
package app.talnoto.feature.search

import app.talnoto.core.model.Series

internal class OpenSeriesAction(
    private val onOpenSeries: Function1<String, Unit>,
    private val s: Series,
) : Function0<Unit> {
  override fun invoke() {
    onOpenSeries(s.key)
  }
}
