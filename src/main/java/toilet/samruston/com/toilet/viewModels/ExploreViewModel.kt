package toilet.samruston.com.toilet.viewModels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import java.util.ArrayList

import toilet.samruston.com.toilet.model.CustomPlace
import toilet.samruston.com.toilet.model.Toilet
import toilet.samruston.com.toilet.utils.API

class ExploreViewModel(application: Application) : AndroidViewModel(application) {

    data class ToiletRespone(val toilets:ArrayList<Toilet>,val local:Boolean,
                             val latitude:Double,val longitude:Double)

    private val nearToilets = MutableLiveData<ToiletRespone>()
    private val place: MutableLiveData<CustomPlace> = MutableLiveData()

    val toilets: LiveData<ToiletRespone>
        get() = nearToilets
    val location: LiveData<CustomPlace>
        get() = place


    /**
     * Stores the new point first, because loadToilets reads it back from place.
     */
    fun setLocation(latitude: Double, longitude: Double, zoom: Float){
        place.value = CustomPlace(latitude,longitude,zoom)
        loadToilets()
    }

    fun loadToilets(){
        // Nothing to search around until setLocation has run at least once.
        if (place.value == null) return
        // Each answer carries the point it was asked for, even if the place has moved since.
        val latitude = place.value!!.latitude
        val longitude = place.value!!.longitude
        API.getToilets(getApplication(),
                latitude,
                longitude,true){
            // Both calls post to the same LiveData. The server is asked once the local list is
            // in, so its answer is the later one. The local flag tells observers which call the
            // list came from.
            nearToilets.value = ToiletRespone(it,true,
                    latitude,
                    longitude)
            API.getToilets(getApplication(),
                    latitude,
                    longitude){
                nearToilets.value = ToiletRespone(it,false,
                        latitude,
                        longitude)
            }
        }
    }

}
