// Stub of pCloud's API for the stub server, over the folder stubs/pcloud (the account's root, folder
// 0; folders and files numbered in path order): public link (showpublink, getpublinkdownload) by the
// codes of stubs/pcloud.json, login (userinfo, with the two-factor step: without the right `code` it
// answers 1022), folder listing (listfolder), file link (getfilelink) and the file bytes at the
// link's host and path (`/file/{id}`). Errors are pCloud's result codes.
package app.talnoto.stubs

import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class PCloudStub(data: JsonObject, root: File) : StubHandler {
    private val account = data["account"] as JsonObject
    private val links = (data["links"] as JsonObject).mapValues { File(root, (it.value as JsonPrimitive).content) }
    private val ids = root.walk().sortedBy { it.path }.withIndex().associate { (i, file) -> file to i.toLong() }
    private val byId = ids.entries.associate { (file, id) -> id.toString() to file }
    private val sessions = ConcurrentHashMap.newKeySet<String>()

    override fun handle(request: StubRequest): StubResponse {
        val method = request.path.trim('/')
        if (method.startsWith("file/")) {
            val file = byId[method.removePrefix("file/")]?.takeIf { it.isFile } ?: return StubResponse(404, ByteArray(0))
            return StubResponse(200, file.readBytes(), contentType(file))
        }
        val params = request.query + formValues(request.body)
        val link = params["code"]?.let { links[it] }
        val session = params["auth"]?.let { it in sessions } == true
        return StubResponse.json(
            when (method) {
                "showpublink" -> link?.let { ok("metadata" to item(it, depth = Int.MAX_VALUE)) } ?: badLink()
                "getpublinkdownload" -> when {
                    link == null -> badLink()
                    else -> (params["fileid"]?.let { id -> byId[id]?.takeIf { it.startsWith(link) } } ?: link)
                        .takeIf { it.isFile }?.let { download(it, request) } ?: error(7005, "Link has no file.")
                }
                "userinfo" -> login(params)
                "listfolder" -> if (!session) loginRequired() else byId[params["folderid"] ?: "0"]?.takeIf { it.isDirectory }
                    ?.let { ok("metadata" to item(it, depth = 1)) } ?: error(2005, "Directory does not exist.")
                "getfilelink" -> if (!session) loginRequired() else byId[params["fileid"]]?.takeIf { it.isFile }
                    ?.let { download(it, request) } ?: error(2009, "File not found.")
                else -> error(2000, "Unknown method.")
            },
        )
    }

    /** Right email and password give a session token once the two-factor code is given too. */
    private fun login(params: Map<String, String>): JsonObject = when {
        params["username"] != account.text("email") || params["password"] != account.text("password") ->
            error(2000, "Log in failed.")
        params["code"] != account.text("twoFactorCode") -> error(1022, "Please provide 'code'.")
        else -> UUID.randomUUID().toString().also { sessions += it }
            .let { ok("auth" to JsonPrimitive(it), "email" to JsonPrimitive(account.text("email"))) }
    }

    /** A file or folder with its contents [depth] levels down, as pCloud's metadata. */
    private fun item(file: File, depth: Int): JsonObject = buildJsonObject {
        val id = ids.getValue(file)
        put("name", if (id == 0L) "/" else file.name)
        put("isfolder", file.isDirectory)
        if (file.isDirectory) {
            put("folderid", id)
            if (depth > 0) put("contents", JsonArray(file.listFiles().orEmpty().sortedBy { it.name }.map { item(it, depth - 1) }))
        } else {
            put("fileid", id)
            put("size", file.length())
            put("contenttype", contentType(file))
        }
    }

    /** The host of this server and the path of the file's bytes on it. */
    private fun download(file: File, request: StubRequest): JsonObject {
        val host = request.headers.getFirst("Host")
        return ok(
            "hosts" to JsonArray(listOf(JsonPrimitive(host))),
            "path" to JsonPrimitive("${request.root.removePrefix("http://$host")}/file/${ids.getValue(file)}"),
        )
    }

    private fun contentType(file: File) = if (file.extension == "wav") "audio/wav" else "application/octet-stream"

    private fun ok(vararg fields: Pair<String, JsonElement>) = JsonObject(mapOf("result" to JsonPrimitive(0)) + fields)

    private fun error(code: Int, message: String) = buildJsonObject {
        put("result", code)
        put("error", message)
    }

    private fun badLink() = error(7001, "Invalid link 'code'.")

    private fun loginRequired() = error(1000, "Log in required.")
}
