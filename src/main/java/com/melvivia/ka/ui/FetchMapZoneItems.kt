/*
 * Wraps a map-area request for one universe as a suspend function object: invoke passes the
 * universe and the bounding box to UniverseService.mapItems and returns its items unchanged. It
 * catches nothing, so an exception from mapItems reaches whoever runs it.
 */
package com.melvivia.ka.ui

import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Universe
import com.melvivia.ka.core.UniverseService
import kotlinx.coroutines.CoroutineScope

/**
 * The box is given as min and max longitude and latitude, and passed on in that same order.
 */
internal class FetchMapZoneItems(
  private val universe: Universe,
  private val minLng: Double,
  private val minLat: Double,
  private val maxLng: Double,
  private val maxLat: Double
) : suspend (CoroutineScope) -> List<KAItem> {
  /**
   * The scope argument is not used; it only fits the coroutine block shape.
   */
  override suspend fun invoke(scope: CoroutineScope): List<KAItem> =
      UniverseService.mapItems(universe, minLng, minLat, maxLng, maxLat)
}
