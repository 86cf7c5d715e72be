package app.talnoto.core.data.video

/** Вид изображения. */
enum class ImageKind { Poster, Backdrop, SeasonPoster, EpisodeStill, AlbumCover }
