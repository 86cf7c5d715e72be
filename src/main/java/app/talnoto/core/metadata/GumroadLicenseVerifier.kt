package app.talnoto.core.metadata

import app.talnoto.core.data.license.KeyCheck
import app.talnoto.core.data.license.LicenseVerifier
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * [LicenseVerifier] backed by Gumroad's Licenses API
 * (`POST /v2/licenses/verify`). A genuine key returns its use count and
 * purchase state, while an unknown key is a 404 with `{"success":false}`.
 *
 * Network failures and unusable replies map to [KeyCheck.Unavailable] — a key
 * that cannot be checked right now must never come back invalid.
 */
class GumroadLicenseVerifier(
	private val client: OkHttpClient = defaultClient(),
	private val endpoint: String = ENDPOINT,
) : LicenseVerifier {

	/**
	 * Unknown fields are ignored; otherwise any extra field in the reply would fail decoding and
	 * every answer would read as Unavailable.
	 */
	private val json = Json { ignoreUnknownKeys = true }

	override suspend fun verify(productId: String, key: String, increment: Boolean): KeyCheck =
		withContext(Dispatchers.IO) {
			val form = FormBody.Builder()
				.add("product_id", productId)
				.add("license_key", key)
				.add("increment_uses_count", if (increment) "true" else "false")
				.build()
			val request = Request.Builder()
				.url(endpoint)
				.header("User-Agent", "TalnoTo (Android)")
				.post(form)
				.build()
			try {
				client.newCall(request).execute().use { response ->
					val body = runCatching {
						// runCatching turns a non-JSON or unreadable body into null, so the reply
						// falls to the checks below instead of throwing.
						json.decodeFromString<Reply>(response.body.string())
					}.getOrNull()
					when {
						// A successful reply carries the use count and purchase state.
						body != null && body.success -> KeyCheck.Valid(
							uses = body.uses ?: 0,
							revoked = body.purchase?.refunded == true ||
								body.purchase?.chargebacked == true,
						)
						// Gumroad signals an unknown key with 404 + {"success":false}.
						response.code == 404 && body != null && !body.success -> KeyCheck.Unknown
						// Anything else, including unparsable replies: uncheckable, not invalid.
						else -> KeyCheck.Unavailable
					}
				}
			} catch (e: IOException) {
				// OkHttp timeouts are IOExceptions, so they also end here as Unavailable.
				KeyCheck.Unavailable
			}
		}

	/**
	 * Defaults let partial replies decode; a missing success reads as false, so it never yields
	 * Valid.
	 */
	@Serializable
	private data class Reply(
		val success: Boolean = false,
		val uses: Int? = null,
		val purchase: Purchase? = null,
	)

	@Serializable
	private data class Purchase(
		val refunded: Boolean? = null,
		val chargebacked: Boolean? = null,
	)

	companion object {
		const val ENDPOINT = "https://api.gumroad.com/v2/licenses/verify"

		/**
		 * The 25-second call timeout caps the whole request, even when connect and read each stay
		 * under their own limits.
		 */
		fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.readTimeout(15, TimeUnit.SECONDS)
			.callTimeout(25, TimeUnit.SECONDS)
			.build()
	}
}
