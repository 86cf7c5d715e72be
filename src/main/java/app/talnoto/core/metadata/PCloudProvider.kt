package app.talnoto.core.metadata

import app.talnoto.core.data.cloud.CloudConnection
import app.talnoto.core.data.cloud.CloudEntry
import app.talnoto.core.data.cloud.CloudError
import app.talnoto.core.data.cloud.CloudFolder
import app.talnoto.core.data.cloud.CloudProvider
import app.talnoto.core.data.cloud.CloudResult
import app.talnoto.core.data.cloud.sortedForBrowsing
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Implementazione pCloud dell'astrazione [CloudProvider] — parla direttamente con
 * l'API REST pCloud (niente SDK). Due percorsi di connessione:
 *
 *  - link pubblico (`publink/show?code=…`): nessuna credenziale, si apre col codice.
 *  - account pCloud: email + password (+ 2FA) → `userinfo?getauth=1` ritorna
 *    un token di sessione.
 *
 * Lo streaming ottiene host + path diretti del file e ne restituisce l'indirizzo.
 *
 * Il codice del link e il token di sessione sono materiale sensibile — non si loggano mai.
 */
class PCloudProvider(
    private val client: OkHttpClient = defaultClient(),
    private val hostsOverride: List<String>? = null,
) : CloudProvider {

    /** Json tollerante ai campi sconosciuti delle risposte pCloud. */
    private val json = Json { ignoreUnknownKeys = true }

    /** Cache dell'albero del link pubblico, per non rifetchare ad ogni browse/stream. */
    @Volatile private var tree: CachedTree? = null

    /**
     * The code is kept so a tree from a different link is never reused. Only the most recently
     * fetched link is cached.
     */
    private class CachedTree(val code: String, val root: PCloudItem, val fetchedAtMs: Long)

    override suspend fun connectWithLink(link: String): CloudResult<CloudConnection> {
        val parsed = parseLink(link) ?: return CloudResult.Err(CloudError.InvalidLink)
        var lastErr: CloudResult.Err? = null
        for (host in hostsFor(parsed.europeFirst)) {
            when (val call = call(host, "showpublink", mapOf("code" to parsed.code))) {
                is Call.Ok -> {
                    val meta = call.body.metadata
                        ?: return CloudResult.Err(CloudError.Other, "risposta senza contenuto")
                    // Caching here lets the first listing after connecting skip a second
                    // showpublink call.
                    tree = CachedTree(parsed.code, meta, System.currentTimeMillis())
                    return CloudResult.Ok(CloudConnection.PublicLink(parsed.code, apiHost = host))
                }
                is Call.Failed -> {
                    // Si prova l'altro regionale: si tiene il primo errore diverso da
                    // "link non valido", altrimenti quello dell'ultimo host.
                    val mapped = toErr(call)
                    if (mapped.error != CloudError.InvalidLink && lastErr == null) lastErr = mapped
                    if (lastErr == null && host == hostsFor(parsed.europeFirst).last()) lastErr = mapped
                }
            }
        }
        /**
         * Reached only when the host list is empty, because a failure on the last host always sets
         * lastErr.
         */
        return lastErr ?: CloudResult.Err(CloudError.InvalidLink)
    }

    override suspend fun connectWithAccount(
        email: String,
        password: String,
        twoFactorCode: String?,
    ): CloudResult<CloudConnection> {
        // The password is checked only for emptiness, so a password made only of spaces is still
        // sent.
        if (email.isBlank() || password.isEmpty()) return CloudResult.Err(CloudError.BadLogin)
        // Starts as BadLogin, so if every host rejects the credentials (or the host list is
        // empty), BadLogin is returned. Any other error replaces it.
        var lastErr: CloudResult.Err = CloudResult.Err(CloudError.BadLogin)
        // Si provano gli host partendo dalle API principali.
        for (host in hostsFor(europeFirst = false)) {
            val params = buildMap {
                put("getauth", "1")
                put("username", email)
                put("password", password)
                put("device", DEVICE)
                // A null or blank 2FA code is left out of the request entirely.
                if (!twoFactorCode.isNullOrBlank()) put("code", twoFactorCode)
            }
            when (val call = call(host, "userinfo", params)) {
                is Call.Ok -> {
                    val auth = call.body.auth?.takeIf { it.isNotBlank() }
                        ?: return CloudResult.Err(CloudError.Other, "risposta senza token")
                    return CloudResult.Ok(
                        CloudConnection.Account(
                            auth,
                            call.body.email ?: email,
                            host,
                        ),
                    )
                }
                is Call.Failed -> {
                    val mapped = toErr(call)
                    // 2FA richiesta → l'utente deve inserire il codice: è definitivo, non
                    // vale la pena provare l'altro regionale.
                    if (mapped.error == CloudError.TwoFactorRequired) return mapped
                    // Credenziali rifiutate possono dipendere dal regionale sbagliato:
                    // ri-provo sull'altro host, tenendo l'errore precedente.
                    if (mapped.error != CloudError.BadLogin) lastErr = mapped
                }
            }
        }
        return lastErr
    }

    override suspend fun list(connection: CloudConnection, folderId: String?): CloudResult<CloudFolder> {
        if (connection is CloudConnection.PublicLink) return listPublic(connection, folderId)
        val account = connection as CloudConnection.Account
        // "0" is sent as the folder id when none is given.
        val id = folderId ?: "0"
        val params = mapOf("auth" to account.auth, "folderid" to id)
        return when (val call = call(account.apiHost, "listfolder", params)) {
            is Call.Failed -> toErr(call)
            is Call.Ok -> {
                val meta = call.body.metadata
                    ?: return CloudResult.Err(CloudError.Other, "risposta senza contenuto")
                // fallbackId is used only when the metadata has no folderid.
                CloudResult.Ok(meta.toFolder(fallbackId = id))
            }
        }
    }

    private suspend fun listPublic(
        connection: CloudConnection.PublicLink,
        folderId: String?,
    ): CloudResult<CloudFolder> {
        val cached = tree?.takeIf {
            // The tree stays valid for TREE_TTL_MS, which is 5 × 60 000 = 300 000 ms.
            it.code == connection.code && System.currentTimeMillis() - it.fetchedAtMs < TREE_TTL_MS
        }
        // The `return`s inside `run` exit listPublic itself.
        val root = cached?.root ?: run {
            when (val call = call(connection.apiHost, "showpublink", mapOf("code" to connection.code))) {
                is Call.Failed -> return toErr(call)
                is Call.Ok -> {
                    val meta = call.body.metadata
                        ?: return CloudResult.Err(CloudError.Other, "risposta senza contenuto")
                    tree = CachedTree(connection.code, meta, System.currentTimeMillis())
                    meta
                }
            }
        }
        // folderId==null → siamo nella radice del link; una cartella della
        // condivisione → cerco il nodo nell'albero scaricato.
        val node = when {
            // The root's own folder id also selects the root. A root without folderid is matched
            // only by null.
            folderId == null || folderId == root.folderIdText() -> root
            else -> root.findFolder(folderId)
                ?: return CloudResult.Err(CloudError.Other, "cartella non trovata")
        }
        if (!node.isfolder) {
            // Il link punta a un singolo file: lo presento come cartella con un'entry.
            val entry = node.toEntry()
            // If the root file has no fileid, toEntry gives null and the folder comes back empty.
            return CloudResult.Ok(CloudFolder("0", node.name, listOfNotNull(entry)))
        }
        return CloudResult.Ok(node.toFolder(folderId ?: "0"))
    }

    override suspend fun streamUrl(connection: CloudConnection, fileId: String): CloudResult<String> {
        val call = if (connection is CloudConnection.PublicLink) {
            // Link su file singolo: niente fileid; altrimenti si indica il file scelto.
            val rootIsFile = tree?.takeIf { it.code == connection.code }?.root?.isfolder == false
            val params = buildMap {
                put("code", connection.code)
                if (!rootIsFile) put("fileid", fileId)
            }
            call(connection.apiHost, "getpublinkdownload", params)
        } else {
            val account = connection as CloudConnection.Account
            val params = mapOf("auth" to account.auth, "fileid" to fileId)
            call(account.apiHost, "getfilelink", params)
        }
        val ok = when (call) {
            is Call.Failed -> return toErr(call)
            is Call.Ok -> call
        }
        val ip = ok.body.hosts?.firstOrNull()
        val path = ok.body.path
        if (ip.isNullOrBlank() || path.isNullOrBlank()) {
            return CloudResult.Err(CloudError.Other, "risposta senza indirizzo")
        }
        // No separator is added, so the URL is well-formed only when path starts with a slash.
        // Only the first host from the list is used, under the scheme of the API host (https for
        // pCloud's own).
        return CloudResult.Ok("${connection.apiHost.substringBefore("://")}://$ip$path")
    }

    // ──────────────── trasporto ────────────────

    /** Risultato di una chiamata API: o la risposta ok, o l'errore pCloud. */
    private sealed interface Call {
        class Ok(val body: PCloudResponse) : Call
        class Failed(val code: Int?, val detail: String?) : Call
    }

    private suspend fun call(host: String, method: String, params: Map<String, String>): Call =
        withContext(Dispatchers.IO) {
            // Host carries the scheme, so host and method join into a full URL. A malformed host
            // fails without any network call.
            val url = "$host/$method".toHttpUrlOrNull() ?: return@withContext Call.Failed(null, "indirizzo non valido")
            val body = FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build()
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", USER_AGENT)
                .post(body)
                .build()
            try {
                // `use` closes the response on every path, including the early returns from the
                // lambda.
                client.newCall(request).execute().use { resp ->
                    // Risposta HTTP non riuscita: nessun body pCloud leggibile.
                    if (!resp.isSuccessful) return@use Call.Failed(null, "HTTP ${resp.code}")
                    val parsed = runCatching { json.decodeFromString<PCloudResponse>(resp.body.string()) }
                        .getOrNull() ?: return@use Call.Failed(null, "risposta non leggibile")
                    // PCloudResponse defaults result to -1, so a body without `result` counts as a
                    // failure.
                    if (parsed.result == 0) Call.Ok(parsed) else Call.Failed(parsed.result, parsed.error)
                }
            } catch (_: IOException) {
                // Niente dettaglio: l'errore di rete diventa CloudError.Network.
                Call.Failed(null, null)
            }
        }

    /** Mappa un errore pCloud nel nostro [CloudError]. */
    private fun toErr(failed: Call.Failed): CloudResult.Err {
        // A null code with a null detail comes only from the IOException branch. HTTP and parse
        // failures carry a detail and map to Other.
        val code = failed.code ?: return when {
            // Senza dettaglio (IOException): errore di rete.
            failed.detail == null -> CloudResult.Err(CloudError.Network)
            else -> CloudResult.Err(CloudError.Other, failed.detail)
        }
        return when (code) {
            2000 -> CloudResult.Err(CloudError.BadLogin)
            1022 -> CloudResult.Err(CloudError.TwoFactorRequired)
            1000, 2094, 2095 -> CloudResult.Err(CloudError.SessionExpired)
            7001 -> CloudResult.Err(CloudError.InvalidLink)
            7002, 7004, 7005, 7006 -> CloudResult.Err(CloudError.LinkUnavailable)
            else -> CloudResult.Err(CloudError.Other, "pCloud $code: ${failed.detail ?: ""}")
        }
    }

    /** Ordine degli host API: quello suggerito dal link, poi l'altro come ripiego. */
    private fun hostsFor(europeFirst: Boolean): List<String> {
        // An override list is used as-is, so europeFirst has no effect.
        hostsOverride?.let { return it }
        return if (europeFirst) listOf(EU, US) else listOf(US, EU)
    }

    data class ParsedLink(val code: String, val europeFirst: Boolean)

    /** Estrae il `code` e il regionale preferito da un link pCloud o da un codice nudo. */
    internal fun parseLink(raw: String): ParsedLink? {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return null
        // Link completo: un host `eNNN.*` indica la regione europea.
        if (trimmed.startsWith("http", ignoreCase = true)) {
            val url = trimmed.toHttpUrlOrNull() ?: return null
            val code = url.queryParameter("code")?.trim() ?: return null
            if (!CODE.matches(code)) return null
            // The whole host must match: an "e", optional digits, a dot, then anything. A host
            // like "e.<rest>" also counts as European.
            return ParsedLink(code, europeFirst = Regex("e\\d*\\..*").matches(url.host))
        }
        // Codice nudo: default alle API principali.
        if (!CODE.matches(trimmed)) return null
        return ParsedLink(trimmed, europeFirst = false)
    }

    companion object {
        const val US = "https://api.pcloud.com"
        const val EU = "https://eapi.pcloud.com"
        /**
         * Codes need at least 10 letters or digits. Shorter codes or ones with other characters
         * are rejected.
         */
        private val CODE = Regex("[A-Za-z0-9]{10,}")

        private const val USER_AGENT = "TalnoTo (Android)"
        private const val DEVICE = "TalnoTo"

        /** Quanto vale l'albero cachato del link pubblico. */
        private const val TREE_TTL_MS = 5 * 60_000L

        /**
         * The connect phase gets up to 10 s, each read gap up to 30 s, and the whole call is
         * capped at 45 s.
         */
        fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            // Tetto sull'intera chiamata.
            .callTimeout(45, TimeUnit.SECONDS)
            .build()
    }

    // ──────────────── modelli pCloud ────────────────

    /**
     * Metadati di un nodo pCloud (file o cartella). Campi opzionali a default perché la
     * radice di un link pubblico può arrivare senza `folderid`/`fileid`/`size`.
     */
    @Serializable
    data class PCloudItem(
        val name: String = "",
        val isfolder: Boolean = false,
        val folderid: Long? = null,
        val fileid: Long? = null,
        val size: Long? = null,
        val contenttype: String? = null,
        val contents: List<PCloudItem>? = null,
    ) {
        fun folderIdText(): String? = folderid?.toString()

        fun toEntry(): CloudEntry? {
            // Items without the matching id are dropped by the mapNotNull in toFolder.
            val id = (if (isfolder) folderid else fileid)?.toString() ?: return null
            return CloudEntry(
                id,
                name,
                isfolder,
                size,
                contenttype,
            )
        }

        fun toFolder(fallbackId: String): CloudFolder {
            val entries = contents.orEmpty().mapNotNull { it.toEntry() }
            return CloudFolder(folderIdText() ?: fallbackId, name, entries).sortedForBrowsing()
        }

        /** Cerca ricorsivamente una sottocartella per id tra i `contents` scaricati. */
        fun findFolder(id: String): PCloudItem? {
            // The search is depth-first in `contents` order, and the first match wins. Only
            // folders are descended into.
            for (child in contents.orEmpty()) {
                if (!child.isfolder) continue
                if (child.folderIdText() == id) return child
                child.findFolder(id)?.let { return it }
            }
            return null
        }
    }

    @Serializable
    data class PCloudResponse(
        val result: Int = -1,
        val error: String? = null,
        val metadata: PCloudItem? = null,
        val auth: String? = null,
        val email: String? = null,
        val hosts: List<String>? = null,
        val path: String? = null,
    )
}
