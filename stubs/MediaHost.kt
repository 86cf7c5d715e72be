// Media host stand-in under Robolectric: what Android and the device do for the app's playback.
// bindSessionService binds a Media3 session service declared in the manifest the way the system
// does (Robolectric's own bindService hands the client a null binder); addPassThroughVideoDecoder
// stands in for the device's H.264 decoder with one that copies its input to its output;
// ClockedAudioTrack (a shadow for @Config(shadows = ...)) plays PCM out by the clock, as a device's
// audio output does.
package app.talnoto.stubs

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.AudioTrack
import android.media.MediaFormat
import android.os.SystemClock
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.session.MediaSessionService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/** Creates the service and registers its binder for every bind to [cls]; destroy it when done. */
fun <S : MediaSessionService> bindSessionService(app: Application, cls: Class<S>): ServiceController<S> {
    val component = ComponentName(app, cls)
    val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component)
    val service = Robolectric.buildService(cls, intent).create()
    shadowOf(app).setComponentNameAndServiceForBindService(component, service.get().onBind(intent))
    return service
}

/** Lists a video/avc decoder up to 1920x1088 whose output frames are its input bytes. */
fun addPassThroughVideoDecoder() {
    val name = "stub.decoder.avc"
    val format = MediaFormat().apply {
        setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC)
        setString("size-range", "2x2-1920x1088")
        setString("frame-rate-range", "1-60")
        setString("bitrate-range", "1-100000000")
        setString("block-size", "16x16")
        setString("block-count-range", "1-8160")
        setString("blocks-per-second-range", "1-489600")
    }
    val profiles = listOf(
        CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileConstrainedBaseline,
        CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh,
    ).map { p -> CodecProfileLevel().apply { profile = p; level = CodecProfileLevel.AVCLevel51 } }
    val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
        .setMediaFormat(format).setIsEncoder(false).setProfileLevels(profiles.toTypedArray())
        .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()
    ShadowMediaCodecList.addCodec(
        MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false).setCapabilities(capabilities).build(),
    )
    ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(1 shl 20, 1 shl 20) { input, output -> output.put(input) })
    // Media3 keeps the decoders it has looked up in a static cache.
    MediaCodecUtil.clearDecoderInfoCache()
}

/**
 * Robolectric's AudioTrack counts every written frame as played at once, so a track would end as
 * soon as it is written; this one plays the written frames at the track's sample rate while it is
 * playing.
 */
@Implements(AudioTrack::class)
class ClockedAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var playedFrames = 0L
    private var playingSinceMs = -1L

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.uptimeMillis()
        val playing = track.playState == AudioTrack.PLAYSTATE_PLAYING
        if (playing && playingSinceMs >= 0) playedFrames += (now - playingSinceMs) * track.sampleRate / 1000
        playingSinceMs = if (playing) now else -1
        // The written frames: all of them once played out, none after a flush.
        playedFrames = minOf(playedFrames, super.getPlaybackHeadPosition().toLong())
        return playedFrames.toInt()
    }
}
