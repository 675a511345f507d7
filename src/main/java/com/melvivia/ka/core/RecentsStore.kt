/*
 * Keeps a list of recently viewed items, capped at 30, and a list of saved searches in memory as
 * state flows, loading both once from a JSON file at construction and rewriting the whole file
 * after every change. Each saved search keeps a baseline result total; refreshAlerts compares
 * fresh totals with it to set a count of new results, and markSeen folds that count back into the
 * baseline. Read and write failures are swallowed, so an unreadable file starts both lists empty.
 */
package com.melvivia.ka.core

import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Recently-viewed items + saved searches with new-result alerts, persisted by hand as JSON.
 */
class RecentsStore(private val file: File) {

    @Serializable
    private data class Snapshot(
        val viewed: List<KAItem> = emptyList(),
        val searches: List<SavedSearch> = emptyList(),
    )

    private val json = Json { ignoreUnknownKeys = true }

    private val _viewed = MutableStateFlow<List<KAItem>>(emptyList())
    val viewed: StateFlow<List<KAItem>> = _viewed
    private val _savedSearches = MutableStateFlow<List<SavedSearch>>(emptyList())
    val savedSearches: StateFlow<List<SavedSearch>> = _savedSearches

    /**
     * Only searches with alerts on count, e.g. newCount 3 (on) and 5 (off) give 3.
     */
    val alertCount: Int get() = _savedSearches.value.filter { it.alertsOn }.sumOf { it.newCount }

    init {
        // A missing or undecodable file leaves both lists at their empty defaults.
        runCatching { json.decodeFromString<Snapshot>(file.readText()) }.getOrNull()?.let {
            _viewed.value = it.viewed
            _savedSearches.value = it.searches
        }
    }

    private fun save() {
        runCatching {
            file.parentFile?.mkdirs()
            file.writeText(json.encodeToString(Snapshot(_viewed.value, _savedSearches.value)))
        }
    }

    fun record(item: KAItem) {
        // An item already present moves to the front instead of appearing twice.
        _viewed.value = (listOf(item) + _viewed.value.filterNot { it.id == item.id }).take(30)
        save()
    }

    fun clearHistory() {
        _viewed.value = emptyList()
        save()
    }

    suspend fun saveSearch(name: String, universeID: String, query: String, params: Map<String, String>) {
        val label = name.ifEmpty { query }
        var search = SavedSearch(name = label, universeID = universeID, query = query, params = params)
        // The search is published and saved before its total is fetched, so it shows at once.
        _savedSearches.value = listOf(search) + _savedSearches.value
        save()
        Ecosystem.universe(universeID)?.let { u ->
            search = search.copy(lastTotal = UniverseService.total(u, query, params), lastChecked = System.currentTimeMillis())
            // Replacement is by id, so a search removed while the total was awaited is not
            // re-added.
            _savedSearches.value = _savedSearches.value.map { if (it.id == search.id) search else it }
            save()
        }
    }

    fun remove(id: String) {
        _savedSearches.value = _savedSearches.value.filterNot { it.id == id }
        save()
    }

    fun setAlerts(id: String, on: Boolean) {
        _savedSearches.value = _savedSearches.value.map { if (it.id == id) it.copy(alertsOn = on) else it }
        save()
    }

    fun markSeen(id: String) {
        _savedSearches.value = _savedSearches.value.map {
            // Seen results join the baseline: lastTotal 10 with newCount 4 becomes 14 with
            // newCount 0.
            if (it.id == id) it.copy(newCount = 0, lastTotal = (it.lastTotal ?: 0) + it.newCount) else it
        }
        save()
    }

    suspend fun refreshAlerts() {
        val refreshed = _savedSearches.value.map { s ->
            if (!s.alertsOn) s else {
                val universe = Ecosystem.universe(s.universeID) ?: return@map s
                val total = UniverseService.total(universe, s.query, s.params) ?: return@map s
                val prev = s.lastTotal
                when {
                    // The baseline is not advanced here, so prev 10 and total 14 give newCount 4
                    // until markSeen; a missing baseline just takes the first total.
                    prev != null && total > prev -> s.copy(newCount = total - prev, lastChecked = System.currentTimeMillis())
                    prev == null -> s.copy(lastTotal = total, lastChecked = System.currentTimeMillis())
                    else -> s.copy(lastChecked = System.currentTimeMillis())
                }
            }
        }.associateBy { it.id }
        // Searches removed or added while the totals were awaited stay as they now are.
        _savedSearches.value = _savedSearches.value.map { refreshed[it.id] ?: it }
        save()
    }

    companion object {
        /** Process-wide store. */
        @Volatile var shared: RecentsStore? = null
    }
}
