/*
 * Key function that returns null for every item given.
 */
package app.talnoto.feature.cloud

object BrowserNoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
