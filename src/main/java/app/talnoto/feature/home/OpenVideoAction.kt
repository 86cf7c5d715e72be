/*
 * Binds a video to onOpenVideo so that a no-argument call passes video.id to it.
 */
package app.talnoto.feature.home

import app.talnoto.core.model.VideoItem

internal class OpenVideoAction(
    private val onOpenVideo: (String) -> Unit,
    private val video: VideoItem,
) : () -> Unit {
    override fun invoke() {
        onOpenVideo(video.id)
    }
}
