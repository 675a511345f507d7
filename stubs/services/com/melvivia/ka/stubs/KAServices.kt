// Stand-in for the KA web services (universe APIs, stats, resto menus, Vrai-Prix, the KA backend's
// KA ID exchange, API-Ka and KA Agent), which cannot be reached here: one HTTP server on 127.0.0.1
// that answers for every host from the files of stubs/data. ApiClient.http sends every request here
// while the system property ka.services.url is set, the original host in the header X-KA-Host.
package com.melvivia.ka.stubs

import com.melvivia.ka.core.ApiClient
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Une requête reçue : hôte d'origine, chemin, paramètres décodés, corps. */
internal class Call(val host: String, val path: String, val params: Map<String, String>, val body: String)

/** Une réponse ; plusieurs morceaux partent en flux (chunked), chacun envoyé aussitôt. */
internal class Reply(
    val status: Int,
    val chunks: List<String>,
    val type: String = "application/json; charset=utf-8",
    val headers: Map<String, String> = emptyMap(),
)

internal fun json(status: Int, body: JsonElement) = Reply(status, listOf(body.toString()))
internal fun errorJson(message: String) = buildJsonObject { put("error", message) }.toString()
internal fun fail(status: Int, message: String) = Reply(status, listOf(errorJson(message)))

object KAServices {
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    /**
     * Démarre le serveur sur 127.0.0.1 (port libre), pose la propriété ka.services.url et rend l'URL de base.
     * Déjà démarré : rend la même URL (et la repose : une autre copie du serveur a pu la changer).
     */
    @Synchronized
    fun start(): String {
        server?.let { return base(it).also { url -> System.setProperty(ApiClient.LOCAL_BASE_PROPERTY, url) } }
        if (Catalog.universes.isEmpty()) Catalog.load()
        val threads = Executors.newCachedThreadPool { r -> Thread(r, "ka-services").apply { isDaemon = true } }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") { handle(it) }
        s.executor = threads
        // Démarré depuis un thread démon, le répartiteur de HttpServer l'est aussi : le serveur ne retient pas la JVM.
        Thread { s.start() }.apply { isDaemon = true; start(); join() }
        server = s
        pool = threads
        return base(s).also { System.setProperty(ApiClient.LOCAL_BASE_PROPERTY, it) }
    }

    /**
     * Arrête le serveur. La propriété ka.services.url reste posée exprès : l'app vise alors un port fermé
     * et reçoit un refus de connexion, ce qui montre ses erreurs réseau. start() la repose.
     */
    @Synchronized
    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    /** Relit stubs/data : les items ajoutés par [add] disparaissent. */
    fun reset() = Catalog.load()

    /** Ajoute un item brut (mêmes champs que le fichier de l'univers) à l'univers [universeID]. */
    fun add(universeID: String, item: JsonObject) = synchronized(Catalog) {
        if (Catalog.universes.isEmpty()) Catalog.load()
        val u = Catalog.universes[universeID] ?: throw IllegalArgumentException("Univers inconnu : $universeID")
        u.items += item
    }

    private fun base(s: HttpServer) = "http://127.0.0.1:${s.address.port}"

    private fun handle(ex: HttpExchange) {
        try {
            val host = ex.requestHeaders.getFirst("X-KA-Host") ?: ex.requestHeaders.getFirst("Host")?.substringBefore(':').orEmpty()
            val params = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
                val kv = it.split("=", limit = 2)
                decode(kv[0]) to decode(kv.getOrElse(1) { "" })
            }
            val call = Call(host, ex.requestURI.path, params, ex.requestBody.readBytes().toString(Charsets.UTF_8))
            send(ex, synchronized(Catalog) { route(call) } ?: fail(404, "Introuvable : $host${call.path}"))
        } catch (e: Exception) {
            runCatching { send(ex, fail(500, "Erreur du stand-in : ${e.message}")) }
        } finally {
            ex.close()
        }
    }

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

    private fun route(c: Call): Reply? = when (c.host) {
        KAHub.HOST -> KAHub.route(c)
        "api-host.example" -> if (c.path == "/api/ios/auth/exchange") exchange(c.body) else null
        VraiPrix.HOST -> VraiPrix.route(c)
        "www.api-ka.example" -> if (c.path == "/api/agent/chat") KAAgent.chat(c.body) else Catalog.apiKa(c)
        else -> Catalog.byHost(c.host)?.let { Catalog.route(it, c) }
    }

    /** Backend KA : un jeton émis par le hub donne le profil de son membre ; tout autre jeton, 401. */
    private fun exchange(body: String): Reply {
        val token = runCatching { (Json.parseToJsonElement(body) as JsonObject).s("ka_token") }.getOrNull()
        val m = token?.let { KAHub.member(it) } ?: return fail(401, "Jeton KA invalide ou expiré.")
        return json(200, buildJsonObject {
            put("ka_id", m.s("ka_id"))
            put("name", m.s("name"))
            put("email", m.s("email"))
            put("picture", m.s("picture"))
            put("profile", buildJsonObject {
                listOf("name", "picture", "role_label", "city", "bio").forEach { put(it, m.s(it)) }
            })
        })
    }

    private fun send(ex: HttpExchange, r: Reply) {
        r.headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
        if (r.chunks.isNotEmpty()) ex.responseHeaders.set("Content-Type", r.type)
        val out = ex.responseBody
        if (r.chunks.size > 1) {
            ex.sendResponseHeaders(r.status, 0)
            r.chunks.forEach { out.write(it.toByteArray()); out.flush() }
        } else {
            val bytes = r.chunks.firstOrNull().orEmpty().toByteArray()
            ex.sendResponseHeaders(r.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) out.write(bytes)
        }
    }
}
