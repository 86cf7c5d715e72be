package app.talnoto.feature.cloud

/** One step in the folder breadcrumb. */
data class CloudCrumb(val id: String?, val name: String)
