/*
 * Shows the map of listings from the map-capable universes, with a universe filter row, a
 * search-this-area button, and a bottom panel that switches between a result list and the selected
 * listing. MapScreen owns one MapView, created once and driven by the host lifecycle, and seeds
 * its camera, filters and results from MapStateHolder. Once the map is ready, the initial zone
 * load is launched. After each camera stop, the camera is stored, the zone is marked dirty and the
 * markers are re-clustered from the loaded items. loadZone fetches every enabled universe in
 * parallel and then calls renderMarkers. That call rebuilds all markers and markerIndex, which the
 * click listener reads to tell single listings from groups.
 */
package com.melvivia.ka.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavHostController
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.melvivia.ka.core.ClusterEngine
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.MapCluster
import com.melvivia.ka.core.Universe
import com.melvivia.ka.encodeNavArg
import com.melvivia.ka.ui.theme.KAItemRow
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.LocalKADark
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Les univers dont les annonces ont des coordonnées : canal GeoJSON (lou-ka, immo-ka, job-ka) ou liste filtrée par bbox. */
private val mapUniverseIDs = listOf("lou-ka", "immo-ka", "job-ka", "resto-ka", "sorti-ka", "auto-ka")

@Composable
fun MapScreen(nav: NavHostController) {
    val dark = LocalKADark.current
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val scope = rememberCoroutineScope()
    val mapUniverses = remember { Ecosystem.all.filter { it.id in mapUniverseIDs } }
    // One-slot arrays act as holders shared by callbacks and helpers: views[0] is set as soon as
    // the view exists, maps[0] only when getMapAsync delivers the map, so every helper must treat
    // null as not ready.
    val views = remember { arrayOfNulls<MapView>(1) }
    val maps = remember { arrayOfNulls<MapboxMap>(1) }
    // Maps marker id to its cluster; it is rebuilt by each renderMarkers call and read by the
    // marker click listener.
    val markerIndex = remember { mutableMapOf<Long, MapCluster>() }
    // Filters and results start from MapStateHolder rather than empty.
    val enabled = remember { mutableStateOf(MapStateHolder.enabled) }
    val items = remember { mutableStateOf(MapStateHolder.items) }
    val selected = remember { mutableStateOf<KAItem?>(null) }
    val loading = remember { mutableStateOf(false) }
    // Set by every camera stop and cleared by loadZone; it controls the search-this-area button.
    val zoneDirty = remember { mutableStateOf(false) }
    // Set by renderMarkers to the number of listings shown, not markers, so a group of five counts
    // as five.
    val resultCount = remember { mutableStateOf(0) }
    val showList = remember { mutableStateOf(false) }

    // remember keeps one MapView across recompositions; onCreate(null) runs only here, and the
    // later lifecycle calls come from the observer below.
    val mapView = remember {
        MapView(context).apply {
            onCreate(null)
            views[0] = this
            getMapAsync { map ->
                maps[0] = map
                // The map starts at the stored centre, zoom and tilt, so reopening the screen
                // shows the last view.
                map.moveCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition.Builder()
                            .target(LatLng(MapStateHolder.lat, MapStateHolder.lon))
                            .zoom(MapStateHolder.zoom)
                            .tilt(MapStateHolder.pitch)
                            .build(),
                    ),
                )
                // Après chaque mouvement : caméra mémorisée, zone à relancer, marqueurs regroupés à la nouvelle échelle.
                map.addOnCameraIdleListener {
                    val cam = map.cameraPosition
                    MapStateHolder.lat = cam.target.latitude
                    MapStateHolder.lon = cam.target.longitude
                    MapStateHolder.zoom = cam.zoom
                    MapStateHolder.pitch = cam.tilt
                    zoneDirty.value = true
                    // Markers are re-clustered from the items already loaded; no fetch happens
                    // here.
                    renderMarkers(maps, markerIndex, items, enabled, selected, resultCount, context)
                }
                // Launched on the composition's scope, so it is cancelled if the screen leaves the
                // composition; it takes the same state that loadZone takes.
                scope.launch(
                    block = LoadInitialMapZone(
                        context, maps, loading, zoneDirty, selected, mapUniverses, enabled, items, markerIndex, resultCount,
                    ),
                )
            }
        }
    }

    // Keyed on the lifecycle, so a new owner re-registers the observer; ON_CREATE is not forwarded
    // because onCreate already ran when the view was built.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> mapView.onStart()
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                Lifecycle.Event.ON_STOP -> mapView.onStop()
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        // Its result is the onDispose handle that DisposableEffect must return, built from the
        // same lifecycle, observer and holders.
        MapViewDisposeEffect(lifecycle, observer, views, maps)
    }

    Box(Modifier.fillMaxSize()) {
        // The factory returns the remembered view, so recomposition never creates a second map.
        AndroidView(factory = { mapView }, modifier = Modifier.fillMaxSize())

        Column(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // One chip per map universe; MapUniverseFilterItem is built with the shared state
                // and then invoked with the LazyItemScope and the index.
                items(mapUniverses.size) {
                    MapUniverseFilterItem(
                        mapUniverses, dark, scope, maps, markerIndex, enabled, selected, loading, zoneDirty, items, resultCount,
                    )(this, it)
                }
            }
            // Hidden while a load runs, so the button can't start a second search on top of one in
            // progress.
            if (zoneDirty.value && !loading.value) {
                Text(
                    "Rechercher dans cette zone",
                    color = KATheme.inkLight,
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp,
                    modifier = Modifier
                        .padding(top = 10.dp)
                        .background(KATheme.lime, CircleShape)
                        .clickable {
                            scope.launch(
                                block = SearchMapZone(
                                    context, maps, loading, zoneDirty, selected, mapUniverses, enabled, items, markerIndex, resultCount,
                                ),
                            )
                        }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                )
            }
            if (loading.value) CircularProgressIndicator(Modifier.padding(top = 10.dp), color = KATheme.ink(dark))
        }

        Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(12.dp)) {
            val item = selected.value
            // The list wins: while it is open, the selected-listing card is hidden even if a
            // listing is selected.
            if (showList.value) {
                // Filtered by enabled universes the same way renderMarkers filters, so the list
                // matches the markers drawn.
                val vis = items.value.filter { it.universeID in enabled.value }
                LazyColumn(
                    Modifier.fillMaxWidth().heightIn(max = 320.dp).background(KATheme.paper(dark)),
                    contentPadding = PaddingValues(8.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    items(vis.size) {
                        MapResultItem(
                            vis, maps, markerIndex, showList, selected, items, enabled, resultCount,
                        )(this, it)
                    }
                }
            } else if (item != null) {
                Column(Modifier.fillMaxWidth().background(KATheme.paper(dark)).padding(8.dp)) {
                    KAItemRow(item)
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                        // Clearing the selection only hides the card; the markers stay as they
                        // are.
                        TextButton(onClick = { selected.value = null }) { Text("Fermer", color = KATheme.ink2(dark)) }
                        TextButton(onClick = { nav.navigate("item/${encodeNavArg(item)}") }) {
                            Text("Voir l'annonce", color = KATheme.ink(dark), fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
            // The label names the view a tap switches to, e.g. "12 résultats · Liste" while the
            // map is shown.
            Row(
                Modifier
                    .padding(top = 8.dp)
                    .align(Alignment.CenterHorizontally)
                    .background(KATheme.inkLight, CircleShape)
                    .clickable { showList.value = !showList.value }
                    .padding(horizontal = 14.dp, vertical = 8.dp),
            ) {
                Text(
                    "${resultCount.value} résultats · " + if (showList.value) "Carte" else "Liste",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp,
                )
            }
        }
    }
}

/** Annonces de la zone visible : chaque univers activé en parallèle, puis les marqueurs. */
internal suspend fun loadZone(
    maps: Array<MapboxMap?>,
    loading: MutableState<Boolean>,
    zoneDirty: MutableState<Boolean>,
    selected: MutableState<KAItem?>,
    mapUniverses: List<Universe>,
    enabled: MutableState<Set<String>>,
    items: MutableState<List<KAItem>>,
    markerIndex: Map<Long, MapCluster>,
    resultCount: MutableState<Int>,
    context: Context,
) {
    // Does nothing until the map is ready.
    val map = maps[0] ?: return
    // Bounds are read once, before fetching, so moving the map during the load doesn't change the
    // zone searched.
    val bounds = map.projection.visibleRegion.latLngBounds
    loading.value = true
    // Universes are fetched concurrently and their lists concatenated in mapUniverses order; a
    // failure in any fetch cancels the rest and propagates out of loadZone.
    val found = coroutineScope {
        // Only enabled universes are fetched; with none enabled, found is empty and the map ends
        // up cleared.
        mapUniverses.filter { it.id in enabled.value }.map { u ->
            async(block = FetchMapZoneItems(u, bounds.lonWest, bounds.latSouth, bounds.lonEast, bounds.latNorth))
        }.awaitAll().flatten()
    }
    items.value = found
    // Also stored in MapStateHolder, which seeds items the next time MapScreen is composed.
    MapStateHolder.items = found
    zoneDirty.value = false
    loading.value = false
    // renderMarkers reads items.value, so it must follow the assignment above.
    renderMarkers(maps, markerIndex, items, enabled, selected, resultCount, context)
}

/** Un marqueur par groupe (titre de l'annonce seule, ou nombre d'annonces) ; markerIndex retient le groupe de chaque marqueur. */
internal fun renderMarkers(
    maps: Array<MapboxMap?>,
    markerIndex: Map<Long, MapCluster>,
    items: MutableState<List<KAItem>>,
    enabled: MutableState<Set<String>>,
    selected: MutableState<KAItem?>,
    resultCount: MutableState<Int>,
    context: Context,
) {
    val map = maps[0] ?: return
    // The cast relies on callers passing a mutable map, as MapScreen does with markerIndex.
    val index = markerIndex as MutableMap<Long, MapCluster>
    val bounds = map.projection.visibleRegion.latLngBounds
    val shown = items.value.filter { it.universeID in enabled.value }
    // Markers and the index are cleared together so that no old marker id still points to a
    // cluster.
    map.clear()
    index.clear()
    // Clustering gets the visible latitude and longitude spans, so each render groups listings for
    // the current zoom.
    for (cluster in ClusterEngine.clusterize(shown, bounds.latitudeSpan, bounds.longitudeSpan)) {
        val marker = map.addMarker(
            MarkerOptions()
                .position(LatLng(cluster.latitude, cluster.longitude))
                .title(if (cluster.isSingle) cluster.item.title else cluster.items.size.toString()),
        )
        index[marker.id] = cluster
    }
    resultCount.value = shown.size
    // Annonce seule : sélection ; groupe : zoom sur le groupe.
    map.setOnMarkerClickListener { marker ->
        val cluster = index[marker.id] ?: return@setOnMarkerClickListener false
        if (cluster.isSingle) {
            selected.value = cluster.item
        } else {
            // Zooms two levels in on the group's position over 420 ms, e.g. from zoom 11 to 13;
            // the camera stop that follows re-clusters at the new scale.
            map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(LatLng(cluster.latitude, cluster.longitude), map.cameraPosition.zoom + 2),
                420,
            )
        }
        true
    }
}
