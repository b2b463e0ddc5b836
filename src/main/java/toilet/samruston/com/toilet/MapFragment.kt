/*
 * Shows toilets from a shared ExploreViewModel as markers on a Google map and sends camera moves
 * back to that view model. The map arrives asynchronously, and mMap stays null until then, so a
 * response that comes in earlier adds no markers. Once the map is ready, the fragment styles it
 * and adds listeners. Info-window taps open a toilet's details, long presses start adding a
 * toilet, and camera changes request new data. Each toilets response is merged into a
 * marker-to-toilet map, which the info-window listener and the visible-marker count both read.
 */
package toilet.samruston.com.toilet

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import toilet.samruston.com.toilet.model.CustomPlace
import toilet.samruston.com.toilet.model.Toilet
import toilet.samruston.com.toilet.utils.MyLocation
import toilet.samruston.com.toilet.utils.Utils
import toilet.samruston.com.toilet.viewModels.ExploreViewModel

class MapFragment : Fragment() {

    /**
     * Assigned in onActivityCreated after setUpMapIfNeeded has requested the map. The map-ready
     * callback, the camera listener and the location observer all read it.
     */
    private lateinit var exploreViewModel: ExploreViewModel
    var mMap: GoogleMap? = null
    /**
     * Keys are markers currently on the map and values are the toilets they show. Matching against
     * responses uses Toilet equality, not identity.
     */
    private val toiletMarkerMap = HashMap<Marker, Toilet>()
    /**
     * Camera target and zoom at the last request sent to the view model. All start at 0.0, so the
     * first camera change away from the origin usually passes the distance test.
     */
    private var fromLatitude = 0.0
    private var fromLongitude = 0.0
    private var fromZoom = 0.0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpMapIfNeeded()
        // Scoped to the activity rather than this fragment, so the same view model instance is
        // shared with anything else in that activity.
        exploreViewModel = ViewModelProviders.of(activity!!).get(ExploreViewModel::class.java)
        exploreViewModel.toilets.observe(this, object : Observer<ExploreViewModel.ToiletRespone> {
            override fun onChanged(respone: ExploreViewModel.ToiletRespone?) {
                updateToilet(respone)
            }
        })
    }

    /**
     * Updates the toilet markers on screen and removes old ones.
     * @param respone The respone from the view model, containing a list of specific toilets.
     */
    fun updateToilet(respone: ExploreViewModel.ToiletRespone?) {

        // Both the map and a non-null response are needed; otherwise the response is ignored
        // entirely.
        if (mMap != null && respone != null) {

            // clear the current markers
            if (respone.local) {
                // A local response replaces everything, so both the tracking map and every map
                // marker are wiped before re-adding.
                toiletMarkerMap.clear()
                mMap!!.clear()
            } else {
                // -1.0 means no pruning radius was found.
                var maxDistance: Double = -1.0

                for (toilet in respone.toilets) {
                    // remove the markers of toilets that are in the response; their entries go
                    // once the pruning below has read them
                    for (pair in toiletMarkerMap) {
                        if (toilet == pair.value) {
                            pair.key.remove()
                        }
                    }
                }

                // distance of the last toilet in the response, if it already has a marker
                if (respone.toilets.size - 1 >= 0) {
                    // Its Manhattan distance from the response centre becomes the pruning radius.
                    // An empty list skips this block, and a toilet without a marker leaves the
                    // radius at -1.0.
                    val toilet = respone.toilets[respone.toilets.size - 1]
                    for (pair in toiletMarkerMap) {
                        if (pair.value == toilet) {
                            maxDistance = toilet.manhattanDistance(respone.latitude, respone.longitude)
                        }
                    }
                }

                // Example: with a radius of 0.05, a tracked toilet at 0.03 that is absent from the
                // response is removed, while one at 0.07 stays. The test is strict, so a toilet
                // exactly at the radius is kept.
                if (maxDistance != -1.0) {
                    // remove any toilets that exist locally within this distance but are not in the response
                    val iterator = toiletMarkerMap.iterator()
                    while (iterator.hasNext()) {
                        val pair = iterator.next()
                        val marker = pair.key
                        val toilet = pair.value
                        val distance = toilet.manhattanDistance(respone.latitude, respone.longitude)
                        if (distance < maxDistance && !respone.toilets.contains(toilet)) {
                            marker.remove()
                            iterator.remove()
                        }
                    }
                }
                // Drops the entries whose markers were already removed from the map in the first
                // loop, so the stale keys do not linger before fresh markers are added.
                toiletMarkerMap.values.removeAll(respone.toilets)
            }

            // Every toilet in the response gets a new marker. An empty list gives the range 0..-1,
            // which adds nothing.
            for (i in 0..(respone.toilets.size - 1)) {
                toiletMarkerMap.put(
                        mMap!!.addMarker(MarkerOptions()
                                .position(LatLng(respone.toilets[i].latitude, respone.toilets[i].longitude))
                                .snippet(resources.getString(R.string.tap_for_more_info))
                                .flat(false)
                                .icon(BitmapDescriptorFactory.fromResource(
                                        if (Utils.useBasicMapStyle(activity!!)) R.drawable.marker_dark else R.drawable.marker_white))
                                .title(respone.toilets[i].name)),
                        respone.toilets[i])
            }
        }
    }

    /**
     * Sets up the base map.
     * An attempt to setup the map will be made if needed
     */
    private fun setUpMapIfNeeded() {
        if (mMap == null) {
            (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(gmap: GoogleMap) {
                    mMap = gmap
                    if (mMap != null) {

                        val mapType = if (Utils.showSatellite(activity!!)) GoogleMap.MAP_TYPE_SATELLITE else GoogleMap.MAP_TYPE_NORMAL
                        if (mapType != mMap!!.mapType) {
                            mMap!!.mapType = mapType
                        }

                        mMap!!.setOnInfoWindowClickListener(object : GoogleMap.OnInfoWindowClickListener {
                            override fun onInfoWindowClick(marker: Marker) {
                                val i = Intent(activity, ToiletActivity::class.java)
                                // Looks up the toilet by the clicked marker instance and passes it
                                // to ToiletActivity under the key "toilet".
                                i.putExtra("toilet", toiletMarkerMap[marker])
                                startActivity(i)
                            }
                        })

                        mMap!!.uiSettings.isCompassEnabled = false
                        mMap!!.uiSettings.isZoomControlsEnabled = false
                        mMap!!.uiSettings.isMyLocationButtonEnabled = true
                        mMap!!.isIndoorEnabled = true
                        mMap!!.uiSettings.isMapToolbarEnabled = false

                        // The basic setting pairs basic_style with the dark marker; otherwise the
                        // style resource is paired with the white marker.
                        if (!Utils.useBasicMapStyle(activity!!)) {
                            mMap!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.style))
                        } else {
                            mMap!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.basic_style))
                        }

                        mMap!!.setOnMapLongClickListener(object : GoogleMap.OnMapLongClickListener {
                            override fun onMapLongClick(latLng: LatLng) {
                                // The pressed coordinates seed the new toilet's position.
                                startActivity(Intent(activity, AddToiletActivity::class.java)
                                        .putExtra("latitude", latLng.latitude)
                                        .putExtra("longitude", latLng.longitude))
                            }
                        })

                        mMap!!.setOnCameraChangeListener(object : GoogleMap.OnCameraChangeListener {
                            override fun onCameraChange(position: CameraPosition) {
                                val toLatitude = position.target.latitude
                                val toLongitude = position.target.longitude
                                val toZoom = position.zoom
                                var update = false

                                // if zoomed out a lot since last update
                                if (toZoom <= fromZoom - 2) {
                                    fromZoom = toZoom.toDouble()
                                    update = true
                                }

                                // if the manhattan distance moved is large
                                // or (if fewer than 20 markers are visible and the manhattan distance is moderate)
                                val distance = (Math.abs(toLatitude - fromLatitude) + Math.abs(toLongitude - fromLongitude))
                                // Distance is the sum of the latitude and longitude differences in
                                // degrees. Example: moving 0.03 in latitude and 0.01 in longitude
                                // gives 0.04, which triggers only when fewer than 20 markers are
                                // visible; a move of 0.25 always triggers.
                                if (distance > 0.2 || (countVisibleMarkers() < 20 && distance > 0.02)) {
                                    // The reference point moves only when this test passes, so
                                    // small drifts add up until they cross a threshold.
                                    fromLatitude = toLatitude
                                    fromLongitude = toLongitude
                                    update = true
                                }

                                if (update) {
                                    // Passes the raw target and zoom on every triggered change.
                                    // One call covers both the zoom and the distance reasons.
                                    exploreViewModel.setLocation(toLatitude, toLongitude, toZoom)
                                }
                            }
                        })

                        // The my-location layer is turned on only when permission is granted;
                        // failure leaves it off.
                        MyLocation.allowedToUseLocation(activity as MainActivity, object : MyLocation.PermissionCallback {
                            @SuppressLint("MissingPermission")
                            override fun onGranted() {
                                mMap!!.isMyLocationEnabled = true
                            }

                            override fun onFail() {
                            }
                        })

                        // Only when the view model holds no location yet is the camera centred on
                        // the device at zoom 12.
                        if (exploreViewModel.location.value == null) {
                            MyLocation.getLocation(activity as MainActivity, object : MyLocation.OnLocationListener {
                                override fun onLocation(location: Location) {
                                    moveCamera(location.latitude, location.longitude, 12f)
                                }

                                override fun onFail() {
                                }
                            })
                        }

                        // Every location value, including one already held by the view model,
                        // moves the camera to that place's own zoom.
                        exploreViewModel.location.observe(this@MapFragment, object : Observer<CustomPlace> {
                            override fun onChanged(place: CustomPlace?) {
                                moveCamera(place!!.latitude, place.longitude, place.zoom)
                            }
                        })
                    }
                }
            })
        }
    }

    /**
     * Moves the camera to a specific latitude, longitude and zoom
     */
    fun moveCamera(latitude: Double, longitude: Double, zoom: Float) {
        // Calls made before the map is ready are ignored.
        if (mMap != null) {
            mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), zoom))
        }
    }

    /**
     * Counts tracked markers inside the current visible bounds, returning 0 before the map is
     * ready. The camera listener uses it to loosen the distance threshold in sparse areas.
     */
    internal fun countVisibleMarkers(): Int {
        var visible = 0
        if (mMap != null) {
            val screenBounds = mMap!!.projection.visibleRegion.latLngBounds
            for (marker in toiletMarkerMap) {
                if (screenBounds.contains(marker.key.position)) {
                    visible++
                }
            }
        }
        return visible
    }
}
