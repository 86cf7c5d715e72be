/*
 * A folder's id and name with entries; sortedForBrowsing reorders them.
 */
package app.talnoto.core.data.cloud

data class CloudFolder(
    val id: String,
    val name: String,
    val entries: List<CloudEntry>,
)
