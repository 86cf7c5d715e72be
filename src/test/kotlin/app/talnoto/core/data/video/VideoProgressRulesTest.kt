/*
 * Checks the pure rules that decide what to save when video playback stops. `checkpoint` decides
 * whether a mid-play position is worth keeping. `decide` decides whether a finished session marks
 * the video watched: playback reached the end, or it stopped near the end after enough real
 * viewing. `effectiveResume` drops a saved position when the video's current duration no longer
 * matches the one it was saved with.
 */
package app.talnoto.core.data.video

import app.talnoto.core.data.video.VideoProgressRules.Decision
import app.talnoto.core.data.video.VideoProgressRules.Session
import app.talnoto.core.model.VideoUserData
import app.talnoto.core.model.effectiveResume
import org.junit.Assert.assertEquals
import org.junit.Test

class VideoProgressRulesTest {
    private val tenMinutes = 600_000L

    @Test
    fun checkpointKeepsAPositionOnlyPastTenSecondsOfAVideoOverAMinute() {
        // Thirty seconds into a ten-minute video is kept as the resume point.
        assertEquals(Decision(30_000, markWatched = false, completed = false), VideoProgressRules.checkpoint(30_000, tenMinutes))
        // Nine seconds in is under the ten-second floor, so the resume point is cleared to 0.
        assertEquals(0L, VideoProgressRules.checkpoint(9_000, tenMinutes).resumePositionMs)
        // A 59-second video is under one minute, so it never keeps a resume point.
        assertEquals(0L, VideoProgressRules.checkpoint(30_000, 59_000).resumePositionMs)
    }

    @Test
    fun reachingTheEndMarksWatchedEvenWithUnknownDuration() {
        // An ended session marks the video watched even though its duration is reported as 0.
        assertEquals(Decision(0, markWatched = true, completed = true), VideoProgressRules.decide(Session(0, 0, 0, ended = true)))
    }

    @Test
    fun closingNearTheEndAfterWatchingMarksWatched() {
        // At 550 of 600 seconds with 30 seconds actually watched, the session counts as watched
        // and the resume point is cleared.
        val decision = VideoProgressRules.decide(Session(550_000, tenMinutes, watchedMs = 30_000, ended = false))
        assertEquals(Decision(0, markWatched = true, completed = true), decision)
    }

    @Test
    fun seekingToTheEndWithoutWatchingKeepsTheResumePoint() {
        // With one second less watched (29 s), the same position is kept as a resume point
        // instead.
        val decision = VideoProgressRules.decide(Session(550_000, tenMinutes, watchedMs = 29_000, ended = false))
        assertEquals(Decision(550_000, markWatched = false, completed = false), decision)
    }

    @Test
    fun aShortVideoNeedsATenthOfItsLengthWatched() {
        // A 120-second video needs a tenth of its length, 12,000 ms, watched.
        assertEquals(12_000L, VideoProgressRules.requiredWatchMs(120_000))
        assertEquals(true, VideoProgressRules.decide(Session(110_000, 120_000, 12_000, ended = false)).markWatched)
    }

    @Test
    fun aResumePointSavedForAnotherDurationIsDropped() {
        val saved = VideoUserData(resumePositionMs = 60_000, resumeDurationMs = 3_600_000)
        // A duration 2,000 ms off from the saved one still returns the position. At 3,000 ms off,
        // 0 is returned.
        assertEquals(60_000L, saved.effectiveResume(3_602_000))
        assertEquals(0L, saved.effectiveResume(3_603_000))
    }
}
