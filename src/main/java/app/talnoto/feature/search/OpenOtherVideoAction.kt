/*
 * A zero-argument action; each run passes the id of video item v to onOpenVideo.
 */
package app.talnoto.feature.search

import app.talnoto.core.model.VideoItem

internal class OpenOtherVideoAction(
    private val onOpenVideo: Function1<String, Unit>,
    private val v: VideoItem,
) : Function0<Unit> {
  override fun invoke() {
    onOpenVideo(v.id)
  }
}
