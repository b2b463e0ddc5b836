/*
 * Shows the details of one toilet passed in the launching Intent under "toilet". It fills in the
 * name, the address and three status tiles (disabled access, key, fee), centres a styled map on
 * the toilet with a marker, and asks the API whether the toilet is closed, collapsing the tiles if
 * so. The options menu offers back navigation, sharing a maps link as plain text, and a report
 * dialog whose checkboxes are prefilled from the toilet and submitted through the API. Every
 * handler reads the lateinit toilet, so it relies on onCreate having run first.
 */
package toilet.samruston.com.toilet

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions

import toilet.samruston.com.toilet.model.Toilet
import toilet.samruston.com.toilet.utils.API
import toilet.samruston.com.toilet.utils.Utils

class ToiletActivity : AppCompatActivity() {

  /**
   * Set once in onCreate from the Intent extra and only read afterwards.
   */
  private lateinit var toilet: Toilet

  /**
   * These views are filled by ButterKnife.bind in onCreate; reading one before that throws because
   * it is lateinit.
   */
  @BindView(R.id.title) lateinit var title: TextView
  @BindView(R.id.title1) lateinit var title1: TextView
  @BindView(R.id.title2) lateinit var title2: TextView
  @BindView(R.id.title3) lateinit var title3: TextView
  @BindView(R.id.subtitle1) lateinit var subtitle1: TextView
  @BindView(R.id.subtitle2) lateinit var subtitle2: TextView
  @BindView(R.id.subtitle3) lateinit var subtitle3: TextView
  @BindView(R.id.address) lateinit var address: TextView
  @BindView(R.id.icon1) lateinit var icon1: ImageView
  @BindView(R.id.icon2) lateinit var icon2: ImageView
  @BindView(R.id.icon3) lateinit var icon3: ImageView
  @BindView(R.id.feeContainer) lateinit var feeContainer: RelativeLayout
  @BindView(R.id.disabledContainer) lateinit var disabledContainer: RelativeLayout
  @BindView(R.id.keyContainer) lateinit var keyContainer: RelativeLayout
  @BindView(R.id.toolbar) lateinit var toolbar: Toolbar
  @BindView(R.id.fab) lateinit var floatingActionButton: FloatingActionButton

