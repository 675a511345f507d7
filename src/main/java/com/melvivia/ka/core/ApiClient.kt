/*
 * Shares one HTTP client and one JSON parser, and offers fetchJson, a GET answered from a per-URL
 * disk file while that file is fresh. When ka.services.url holds a URL, the interceptor sends
 * every request to that base's scheme, host and port. It keeps the path and query and passes the
 * original host in X-KA-Host. Caching needs cacheDir to be set first; while it is null, every call
 * goes to the network and nothing is written.
 */
package com.melvivia.ka.core

import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/** Client HTTP partagé : JSON tolérant, cache disque des réponses (cacheDir, posé par KAApp). */
object ApiClient {
    /** Base locale des services (ex. http://127.0.0.1:8080) : quand elle est posée, toute requête y va,
     *  l'hôte d'origine dans l'en-tête X-KA-Host. */
    const val LOCAL_BASE_PROPERTY = "ka.services.url"

    val json = Json { ignoreUnknownKeys = true; isLenient = true; coerceInputValues = true }

    @Volatile var cacheDir: File? = null

    val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request = chain.request()
            // Read on every request, so setting or clearing the property applies at once; a value
            // that isn't an http(s) URL leaves requests untouched.
            val base = System.getProperty(LOCAL_BASE_PROPERTY)?.toHttpUrlOrNull()
            if (base == null) chain.proceed(request)
            else chain.proceed(
                request.newBuilder()
                    .url(request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build())
                    .header("X-KA-Host", request.url.host)
                    .build(),
            )
        }
        .build()

    /** GET JSON ; une réponse en cache plus jeune que [ttlSeconds] évite la requête. Non-2xx → IOException. */
    suspend fun fetchJson(url: String, ttlSeconds: Long = 120): JsonElement = withContext(Dispatchers.IO) {
        val cached = cacheDir?.let { File(it, cacheKey(url)) }
        // With the default 120 s, a file written 119 s ago is used and one written 121 s ago is
        // fetched again.
        if (cached != null && cached.exists() && System.currentTimeMillis() - cached.lastModified() < ttlSeconds * 1000) {
            // A cache file that fails to parse falls through to the network instead of failing the
            // call.
            runCatching { json.parseToJsonElement(cached.readText()) }.getOrNull()?.let { return@withContext it }
        }
        val body = http.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} — $url")
            response.body?.string().orEmpty()
        }
        // Parsing before writing keeps an invalid body out of the cache; any write failure is
        // ignored and the parsed value is still returned.
        val parsed = json.parseToJsonElement(body)
        cached?.let { runCatching { it.parentFile?.mkdirs(); it.writeText(body) } }
        parsed
    }

    /**
     * Hex SHA-256 of the URL, giving a 64-character file name for each URL.
     */
    private fun cacheKey(url: String): String =
        MessageDigest.getInstance("SHA-256").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
}
