/*
 * A content-type function that ignores its argument and always returns null.
 */
package app.talnoto.feature.search

object ItemsDefaultContentTypeNull1 : Function1<Any, Void?> {
  override fun invoke(p1: Any): Void? = null
}
