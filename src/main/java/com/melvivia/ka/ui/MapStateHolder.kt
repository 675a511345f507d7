/*
 * Singleton whose mutable camera values, enabled string set and item list are shared by every
 * caller, with no synchronization.
 */
package com.melvivia.ka.ui

import com.melvivia.ka.core.KAItem

object MapStateHolder {
  var lat = 46.81
  var lon = -71.21
  var zoom = 10.5
  var pitch = 0.0
  var enabled: Set<String> = setOf("lou-ka", "immo-ka")
  var items: List<KAItem> = emptyList()
}