  @SuppressLint("RestrictedApi")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_view_toilet)
    ButterKnife.bind(this)

    // The cast throws if the extra is missing, since null cannot become a non-null Toilet, or if
    // it holds another type.
    toilet = intent.getSerializableExtra("toilet") as Toilet

    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayShowHomeEnabled(true)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    // With an empty action bar title, the name is shown only in the title view below.
    supportActionBar?.setTitle("")

    val green = resources.getColor(R.color.green)
    val red = resources.getColor(R.color.red)
    // The Long literal is narrowed with toInt, which keeps its ARGB bits in a signed Int as the
    // color setters expect.
    val grey = 0xFFEEEEEE.toInt()
    val textColor = resources.getColor(R.color.textColor)

    // set the toilet name
    title.text = toilet.name

    // set the address
    if (toilet.address.isNullOrEmpty()) {
      address.setText(R.string.no_address_available)
    } else {
      address.text = toilet.address
    }

    // set the various items
    title1.setText(R.string.disabled_access)
    title2.setText(R.string.requires_key)
    title3.setText(R.string.requires_fee)

    // Both -1 and 0 count as unknown, giving a grey tile, the outlined icon and "information
    // unavailable". Any other value, such as 1, gives a red tile with white icon and text.
    if (toilet.key == -1 || toilet.key == 0) {
      icon2.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
      icon2.setImageResource(R.drawable.key_disabled)
      subtitle2.setText(R.string.information_unavailable)
      keyContainer.setBackgroundDrawable(Utils.createBackgroundDrawable(this, grey, true, true, true, true))
    } else {
      icon2.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
      icon2.setImageResource(R.drawable.key)
      subtitle2.setText(R.string.toilet_requires_key)
      subtitle2.setTextColor(Color.WHITE)
      title2.setTextColor(Color.WHITE)
      keyContainer.setBackgroundDrawable(Utils.createBackgroundDrawable(this, red, true, true, true, true))
    }

    // Uses the same -1/0 rule as the key tile, with a red tile when a fee is required.
    if (toilet.fee == -1 || toilet.fee == 0) {
      icon3.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
      icon3.setImageResource(R.drawable.fee_disabled)
      subtitle3.setText(R.string.information_unavailable)
      feeContainer.setBackgroundDrawable(Utils.createBackgroundDrawable(this, grey, true, true, true, true))
    } else {
      icon3.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
      icon3.setImageResource(R.drawable.fee)
      title3.setTextColor(Color.WHITE)
      subtitle3.setText(R.string.toilet_requires_fee)
      feeContainer.setBackgroundDrawable(Utils.createBackgroundDrawable(this, red, true, true, true, true))
      subtitle3.setTextColor(Color.WHITE)
    }

    // Uses the same -1/0 test, but the positive case paints the tile green instead of red.
    if (toilet.disabled == 0 || toilet.disabled == -1) {
      icon1.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
      icon1.setImageResource(R.drawable.wheelchair_disabled)
      subtitle1.setText(R.string.information_unavailable)
      disabledContainer.setBackgroundDrawable(Utils.createBackgroundDrawable(this, grey, true, true, true, true))
    } else {
      icon1.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
      icon1.setImageResource(R.drawable.wheelchair)
      subtitle1.setText(R.string.yes_it_has_disabled_access)
      subtitle1.setTextColor(Color.WHITE)
      title1.setTextColor(Color.WHITE)
      disabledContainer.setBackgroundDrawable(Utils.createBackgroundDrawable(this, green, true, true, true, true))
    }

    val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
    // The callback runs when the map is ready, which may be after the closed check below has
    // already answered.
    mapFragment.getMapAsync { googleMap ->
      googleMap?.let {

        // The same setting picks the marker at the addMarker call: the basic style gets the dark
        // marker and the full style the white one.
        if (!Utils.useBasicMapStyle(this@ToiletActivity)) {
          googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
            this@ToiletActivity, R.raw.style))
        } else {
          googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
            this@ToiletActivity, R.raw.basic_style))
        }

        // moveCamera jumps at zoom 17 without animating, and the marker is placed at the same
        // coordinates.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(toilet.latitude, toilet.longitude), 17f))
        googleMap.addMarker(MarkerOptions().position(LatLng(toilet.latitude, toilet.longitude))
          .flat(false)
          .icon(BitmapDescriptorFactory.fromResource(
            if (Utils.useBasicMapStyle(this@ToiletActivity)) R.drawable.marker_dark else R.drawable.marker_white
          )))
      }
    }

    // The button gets a white background, and its icon is tinted blue with SRC_IN.
    floatingActionButton.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
    floatingActionButton.setColorFilter(resources.getColor(R.color.blue), PorterDuff.Mode.SRC_IN)

    // When the callback gets true, it hides all three tiles and turns the title into a red "Toilet
    // Closed". On false the screen stays as filled above.
    API.isToiletClosed(this, toilet.id, toilet.latitude, toilet.longitude, {
      if (it) {
        title.text = "Toilet Closed"
        disabledContainer.visibility = View.GONE
        keyContainer.visibility = View.GONE
        feeContainer.visibility = View.GONE
        title.setTextColor(Color.RED)
      }
    })

  }


  /**
   * Returns true for home and share. The report branch shows its dialog and then falls through to
   * return false, as do unknown ids.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      finish()
      return true
    }
    if (item.itemId == R.id.share) {
      val text = "${toilet.name} http://maps.google.com/?q=${toilet.latitude},${toilet.longitude}"
      val sendIntent = Intent(Intent.ACTION_SEND)
      sendIntent.type = "text/plain"
      sendIntent.putExtra(Intent.EXTRA_TEXT, text)
      startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.share)))
      return true
    }
    if (item.itemId == R.id.report) {
      // With a null parent, any layout params on the dialog layout's root are not applied.
      val dialogView = layoutInflater.inflate(R.layout.incorrect_dialog, null)
      val dialog = AlertDialog.Builder(this)
        .setTitle("Incorrect Details")
        .setPositiveButton("Submit", { dialog, i ->

          val fee = dialogView.findViewById<CheckBox>(R.id.fee)
          val key = dialogView.findViewById<CheckBox>(R.id.key)
          val disabled = dialogView.findViewById<CheckBox>(R.id.disabled)
          val closed = dialogView.findViewById<CheckBox>(R.id.closed)
          val name = dialogView.findViewById<EditText>(R.id.name)

          // A closed report is sent on its own; in that case the fee, key, disabled and name
          // values are not submitted.
          if (closed.isChecked) {
            API.closedToilet(this, toilet.id, {
              // The toast and cancel are posted to the UI thread whatever thread the API answers
              // on.
              runOnUiThread {
                Toast.makeText(this, "Closed report submitted, it will be reviewed shortly", Toast.LENGTH_SHORT).show()
                dialog.cancel()
              }
            })
          } else {
            // Sends the current box states and the edited name text, e.g. fee unchecked, key
            // checked, disabled unchecked, "Park Loo".
            API.incorrectDetails(this, toilet.id,
              fee.isChecked, key.isChecked, disabled.isChecked, name.text.toString(),
              {
                runOnUiThread {
                  Toast.makeText(this, "Report submitted, it will be reviewed shortly", Toast.LENGTH_SHORT).show()
                  dialog.cancel()
                }
              }
            )
          }

        })
        .create()
      // The view is set on the built dialog, and the lookups below come after show(), once the
      // dialog content is installed. Each lookup throws if the layout lacks that id.
      dialog.setView(dialogView)
      dialog.show()

      val feeContainer = dialog.findViewById<RelativeLayout>(R.id.feeContainer)!!
      val keyContainer = dialog.findViewById<RelativeLayout>(R.id.keyContainer)!!
      val closedContainer = dialog.findViewById<RelativeLayout>(R.id.closedContainer)!!
      val disabledContainer = dialog.findViewById<RelativeLayout>(R.id.disabledContainer)!!
      val fee = dialog.findViewById<CheckBox>(R.id.fee)!!
      val key = dialog.findViewById<CheckBox>(R.id.key)!!
      val disabled = dialog.findViewById<CheckBox>(R.id.disabled)!!
      val closed = dialog.findViewById<CheckBox>(R.id.closed)!!
      val name = dialog.findViewById<EditText>(R.id.name)!!

      name.setText(toilet.name)

      // Prefills with the same rule as the tiles: a box is checked unless the value is 0 or -1.
      fee.isChecked = toilet.fee != 0 && toilet.fee != -1
      key.isChecked = toilet.key != 0 && toilet.key != -1
      disabled.isChecked = toilet.disabled != 0 && toilet.disabled != -1

      // Tapping anywhere on a row flips its checkbox, in the same way as tapping the box itself.
      feeContainer.setOnClickListener { fee.isChecked = fee.isChecked.not() }
      keyContainer.setOnClickListener { key.isChecked = key.isChecked.not() }
      disabledContainer.setOnClickListener { disabled.isChecked = disabled.isChecked.not() }
      closedContainer.setOnClickListener { closed.isChecked = closed.isChecked.not() }
    }
    return false
  }


  /**
   * Opens directions to this toilet's coordinates through navigate.
   */
  @OnClick fun directions() {
    navigate(this, toilet.latitude, toilet.longitude)
  }

  companion object {
    /**
     * Starts an ACTION_VIEW intent for a maps URL whose daddr is the destination, e.g.
     * daddr=51.5,-0.12. The system picks which app handles it, and startActivity throws
     * ActivityNotFoundException if no app can.
     */
    fun navigate(context: Context, latitude: Double, longitude: Double) {
      context.startActivity(Intent(Intent.ACTION_VIEW,
        Uri.parse("http://maps.google.com/maps?daddr=$latitude,$longitude")))
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // Inflates the share and report items that onOptionsItemSelected handles.
    menuInflater.inflate(R.menu.toilet, menu)
    return super.onCreateOptionsMenu(menu)
  }
}
