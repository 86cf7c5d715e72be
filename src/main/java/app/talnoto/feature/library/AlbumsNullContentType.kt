/*
 * Content-type function that ignores its item and always returns null.
 */
package app.talnoto.feature.library

private object AlbumsNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
