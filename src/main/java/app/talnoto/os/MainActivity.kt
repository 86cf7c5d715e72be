package app.talnoto.os

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.edit
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.talnoto.core.designsystem.LocalArtworkProvider
import app.talnoto.core.designsystem.TalnoToTheme
import app.talnoto.core.model.TalnoToColorPreset
import app.talnoto.core.model.TalnoToThemeMode
import kotlinx.coroutines.launch

/**
 * Single activity. Requests the runtime permissions and hosts the Compose tree.
 */
class MainActivity : ComponentActivity() {

    private val graph: AppGraph
        get() = (application as TalnoToApplication).graph

    private var hasAudioPermission by mutableStateOf(false)
        private set

    private var hasVideoPermission by mutableStateOf(false)
    private var hasImagesPermission by mutableStateOf(false)

    // Set just before an explicit READ_MEDIA_IMAGES request: a denial arriving
    // within QUICK_DENIAL_MS means the system answered without showing a dialog.
    private var imagesRequestedAt = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge: draws behind the system bars, keeping the bar icons light.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        // Stop the system adding a contrast scrim over the gesture-nav area.
        window.isNavigationBarContrastEnforced = false
        // Read before setContent so the first composition already reflects the granted state.
        hasAudioPermission = checkAudioPermission()
        hasVideoPermission = checkVideoPermission()
        hasImagesPermission = checkImagesPermission()

        // On a first run this is skipped; the audio result callback starts the scan instead.
        if (hasAudioPermission) graph.startAutoScan()

