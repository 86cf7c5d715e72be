/*
 * Exercises the license repository with an in-memory store, a verifier and a clock read from
 * `now`. The verifier replays queued `KeyCheck` answers in order and records the `increment` flag
 * of each call. Each test must queue exactly the answers its calls use, because `removeFirst`
 * throws on an empty queue and an unexpected extra check would fail the test. Time moves by
 * changing `now` and then calling `refresh` or `recheck`. The tests cover a 14-day trial, a clock
 * set backwards, each activation outcome, and the weekly recheck.
 */
package app.talnoto.core.data.license

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * One day in milliseconds: 86,400,000.
 */
private const val DAY = 24 * 60 * 60 * 1000L

class LicenseRepositoryTest {
    /**
     * The trial begins at this time because the repository is built while `now` equals `start`,
     * and the first state already shows 14 days left.
     */
    private val start = 1_000 * DAY
    private var now = start
    private val store = object : LicenseStore {
        var saved = StoredLicense()
        override fun load() = saved
        override fun save(license: StoredLicense) { saved = license }
    }
    private val answers = ArrayDeque<KeyCheck>()
    private val increments = mutableListOf<Boolean>()
    private val verifier = object : LicenseVerifier {
        override suspend fun verify(productId: String, key: String, increment: Boolean): KeyCheck {
            increments += increment
            return answers.removeFirst()
        }
    }
    /**
     * The clock lambda reads `now` each time it is called, so the repository sees every later
     * change to the field.
     */
    private val license = LicenseRepository(store, verifier, LicenseConfig("product", "https://buy.invalid", "5 €"), { now })

    /**
     * Moves the clock and makes the repository work out its state again.
     */
    private fun at(ms: Long) { now = ms; license.refresh() }

    /**
     * The checks are queued in the order the activation will use them.
     */
    private fun activate(key: String, vararg checks: KeyCheck): ActivationResult {
        answers += checks
        return runBlocking { license.activate(key) }
    }

    @Test
    fun trialStartsAtFirstLaunchAndCountsPartDaysAsWholeDays() {
        assertEquals(LicenseState.Trial(14, start + 14 * DAY), license.state.value)
        // With 13 days and 1 ms gone, 0.99999… days remain, and any part day counts as a whole
        // one, so 1 day is left.
        at(start + 13 * DAY + 1)
        assertEquals(1, (license.state.value as LicenseState.Trial).daysLeft)
    }

    @Test
    fun trialExpiresAfterFourteenDays() {
        // At exactly 14 days the trial has no time left.
        at(start + 14 * DAY)
        assertEquals(LicenseState.Expired, license.state.value)
    }

    @Test
    fun settingTheClockBackGivesNoDaysBack() {
        at(start + 10 * DAY)
        // Going back to day 1 after day 10 still leaves 14 − 10 = 4 days, so elapsed time is
        // measured from the latest time seen.
        at(start + DAY)
        assertEquals(4, (license.state.value as LicenseState.Trial).daysLeft)
    }

    @Test
    fun blankKeyIsRefusedWithoutAskingTheServer() {
        assertEquals(ActivationResult.EmptyKey, activate("   "))
        assertEquals(emptyList<Boolean>(), increments)
    }

    @Test
    fun unreachableServerIsANetworkError() {
        assertEquals(ActivationResult.NetworkError, activate("KEY", KeyCheck.Unavailable))
    }

    @Test
    fun unknownKeyIsRefused() {
        assertEquals(ActivationResult.UnknownKey, activate("KEY", KeyCheck.Unknown))
    }

    @Test
    fun refundedKeyIsRevoked() {
        assertEquals(ActivationResult.Revoked, activate("KEY", KeyCheck.Valid(uses = 0, revoked = true)))
    }

    @Test
    fun keyOnAllItsDevicesHitsTheLimitWithoutBinding() {
        // A check that reports 3 uses is refused after only the non-incrementing check. No device
        // is bound and the trial goes on.
        assertEquals(ActivationResult.DeviceLimit, activate("KEY", KeyCheck.Valid(uses = 3, revoked = false)))
        assertEquals(listOf(false), increments)
        assertEquals(LicenseState.Trial(14, start + 14 * DAY), license.state.value)
    }

    @Test
    fun validKeyBindsThisDeviceAndUnlocks() {
        // Activation checks first without incrementing, then with incrementing to bind this
        // device. The key is trimmed before it is saved.
        val result = activate(" KEY ", KeyCheck.Valid(1, false), KeyCheck.Valid(2, false))
        assertEquals(ActivationResult.Activated, result)
        assertEquals(listOf(false, true), increments)
        assertEquals(LicenseState.Unlocked, license.state.value)
        assertEquals("KEY", store.saved.key)
    }

    @Test
    fun keyAlreadyActiveHereIsNotBoundAgain() {
        // Binds "KEY" with two checks, so the second activation below finds it already stored.
        activate("KEY", KeyCheck.Valid(2, false), KeyCheck.Valid(3, false))
        assertEquals(ActivationResult.Activated, activate("KEY", KeyCheck.Valid(3, false)))
        // Activating the stored key again makes only one non-incrementing check.
        assertEquals(listOf(false, true, false), increments)
    }

    @Test
    fun recheckRunsOnceAWeekAndKeepsAGoodKey() {
        activate("KEY", KeyCheck.Valid(0, false), KeyCheck.Valid(1, false))
        // Six days after activation is too soon for a recheck, so no verifier call is made and the
        // count stays at 2.
        now = start + 6 * DAY
        runBlocking { license.recheck() }
        assertEquals(2, increments.size)
        now = start + 7 * DAY
        // At seven days one non-incrementing check runs and the good key keeps the app unlocked.
        answers += KeyCheck.Valid(1, false)
        runBlocking { license.recheck() }
        assertEquals(listOf(false, true, false), increments)
        assertEquals(LicenseState.Unlocked, license.state.value)
    }

    @Test
    fun recheckOfflineKeepsTheKeyAndRetriesAtTheNextResume() {
        activate("KEY", KeyCheck.Valid(0, false), KeyCheck.Valid(1, false))
        now = start + 7 * DAY
        // Each offline recheck calls the verifier. The failed attempt does not count as a done
        // check, so the next resume tries again.
        answers += listOf(KeyCheck.Unavailable, KeyCheck.Unavailable)
        runBlocking { license.recheck(); license.recheck() }
        // Two activation calls plus two offline recheck calls give 4.
        assertEquals(4, increments.size)
        assertEquals(LicenseState.Unlocked, license.state.value)
    }

    @Test
    fun recheckDropsAnUnknownOrRevokedKey() {
        for (answer in listOf(KeyCheck.Unknown, KeyCheck.Valid(1, revoked = true))) {
            // The clock goes back to `start` before each activation. The trial start set when the
            // repository was built stays the same.
            now = start
            activate("KEY", KeyCheck.Valid(0, false), KeyCheck.Valid(1, false))
            now = start + 7 * DAY
            answers += answer
            runBlocking { license.recheck() }
            // Both an unknown answer and a revoked answer remove the saved key.
            assertNull(store.saved.key)
            // Dropping the key puts the app back in the trial: 14 − 7 = 7 days remain.
            assertEquals(LicenseState.Trial(7, start + 14 * DAY), license.state.value)
        }
    }
}
