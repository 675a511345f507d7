package com.melvivia.ka.ui

import androidx.compose.runtime.MutableState

import com.melvivia.ka.core.ApiClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

import okhttp3.Request

// Sends the request and publishes status, latency and body (pretty-printed when it is JSON).
internal class SendPlaygroundRequest(
  private val url: String,
  private val status: MutableState<Int?>,
  private val latencyMs: MutableState<Long?>,
  private val responseBody: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val t0 = System.currentTimeMillis()
    try {
      val request = Request.Builder().url(url).header("User-Agent", "KA-Android/2.0 (+https://www.app-publisher.example)").build()
      ApiClient.http.newCall(request).execute().use { r ->
        status.value = r.code
        latencyMs.value = System.currentTimeMillis() - t0
        val raw = r.body?.string().orEmpty()
        responseBody.value = runCatching {
          prettyJson.encodeToString(JsonElement.serializer(), Json.parseToJsonElement(raw))
        }.getOrElse { raw.take(4000) }
      }
    } catch (error: Exception) {
      status.value = -1
      latencyMs.value = System.currentTimeMillis() - t0
      responseBody.value = "Erreur réseau : ${error.message}"
    }
  }
}
