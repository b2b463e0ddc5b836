/*
 * Lets the user place a toilet on a map and submit it with a name, an address and three yes/no
 * attributes. Each onResume asks for the map once; its callback centres on coordinates passed in
 * the intent or, once location permission is granted, on the device's last known fix, and drops a
 * marker there. A long press creates or moves the marker and starts a background reverse-geocode
 * that fills the address field. The toggle handlers flip the fee, key and disabled flags and
 * animate their highlight views, and submit sends the marker position, text fields and flags to
 * API.submitToilet, closing the screen when its callback runs.
 */
package toilet.samruston.com.toilet

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import kotlin.math.abs

import toilet.samruston.com.toilet.mvp.EmptyPresenter
import toilet.samruston.com.toilet.mvp.EmptyView
import toilet.samruston.com.toilet.utils.API
import toilet.samruston.com.toilet.utils.MyLocation
import toilet.samruston.com.toilet.utils.Utils

@Suppress("NAME_SHADOWING")
class AddToiletActivity : MyLocation.MyLocationActivity<EmptyPresenter, EmptyView>() {
    /**
     * Written only by the camera-change listener: fromZoom drops to the new zoom after a zoom-out
     * of two or more levels, and the from coordinates follow the camera centre once it moves more
     * than 0.1 degrees, summed over both axes.
     */
    internal var fromZoom: Double = 0.0
    internal var fromLongitude: Double = 0.0
    internal var fromLatitude: Double = 0.0
    /**
     * The latest fix, from getLastKnownLocation or the my-location listener; while it is null, the
     * listener treats the next fix as the first one.
     */
    internal var lastKnownLocation: Location? = null
    override fun buildPresenter(): EmptyPresenter {
        return EmptyPresenter()
    }

    /**
     * Null until getMapAsync delivers the map, and until then both moveCamera overloads do
     * nothing.
     */
    private var mMap: GoogleMap? = null
    /**
     * The chosen toilet position, null until placed; submit and updateAddress need it, and it is
     * never draggable, so only a long press moves it.
     */
    internal var marker: Marker? = null

    /**
     * Start false, are flipped by the toggle handlers, and are sent with submit.
     */
    private var fee = false
    private var key = false
    private var disabled = false

    @BindView(R.id.toggleFee)
    lateinit var toggleFee: RelativeLayout

    @BindView(R.id.toggleKey)
    lateinit var toggleKey: RelativeLayout

    @BindView(R.id.toggleDisabled)
    lateinit var toggleDisabled: RelativeLayout

    @BindView(R.id.submit)
    lateinit var submit: Button

    @BindView(R.id.address)
    lateinit var address: EditText

    @BindView(R.id.name)
    lateinit var name: EditText

    @BindView(R.id.enabledKeyIcon)
    lateinit var enabledKeyIcon: ImageView

    @BindView(R.id.enabledFeeIcon)
    lateinit var enabledFeeIcon: ImageView

