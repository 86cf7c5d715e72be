/*
 * Returns null for any argument; the argument is never read.
 */
package app.talnoto.feature.library

internal object PlaylistDefaultKey : (Any?) -> Void? {
    override fun invoke(index: Any?): Nothing? = null
}
