package app.talnoto.core.data.video

/**
 * Загружает изображение вида [ImageKind] по удалённому пути.
 */
interface ArtworkFetcher {
    /**
     * @return строка-источник загруженного изображения для [kind] или `null`.
     */
    suspend fun fetch(kind: ImageKind, remotePath: String): String?
}
