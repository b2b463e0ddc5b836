/*
 * Exposes the device location and a list of nearby toilets as read-only LiveData. loadToilets asks
 * MyLocation for a location, publishes it, then fetches toilets for those coordinates through API
 * and publishes the list. The toilet LiveData also serves as the "already loaded" marker.
 */
package toilet.samruston.com.toilet.viewModels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.location.Location
import java.util.ArrayList

import toilet.samruston.com.toilet.model.Toilet
import toilet.samruston.com.toilet.utils.API
import toilet.samruston.com.toilet.utils.MyLocation

class NearViewModel(application: Application) : AndroidViewModel(application) {

    private val nearToilets = MutableLiveData<ArrayList<Toilet>>()
    private val locationLive = MutableLiveData<Location>()

    val toilets:LiveData<ArrayList<Toilet>>
        get() = nearToilets
    val location:LiveData<Location>
        get() = locationLive


    fun loadToilets(){
        // Once a list has arrived, later calls reuse it. A call made before the first answer still
        // starts another lookup.
        if (nearToilets.value != null) return

        MyLocation.getLocationBackground(getApplication(), object : MyLocation.OnLocationListener {
            override fun onLocation(location: Location) {
                val latitude = location.latitude
                val longitude = location.longitude
                // Published before the toilet request, so observers get the position ahead of the
                // list.
                locationLive.value = location
                API.getToilets(getApplication(), latitude, longitude) {
                    nearToilets.value = it
                }
            }
            override fun onFail() {

            }
        })
    }

}
