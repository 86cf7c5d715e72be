/*
 * Finds which AiPlaylistOutcome subtype the target is, testing the cases in order from the given
 * ordinal.
 */
package app.talnoto.feature.search

import app.talnoto.core.data.ai.AiPlaylistOutcome
import java.util.Objects

object SearchScreenTypeSwitch18 {
    // Returns -1 for null, -2 when no case from the given ordinal on matches.
    @JvmStatic
    fun switchDispatch(target: Any?, ordinal: Int): Int {
  // Throws unless ordinal is in 0..4; an ordinal of 4 skips every test and yields -2.
  Objects.checkIndex(ordinal, 5)
  if (target === null) return -1
  var index = ordinal
  // Each test runs only once index has reached it. For example, ordinal 1 with NoMatches steps
  // 1→2→3 and returns 3.
  if (index == 0 && target !is AiPlaylistOutcome.NetworkError) index += 1
  if (index == 1 && target !is AiPlaylistOutcome.RateLimited) index += 1
  if (index == 2 && target !is AiPlaylistOutcome.BadResponse) index += 1
  if (index == 3 && target !is AiPlaylistOutcome.NoMatches) index += 1
  return if (index > 3) -2 else index
}

}
