package app.talnoto.core.data.video

/** Ссылка на изображение вместе с его видом [kind]. */
data class ImageRef(
    val kind: ImageKind,
    val url: String,
    val width: Int?,
    val height: Int?,
    val language: String?,
)
