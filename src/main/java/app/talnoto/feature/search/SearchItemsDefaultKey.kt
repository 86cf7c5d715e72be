/*
 * Key function that gives null for any item it receives.
 */
package app.talnoto.feature.search

internal object SearchItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
