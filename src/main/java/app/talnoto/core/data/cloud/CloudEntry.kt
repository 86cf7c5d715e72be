/*
 * One listed item; size and content type may be absent.
 */
package app.talnoto.core.data.cloud

data class CloudEntry(
    val id: String,
    val name: String,
    val isFolder: Boolean,
    val sizeBytes: Long? = null,
    val contentType: String? = null,
)