    @BindView(R.id.enabledDisabledIcon)
    lateinit var enabledDisabledIcon: ImageView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_toilet)
        ButterKnife.bind(this)
        enabledFeeIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        enabledKeyIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        enabledDisabledIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
    }

    private fun setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            val mapFragment = supportFragmentManager
                    .findFragmentById(R.id.map) as SupportMapFragment
            mapFragment.getMapAsync { googleMap ->
                mMap = googleMap
                if (mMap != null) {
                    googleMap.mapType = if (Utils.showSatellite(applicationContext)) GoogleMap.MAP_TYPE_SATELLITE else GoogleMap.MAP_TYPE_NORMAL

                    // A default of -1.0 marks a missing extra, and the camera jumps to the extras
                    // unless both are -1.0, so latitude 51.5 with no longitude gives LatLng(51.5,
                    // -1.0).
                    val latitude = intent.getDoubleExtra("latitude", -1.0)
                    val longitude = intent.getDoubleExtra("longitude", -1.0)
                    if (latitude != -1.0 || longitude != -1.0) {
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(LatLng(latitude, longitude), 16f)))
                        marker = googleMap.addMarker(MarkerOptions().draggable(false)
                                .position(LatLng(latitude, longitude)))
                    } else {
                        // Without coordinates, it asks for location permission; nothing happens if
                        // it is refused.
                        MyLocation.allowedToUseLocation(this@AddToiletActivity, object: MyLocation.PermissionCallback {
                            override fun onFail() {

                            }

                            @SuppressLint("MissingPermission")
                            override fun onGranted() {
                                if (googleMap != null) {
                                    googleMap.isMyLocationEnabled = true
                                    // Zoom 14 at the cached fix; getLastKnownLocation also stores
                                    // that fix in lastKnownLocation, which changes how the
                                    // my-location listener behaves afterwards.
                                    val cameraUpdate = getLastKnownLocation()
                                    if (cameraUpdate != null) {
                                        googleMap.moveCamera(cameraUpdate)
                                        // moveCamera is immediate, so the camera target here is
                                        // the fix just used.
                                        marker = googleMap.addMarker(MarkerOptions().draggable(false)
                                                .position(LatLng(googleMap.cameraPosition.target.latitude,
                                                        googleMap.cameraPosition.target.longitude)))
                                    }

                                }
                            }
                        })

                    }

                    googleMap.uiSettings.isCompassEnabled = false
                    googleMap.uiSettings.isZoomControlsEnabled = false
                    googleMap.uiSettings.isMyLocationButtonEnabled = false

                    // Example: with fromZoom 16, zoom 13.5 passes 13.5 <= 14 and becomes fromZoom,
                    // while 15 does not; a move of 0.06 latitude plus 0.05 longitude (0.11)
                    // updates the from coordinates.
                    googleMap.setOnCameraChangeListener { cameraPosition ->
                        val latitude = cameraPosition.target.latitude
                        val longitude = cameraPosition.target.longitude
                        val zoom = cameraPosition.zoom.toDouble()
                        if (zoom <= fromZoom - 2) fromZoom = zoom
                        if (abs(latitude - fromLatitude) + abs(longitude - fromLongitude) > 0.1) {
                            fromLatitude = latitude
                            fromLongitude = longitude
                        }
                    }


                    // The first fix centres at zoom 16 and adds a marker if none exists. A later
                    // fix recentres only while the camera sits exactly on the previous fix, so
                    // once the user pans away the camera stops following; the marker itself is
                    // never moved here.
                    googleMap.setOnMyLocationChangeListener { myLocation ->
                        if(lastKnownLocation == null) {
                            moveCamera(myLocation.latitude, myLocation.longitude, 16f)
                            if(marker == null)  {
                                marker = googleMap.addMarker(MarkerOptions().draggable(false)
                                        .position(LatLng(myLocation.latitude, myLocation.longitude)))
                            }
                        } else if (lastKnownLocation?.latitude == googleMap.cameraPosition.target.latitude &&
                                lastKnownLocation?.longitude == googleMap.cameraPosition.target.longitude) {
                            if (googleMap.cameraPosition.target.latitude != myLocation.latitude ||
                                    googleMap.cameraPosition.target.longitude != myLocation.longitude) {
                                moveCamera(myLocation.latitude, myLocation.longitude, 16f)
                                if(marker == null)  {
                                    marker = googleMap.addMarker(MarkerOptions().draggable(false)
                                            .position(LatLng(myLocation.latitude, myLocation.longitude)))
                                }
                            }
                        }

                        // Stored on every fix, so the next comparison is against this one.
                        lastKnownLocation = myLocation
                    }

                    // The camera pans to the pressed point at its current zoom, and the address
                    // field is refreshed for the new marker position.
                    googleMap.setOnMapLongClickListener {
                        if(marker == null) {
                            marker = googleMap.addMarker(MarkerOptions().draggable(false)
                                    .position(it))
                        } else {
                            marker?.position = it
                        }
                        moveCamera(it.latitude, it.longitude)
                        updateAddress()
                    }

                    // Fills the address for a marker placed above; if no marker exists yet, it
                    // does nothing.
                    updateAddress()

                }

            }
        }
    }

    /**
     * The Geocoder lookup runs on a new thread, and the result is written on the UI thread,
     * replacing whatever the address field held. It does nothing if there is no marker.
     */
    fun updateAddress() {
        if (marker != null) {
            val latitude = marker?.position?.latitude
            val longitude = marker?.position?.longitude
            if (latitude != null && longitude != null) {
                Thread {
                    val address = getAddress(latitude, longitude)
                    runOnUiThread {
                        this@AddToiletActivity.address.setText(address)
                    }
                }.start()
            }
        }
    }

    /**
     * Pans at the current zoom, with an animation.
     */
    fun moveCamera(latitude: Double, longitude: Double) {
        if (mMap != null) {
            mMap!!.animateCamera(CameraUpdateFactory.newLatLng(LatLng(latitude, longitude)))
        }
    }

    /**
     * Same as above, but also sets the zoom level.
     */
    fun moveCamera(latitude: Double, longitude: Double, zoom: Float) {
        if (mMap != null) {
            mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), zoom))
        }
    }

    /**
     * Returns "" when no geocoder backend is present on the device.
     */
    fun getAddress(latitude: Double, longitude: Double): String {
        if(Geocoder.isPresent()) {
            val gc = Geocoder(this)
            try {
                val address = gc.getFromLocation(latitude, longitude, 1)
                // Joins the first two address lines, leaving out a missing one. An empty result
                // list or a geocoder error is caught and gives "".
                return listOfNotNull(address[0].getAddressLine(0), address[0].getAddressLine(1)).joinToString(", ")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return ""
    }

    /**
     * Runs on every resume, but the map is only requested while mMap is still null.
     */
    override fun onResume() {
        super.onResume()
        setUpMapIfNeeded()
    }

    /**
     * Shows or hides the highlight view for one toggle: a circular animation on Lollipop and
     * later, a plain visibility flip on older versions.
     */
    fun toggleIt(id: Int) {
        val view = findViewById<View>(id) as RelativeLayout

        val disabledDisabled = findViewById<View>(R.id.disabledDisabled) as RelativeLayout

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A view still shrinking holds its animator in its tag and counts as hidden.
            if (view.visibility == View.VISIBLE && view.tag == null) {
                // Half the view's diagonal, so the circle covers the corners: a 200 by 100 view
                // gives sqrt(100² + 50²) ≈ 111.8, truncated to 111.
                val finalRadius = Math.pow(Math.pow(((view.width / 2).toDouble()), 2.0) + Math.pow(((view.height / 2).toDouble()), 2.0), 0.5).toInt()
                // Shrinks from the full radius to 0 around the view's centre.
                val anim = ViewAnimationUtils.createCircularReveal(view, view.width / 2, view.height / 2, finalRadius.toFloat(), 0f)
                anim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    // The view is hidden only once the shrink finishes, so the animation stays
                    // visible until then. A cancelled animation ends here too.
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = View.GONE
                        view.tag = null
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                // The tag is set before starting, so a tap during the shrink takes the reveal
                // branch and cancels this animator.
                view.tag = anim
                anim.start()

            } else {
                (view.tag as Animator?)?.cancel()
                // Set after the cancel above, because cancelling fires onAnimationEnd, which sets
                // GONE and clears the tag.
                view.visibility = View.VISIBLE
                // The reveal's centre and radius come from the size of the disabledDisabled
                // layout, not the toggled view.
                val finalRadius = Math.pow(Math.pow((disabledDisabled.width / 2).toDouble(), 2.0) + Math.pow((disabledDisabled.height / 2).toDouble(), 2.0), 0.5).toInt()
                val anim = ViewAnimationUtils.createCircularReveal(view, disabledDisabled.width / 2, disabledDisabled.height / 2, 0f, finalRadius.toFloat())
                anim.start()
            }
        } else {
            if (view.visibility == View.VISIBLE) {
                view.visibility = View.GONE
            } else {
                view.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Picks the best enabled provider for fine accuracy. It returns null if there is no provider
     * or no cached fix; otherwise it returns a zoom-14 update and records the fix in
     * lastKnownLocation.
     */
    @SuppressLint("MissingPermission")
    fun getLastKnownLocation(): CameraUpdate? {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_FINE
        val provider = locationManager.getBestProvider(criteria, true)


        if (provider != null) {
            val location = locationManager.getLastKnownLocation(provider)
            if (location != null) {
                lastKnownLocation = location
                return CameraUpdateFactory
                        .newCameraPosition(CameraPosition.fromLatLngZoom(LatLng(
                                location.latitude, location.longitude), 14f))
            }
        }
        return null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (up) button closes the screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Does nothing silently if either coordinate is exactly 0.0; name and address are sent as
     * typed, even if empty.
     */
    @OnClick
    fun submit() {
        if (marker != null) {
            val latitude = marker?.position?.latitude
            val longitude = marker?.position?.longitude
            val name = name.text.toString()
            val address = address.text.toString()
            if (latitude != null && longitude != null) {
                if (latitude != 0.0 && longitude != 0.0) {
                    // The toast and finish are posted to the UI thread from the completion
                    // callback.
                    API.submitToilet(this@AddToiletActivity, name, address, latitude, longitude, fee, key, disabled) {
                        runOnUiThread {
                            Toast.makeText(this@AddToiletActivity, R.string.thank_you, Toast.LENGTH_LONG).show()
                            finish()
                        }
                    }
                }
            }
        } else {
            Toast.makeText(this, "Long press on map to select toilet location", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The view animation and the flag flip happen together on each tap, so the highlight stays in
     * step with fee.
     */
    @OnClick
    fun toggleFee() {
        toggleIt(R.id.enabledFee)
        fee = !fee
    }

    @OnClick
    fun toggleKey() {
        toggleIt(R.id.enabledKey)
        key = !key
    }

    @OnClick
    fun toggleDisabled() {
        toggleIt(R.id.enabledDisabled)
        disabled = !disabled
    }

    /**
     * This screen supplies no presenter view.
     */
    override fun getPresenterView(): EmptyView? {
        return null
    }
}
