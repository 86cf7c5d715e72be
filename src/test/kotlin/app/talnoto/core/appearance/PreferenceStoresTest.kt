/*
 * Checks that the DataStore-backed preference stores keep their values. Each test writes through
 * one instance and reads back through a fresh one, so a value held only in memory would fail. The
 * tests also check defaults before anything is written, and that a fade length of 7 is changed on
 * write.
 */
package app.talnoto.core.appearance

import android.app.Application
import app.talnoto.core.model.AlbumSort
import app.talnoto.core.model.SongSort
import app.talnoto.core.model.TalnoToColorPreset
import app.talnoto.core.model.TalnoToThemeMode
import app.talnoto.core.model.TrackNumberingMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PreferenceStoresTest {
    /**
     * A getter, so each use asks Robolectric for the current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun appearanceChoicesPersist() = runBlocking {
        val store = DataStoreAppearanceRepository(context)
        // TalnoTo is the theme mode before anything is set.
        assertEquals(TalnoToThemeMode.TalnoTo, store.themeMode.first())
        store.setThemeMode(TalnoToThemeMode.Classic2001)
        store.setColorPreset(TalnoToColorPreset.Crimson)
        // A second instance reads from storage, not from the first one's state.
        val again = DataStoreAppearanceRepository(context)
        assertEquals(TalnoToThemeMode.Classic2001, again.themeMode.first())
        assertEquals(TalnoToColorPreset.Crimson, again.colorPreset.first())
    }

    @Test
    fun libraryPreferencesPersist() = runBlocking {
        val store = DataStoreLibraryPreferences(context)
        store.setAlbumSort(AlbumSort.Year)
        store.setSongSort(SongSort.MostPlayed)
        store.setTrackNumbering(TrackNumberingMode.Renumber)
        val again = DataStoreLibraryPreferences(context)
        assertEquals(AlbumSort.Year, again.albumSort.first())
        assertEquals(SongSort.MostPlayed, again.songSort.first())
        assertEquals(TrackNumberingMode.Renumber, again.trackNumbering.first())
    }

    @Test
    fun playbackPreferencesPersistAndFadeIsSanitized() = runBlocking {
        val store = DataStorePlaybackPreferences(context)
        store.setMixerMode(true)
        store.setFadeSeconds(20)
        assertTrue(DataStorePlaybackPreferences(context).mixerMode.first())
        // 20 seconds is stored as given.
        assertEquals(20, DataStorePlaybackPreferences(context).fadeSeconds.first())
        store.setFadeSeconds(7)
        // 7 is not kept as given: reading it back gives 10.
        assertEquals(10, store.fadeSeconds.first())
    }

    @Test
    fun navigationChoicePersistsAndClears() {
        val store = DataStoreNavigationChoiceStore(context)
        assertNull(store.get())
        // Before anything is set, the mini player is on and no navigation choice is stored.
        assertTrue(store.getMiniPlayer())
        store.set("osmand")
        store.setMiniPlayer(false)
        val again = DataStoreNavigationChoiceStore(context)
        assertEquals("osmand", again.get())
        assertFalse(again.getMiniPlayer())
        // Setting null clears the choice, and the first instance sees the change too.
        again.set(null)
        assertNull(store.get())
    }
}