        setContent {
            // Artwork (images) permission. A denial that comes back faster than
            // QUICK_DENIAL_MS never showed a dialog.
            val imagesPermission = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { granted ->
                hasImagesPermission = granted
                // A rescan only helps with audio access, since without it there is nothing to
                // attach artwork to. A denial from askImagesOnce is timed against the last
                // explicit request (0 if none), so it normally falls outside QUICK_DENIAL_MS and
                // never opens the app page.
                if (granted && hasAudioPermission) {
                    graph.scheduleScan(0L)
                } else if (!granted &&
                    SystemClock.elapsedRealtime() - imagesRequestedAt < QUICK_DENIAL_MS
                ) {
                    // Denied without a dialog: send the user to the app's settings page.
                    openAppDetails()
                }
            }
            // Asked at most once per install (flag kept in PREFS), and only while
            // the permission is not granted.
            val askImagesOnce: () -> Unit = {
                if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) !=
                    PackageManager.PERMISSION_GRANTED &&
                    !getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_ASKED_IMAGES, false)
                ) {
                    // The flag is written before the prompt is launched, so a prompt that is
                    // dismissed, or never answered because the activity goes away, still counts as
                    // the one ask and is not repeated.
                    getSharedPreferences(PREFS, MODE_PRIVATE).edit {
                        putBoolean(KEY_ASKED_IMAGES, true)
                    }
                    imagesPermission.launch(Manifest.permission.READ_MEDIA_IMAGES)
                }
            }

            // Notification permission, requested right after audio is granted;
            // whatever the answer, the one-time images ask follows.
            val notificationPermission = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { askImagesOnce() }

            // Already have audio (not the first run), so the AUDIO prompt — which
            // won't re-show — won't carry the images ask; make it its own step.
            LaunchedEffect(Unit) { if (hasAudioPermission) askImagesOnce() }

            val audioPermission = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { granted ->
                hasAudioPermission = granted
                if (granted) {
                    graph.startAutoScan()
                    // Launched from inside the audio result, so the notification prompt follows
                    // the audio dialog instead of competing with it. The images ask then chains
                    // off this result.
                    notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }

            val videoPermission = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { granted ->
                hasVideoPermission = granted
                if (granted) graph.scheduleScan(0L)
            }

            // The initial values are shown until the stored appearance emits, so the first frame
            // may use these defaults.
            val themeMode by graph.appearance.themeMode
                .collectAsStateWithLifecycle(initialValue = TalnoToThemeMode.TalnoTo)
            val colorPreset by graph.appearance.colorPreset
                .collectAsStateWithLifecycle(initialValue = TalnoToColorPreset.Oled)

            CompositionLocalProvider(LocalArtworkProvider provides graph.artwork) {
                TalnoToTheme(themeMode = themeMode, colorPreset = colorPreset) {
                    TalnoToApp(
                        graph = graph,
                        hasAudioPermission = hasAudioPermission,
                        hasVideoPermission = hasVideoPermission,
                        onRequestAudioPermission = { audioPermission.launch(Manifest.permission.READ_MEDIA_AUDIO) },
                        onRequestVideoPermission = { videoPermission.launch(Manifest.permission.READ_MEDIA_VIDEO) },
                        onOpenAndroidSettings = { openAndroidSettings() },
                        onOpenWifiSettings = { openSetting(Settings.ACTION_WIFI_SETTINGS) },
                        onOpenBluetoothSettings = { openSetting(Settings.ACTION_BLUETOOTH_SETTINGS) },
                        onOpenMobileDataSettings = { openFirstAvailable(ACTIONS_MOBILE_NETWORK) },
                        onOpenHotspotSettings = { openFirstAvailable(ACTIONS_HOTSPOT) },
                        hasImagesPermission = hasImagesPermission,
                        onRequestImagesPermission = {
                            imagesRequestedAt = SystemClock.elapsedRealtime()
                            imagesPermission.launch(Manifest.permission.READ_MEDIA_IMAGES)
                        },
                        onOpenDeveloperSettings = { openDeveloperSettings() },
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refresh the license and recheck it in the background.
        graph.license.refresh()
        graph.scope.launch { graph.license.recheck() }
        val nowHasAudio = checkAudioPermission()
        // Acts only on a change, so an ordinary resume does not restart the auto scan each time.
        if (nowHasAudio != hasAudioPermission) {
            hasAudioPermission = nowHasAudio
            if (nowHasAudio) graph.startAutoScan()
        }
        // Artwork permission changed while away: rescan at once if audio is available.
        val nowHasImages = checkImagesPermission()
        // A revoked permission only updates the state; a rescan follows a grant alone.
        if (nowHasImages != hasImagesPermission) {
            hasImagesPermission = nowHasImages
            if (nowHasImages && hasAudioPermission) graph.scheduleScan(0L)
        }
        // Returning from the system settings page: if video was just turned on there,
        // pick it up right away instead of waiting for the next launch's resume.
        val nowHasVideo = checkVideoPermission()
        if (nowHasVideo != hasVideoPermission) {
            hasVideoPermission = nowHasVideo
            // Video is scanned only alongside audio, so without audio the grant is recorded but
            // nothing is scanned.
            if (nowHasVideo && hasAudioPermission) graph.scheduleScan(0L)
        }
    }

    private fun checkImagesPermission(): Boolean =
        checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED

    private fun checkVideoPermission(): Boolean =
        checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED

    private fun checkAudioPermission(): Boolean =
        checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) ==
            PackageManager.PERMISSION_GRANTED

    /** Opens the system Settings app. */
    private fun openAndroidSettings() {
        openSetting(Settings.ACTION_SETTINGS)
    }

    /** The app page — only ever opened on the quick-denial path above. */
    private fun openAppDetails() {
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null),
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }

    /**
     * Developer options when they are enabled, otherwise the device info page;
     * the main settings page if either is missing.
     */
    private fun openDeveloperSettings() {
        // A missing setting reads as 0 and is treated as disabled.
        val enabled =
            Settings.Global.getInt(contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0
        when {
            // The branches are tried in order, and the first branch opens the page as a side
            // effect of its condition. Enabled and opened: done. Enabled but not handled: main
            // settings. Not enabled: device info, falling back to main settings if that is not
            // handled.
            enabled && openSetting(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS) -> Unit
            enabled -> openAndroidSettings()
            !openSetting(Settings.ACTION_DEVICE_INFO_SETTINGS) -> openAndroidSettings()
        }
    }

    /** Starts an action, reporting failure instead of crashing. */
    private fun openSetting(action: String): Boolean =
        try {
            // Only ActivityNotFoundException is turned into false; any other failure still
            // propagates.
            startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }

    /**
     * Opens the first of [actions] this device handles, otherwise the main
     * settings page.
     */
    private fun openFirstAvailable(actions: List<String>) {
        // none() stops at the first action that opens, so only one page is started. For
        // ACTIONS_HOTSPOT on a device without the tether page, the wireless page opens. An empty
        // list goes straight to the main settings page.
        if (actions.none(::openSetting)) openAndroidSettings()
    }

    private companion object {
        // Prefs file holding the "already asked" flags.
        const val PREFS = "talnoto_permissions"
        const val KEY_ASKED_IMAGES = "asked_images"
        // A prompt that comes back before this never reached a dialog.
        const val QUICK_DENIAL_MS = 400L
        // Tried in order; the first page the device handles wins.
        val ACTIONS_MOBILE_NETWORK = listOf(
            Settings.ACTION_NETWORK_OPERATOR_SETTINGS,
            Settings.ACTION_DATA_ROAMING_SETTINGS,
            Settings.ACTION_WIRELESS_SETTINGS,
        )
        val ACTIONS_HOTSPOT = listOf(
            "android.settings.TETHER_SETTINGS",
            Settings.ACTION_WIRELESS_SETTINGS,
        )
    }
}
