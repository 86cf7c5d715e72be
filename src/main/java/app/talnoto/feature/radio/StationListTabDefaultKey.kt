/*
 * Station list key function that returns null whatever item it receives.
 */
package app.talnoto.feature.radio

object StationListTabDefaultKey : (Any?) -> Any? {
    override fun invoke(p1: Any?) = null
}
