/*
 * Keeps the persisted license record and publishes the state derived from it. The constructor
 * stamps the trial start on first launch, and every later change goes through save, which writes
 * to the store and recomputes the state. Activation first asks the verifier without incrementing.
 * Only after the revoked, same-key and device-limit checks pass does a second, incrementing call
 * bind the device. recheck re-queries a stored key once a week has passed since the last recorded
 * check, and clears the key when the verifier reports it revoked or unknown.
 */
package app.talnoto.core.data.license

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Лицензия: пробный период от первого запуска, активация ключа
 * с ограничением числа устройств и периодическая перепроверка ключа.
 */
class LicenseRepository(
    private val store: LicenseStore,
    private val verifier: LicenseVerifier,
    private val config: LicenseConfig,
    private val nowMs: () -> Long = { System.currentTimeMillis() },
) {
    // Cached copy of the last saved record; methods here read it instead of loading from the store
    // again.
    private var stored: StoredLicense
    private val _state: MutableStateFlow<LicenseState>
    val state: StateFlow<LicenseState>

    init {
        var license = store.load()
        // первый запуск: запоминаем начало пробного периода
        if (license.firstLaunchMs == null) {
            // Both timestamps start at the same instant, so the trial ends trialDays days later
            // (14 by default) after the first launch.
            license = license.copy(firstLaunchMs = nowMs(), lastSeenMs = nowMs())
            store.save(license)
        }
        stored = license
        _state = MutableStateFlow(licenseStateOf(license, nowMs(), config.trialDays))
        state = _state.asStateFlow()
    }

    val buyUrl: String get() = config.buyUrl
    val priceLabel: String get() = config.priceLabel
    val maxDevices: Int get() = config.maxDevices

    fun refresh() {
        val now = nowMs()
        // lastSeenMs only moves forward, so after the clock is set back licenseStateOf still
        // measures the trial from the larger saved time.
        if (now > stored.lastSeenMs) {
            stored = stored.copy(lastSeenMs = now)
            store.save(stored)
        }

        _state.value = licenseStateOf(stored, now, config.trialDays)
    }

    /** Активация пользователем: проверка на полке + привязка устройства */
    suspend fun activate(rawKey: String): ActivationResult {
        val key = rawKey.trim()
        if (key.isEmpty()) return ActivationResult.EmptyKey

        // With increment = false the verifier only reports the use count; the device is bound by
        // the second call below.
        val check = verifier.verify(config.productId, key, increment = false)
        return when (check) {
            KeyCheck.Unavailable -> ActivationResult.NetworkError
            KeyCheck.Unknown -> ActivationResult.UnknownKey
            is KeyCheck.Valid -> when {
                check.revoked -> ActivationResult.Revoked
                // уже этим устройством активирован — повторно не привязываем
                stored.key == key -> {
                    save(stored.copy(key = key, lastCheckedMs = nowMs()))
                    ActivationResult.Activated
                }
                // With maxDevices 3, a key already used on 3 devices is refused, while uses 2 goes
                // on to binding.
                check.uses >= config.maxDevices -> ActivationResult.DeviceLimit
                else -> {
                    val bound = verifier.verify(config.productId, key, increment = true)
                    when (bound) {
                        KeyCheck.Unavailable -> ActivationResult.NetworkError
                        KeyCheck.Unknown -> ActivationResult.UnknownKey
                        is KeyCheck.Valid -> {
                            if (bound.revoked) {
                                ActivationResult.Revoked
                            } else {
                                save(stored.copy(key = key, lastCheckedMs = nowMs()))
                                ActivationResult.Activated
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Тихая проверка, не чаще раза в неделю.
     * Ошибка сети НЕ трогает статус (офлайн-живёт), аннулирование — сбрасывает ключ
     */
    suspend fun recheck() {
        val key = stored.key ?: return
        if (nowMs() - stored.lastCheckedMs < RECHECK_MS) return

        when (val check = verifier.verify(config.productId, key, increment = false)) {
            // Offline leaves the key and lastCheckedMs unchanged, so the next call tries again.
            KeyCheck.Unavailable -> Unit
            KeyCheck.Unknown -> save(stored.copy(key = null))
            is KeyCheck.Valid -> save(stored.copy(key = if (check.revoked) null else key, lastCheckedMs = nowMs()))
        }
    }

    private fun save(updated: StoredLicense) {
        stored = updated
        store.save(stored)
        // The state is recomputed on every save, so clearing the key drops it out of Unlocked at
        // once.
        _state.value = licenseStateOf(stored, nowMs(), config.trialDays)
    }

    private companion object {
        /**
         * 7 days × 86,400,000 ms = 604,800,000 ms.
         */
        const val RECHECK_MS = 7 * 24 * 60 * 60 * 1000L // неделя
    }
}
