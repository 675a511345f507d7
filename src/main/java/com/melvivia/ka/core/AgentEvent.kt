/*
 * Streams an answer from the agent service as AgentEvent values. ask turns the conversation into a
 * messages array of role/content objects and POSTs it to the chat endpoint of the api-ka universe.
 * It then reads the event-stream body line by line on the IO dispatcher. Each data: line holding a
 * JSON object is mapped by its type field to Delta, Tool, Error or Done, and emitted in arrival
 * order. An IOException, including a non-2xx status, becomes one final Error event.
 */
package com.melvivia.ka.core

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Événement de la réponse streamée de KA Agent. */
sealed class AgentEvent {
    data class Delta(val text: String) : AgentEvent()
    data class Tool(val name: String) : AgentEvent()
    data class Error(val message: String) : AgentEvent()
    data object Done : AgentEvent()
}

/** KA Agent : la conversation part en POST, la réponse revient en server-sent events (un JSON par ligne data:). */
object AgentClient {
    /**
     * The flow is cold: each collection sends a new request.
     */
    fun ask(conversation: List<Pair<String, String>>): Flow<AgentEvent> = flow {
        val body = buildJsonObject {
            putJsonArray("messages") {
                conversation.forEach { (role, content) -> addJsonObject { put("role", role); put("content", content) } }
            }
        }.toString()
        // The !! runs before the try, so an unknown api-ka universe reaches the collector as an
        // exception, not as an Error event.
        val request = Request.Builder()
            .url("${Ecosystem.universe("api-ka")!!.baseURL}/api/agent/chat")
            .header("Accept", "text/event-stream")
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()
        try {
            ApiClient.http.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val source = response.body!!.source()
                while (true) {
                    // A null line means the body has ended; the flow then completes without a Done
                    // event.
                    val line = source.readUtf8Line() ?: break
                    if (!line.startsWith("data:")) continue
                    // A payload that isn't a JSON object is skipped and the stream goes on; a type
                    // outside the four below emits nothing.
                    val event = runCatching { ApiClient.json.parseToJsonElement(line.removePrefix("data:")) }.getOrNull().objectOrNull ?: continue
                    when (event.str("type")) {
                        "delta" -> emit(AgentEvent.Delta(event["text"].stringOrNull.orEmpty()))
                        "tool" -> emit(AgentEvent.Tool(event.str("name") ?: "outil"))
                        "error" -> emit(AgentEvent.Error(event.str("message") ?: "erreur"))
                        "done" -> { emit(AgentEvent.Done); return@use }
                    }
                }
            }
        } catch (e: IOException) {
            emit(AgentEvent.Error(e.message ?: "réseau indisponible"))
        }
    }.flowOn(Dispatchers.IO)
}
