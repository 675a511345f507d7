package com.melvivia.ka.ui

import com.melvivia.ka.core.RecentsStore

/** Refreshes the store's alerts. */
internal suspend fun refreshSavedAlerts(store: RecentsStore) {
    store.refreshAlerts()
}
