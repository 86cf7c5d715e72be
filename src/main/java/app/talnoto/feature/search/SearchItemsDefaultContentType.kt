/*
 * Content-type function that gives null for any item it receives.
 */
package app.talnoto.feature.search

internal object SearchItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(items: Any?): Nothing? = null // Use default ContentType
}
