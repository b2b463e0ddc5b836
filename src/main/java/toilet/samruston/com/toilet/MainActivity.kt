/*
 * Hosts the main screen: a toolbar, a bottom bar that switches between a map container and a
 * nearby container, a search bar, an ad area and a button that opens the add-toilet screen. A tab
 * press only stores the item id in NavigationViewModel. The activity observes that value, and
 * onChanged calls loadTab to show one container and hide the other. showingSearch records whether
 * the search bar is open, so the back button and the search icon close it first. The presenter is
 * built with the activity's lifecycle, and it reports back through message and changeAds.
 */
package toilet.samruston.com.toilet

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import toilet.samruston.com.toilet.mvp.MainPresenter
import toilet.samruston.com.toilet.mvp.MainView
import toilet.samruston.com.toilet.utils.AdBuddy
import toilet.samruston.com.toilet.utils.MyLocation
import toilet.samruston.com.toilet.utils.Utils
import toilet.samruston.com.toilet.viewModels.ExploreViewModel
import toilet.samruston.com.toilet.viewModels.NavigationViewModel

class MainActivity : MyLocation.MyLocationActivity<MainPresenter, MainView>(),
        Observer<Int>,
        BottomNavigationView.OnNavigationItemSelectedListener,
        AdapterView.OnItemClickListener, MainView {

    override fun buildPresenter() = MainPresenter(lifecycle)

    override fun getPresenterView(): MainView = this

    @BindView(R.id.toolbar) lateinit var toolbar: Toolbar
    @BindView(R.id.frameLayoutMap) lateinit var frameLayoutMap: FrameLayout
    @BindView(R.id.frameLayoutNear) lateinit var frameLayoutNear: FrameLayout
    @BindView(R.id.searchText) lateinit var searchText: AutoCompleteTextView
    @BindView(R.id.bottomBar) lateinit var bottomNavigationView: BottomNavigationView
    @BindView(R.id.searchIcon) lateinit var searchIcon: ImageView
    @BindView(R.id.searchBar) lateinit var searchBar: RelativeLayout
    @BindView(R.id.adContainer) lateinit var adContainer: LinearLayout
    @BindView(R.id.fab) lateinit var floatingActionButton: FloatingActionButton

    /**
     * True from showSearch until hideSearch; onBackPressed and pressSearch read it to decide
     * whether to close the bar.
     */
    private var showingSearch = false
    private lateinit var exploreViewModel: ExploreViewModel
    /**
     * Nullable, but assigned in onCreate before the navigation listener is registered, so the
     * non-null assertions later hold once onCreate has run.
     */
    private var navigationViewModel: NavigationViewModel? = null

    /**
     * Creates the Main Activity
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Binding must come after setContentView, because the annotated views are looked up in the
        // inflated layout; reading them earlier throws for the uninitialized lateinit properties.
        ButterKnife.bind(this)

        // Both models are scoped to this activity through ViewModelProviders, so they survive
        // configuration changes and keep the selected tab.
        exploreViewModel = ViewModelProviders.of(this)[ExploreViewModel::class.java]
        navigationViewModel = ViewModelProviders.of(this)[NavigationViewModel::class.java]
        // Selection changes reach loadTab only through onChanged. The stored selection is
        // delivered once the activity starts, after the default map tab set below, so a kept
        // selection wins.
        navigationViewModel!!.selected.observe(this, this)

        setSupportActionBar(toolbar)
        Utils.defaultSettings(this)
        bottomNavigationView.setOnNavigationItemSelectedListener(this)
        Utils.addSession(this)
        // With nothing stored, frameLayoutMap becomes VISIBLE and frameLayoutNear GONE.
        loadTab(R.id.map)
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.frameLayoutNear, NearFragment()).commit()
            supportFragmentManager.beginTransaction().add(R.id.frameLayoutMap, MapFragment()).commit()
        }

        searchText.onItemClickListener = this
        // The button is tinted black and its icon white; SRC_IN colours only the icon's opaque
        // pixels.
        floatingActionButton.backgroundTintList = ColorStateList.valueOf(Color.BLACK)
        floatingActionButton.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN)
    }

    /**
     * Loads the appropriate tab for the currently selected menu item
     */
    fun loadTab(tabId: Int) {
        // Any id other than map or near_me hides both containers.
        frameLayoutMap.visibility = if (tabId == R.id.map) View.VISIBLE else View.GONE
        frameLayoutNear.visibility = if (tabId == R.id.near_me) View.VISIBLE else View.GONE
    }

    override fun onBackPressed() {
        // An open search bar takes the first back press, and only a later press leaves the
        // activity.
        if (showingSearch) hideSearch()
        else super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true only for settings, which marks it handled; every other id returns false as
        // unhandled.
        return when (item.itemId) {
            R.id.settings -> {
                startActivity(Intent(this, SettingsActivity::class.java)); true
            }
            else -> false
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Hides the search bar properly and clears the search.
     */
    fun hideSearch() {
        showingSearch = false
        // currentFocus is null when no view holds focus; then the keyboard step is skipped, and
        // the bar is still hidden and cleared.
        val view = currentFocus
        view?.let {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
            it.clearFocus()
        }
        // INVISIBLE keeps the bar's space in the layout, unlike the GONE used in loadTab.
        searchBar.visibility = View.INVISIBLE
        searchText.setText("")
    }

    /**
     * Shows the search bar and displays the software keyboard
     */
    fun showSearch() {
        showingSearch = true
        searchBar.visibility = View.VISIBLE
        searchText.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // requestFocus runs first so the keyboard has a focused field; SHOW_IMPLICIT asks for the
        // keyboard without forcing it.
        imm.toggleSoftInputFromWindow(searchText.applicationWindowToken, InputMethodManager.SHOW_IMPLICIT, 0)
    }

    @OnClick(R.id.fab)
    fun addToilet() {
        startActivity(Intent(this, AddToiletActivity::class.java))
    }

    @OnClick(R.id.searchIcon)
    fun pressSearch() {
        if (showingSearch) hideSearch()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Only stores the id; the container switches when the observer calls onChanged. Returning
        // true lets the bar mark the item as selected.
        navigationViewModel!!.setSelected(item.itemId)
        return true
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Picking a suggestion closes the search bar and empties its text.
        hideSearch()
    }

    override fun onChanged(tabId: Int?) {
        // The !! assumes the selected value is never null.
        loadTab(tabId!!)
    }

    override fun message(message: String) {
        // The toast is built inside Utils.onMainThread rather than directly in the calling thread.
        Utils.onMainThread {
            Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun changeAds(show: Boolean) {
        if (show)
        AdBuddy.showAds(adContainer)
        else AdBuddy.hideAds(adContainer)
    }

}
