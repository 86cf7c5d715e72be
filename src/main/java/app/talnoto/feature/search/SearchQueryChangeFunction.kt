/*
 * Forwards each new query string to the view model's onQueryChange.
 */
package app.talnoto.feature.search

private class SearchQueryChangeFunction(
    private val receiver: SearchViewModel,
) : Function1<String, Unit> {
  override fun invoke(p1: String) {
    receiver.onQueryChange(p1)
  }
}
