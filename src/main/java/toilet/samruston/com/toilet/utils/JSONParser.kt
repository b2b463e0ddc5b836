/*
 * Turns JSON strings into model objects: a toilet list from a top-level array, a CustomPlace with
 * a map zoom from a place-details response, and CustomAddress suggestions from an autocomplete
 * response. parseToilets catches errors and returns whatever it managed to parse.
 * parsePlaceDetails and parseAutoComplete let exceptions reach the caller. parsePlaceDetails calls
 * getZoomLevel to choose the zoom from the result's types.
 */
package toilet.samruston.com.toilet.utils

import android.content.Context

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import toilet.samruston.com.toilet.R
import toilet.samruston.com.toilet.model.CustomAddress
import toilet.samruston.com.toilet.model.CustomPlace
import toilet.samruston.com.toilet.model.Toilet
import kotlin.math.min

object JSONParser {

    /**
     * If the string isn't a JSON array, the result is an empty list. An entry that lacks a field
     * or has a wrong type is skipped and its stack trace printed, while the other entries are
     * kept.
     */
    fun parseToilets(context: Context, json: String): ArrayList<Toilet> {
        val toilets = ArrayList<Toilet>()
        try {
            val mainObject = JSONArray(json)
            // All entries are cast up front; a non-object entry aborts the whole parse
            val jsonObjects = (0 until mainObject.length()).map { mainObject.get(it) as JSONObject }
            for (jsonObject in jsonObjects) {
                try {
                    val toilet = Toilet()
                    toilet.name = jsonObject.getString("name")
                    toilet.disabled = jsonObject.getInt("disabled")
                    toilet.latitude = jsonObject.getDouble("latitude")
                    toilet.longitude = jsonObject.getDouble("longitude")
                    toilet.key = jsonObject.getInt("key")
                    toilet.address = jsonObject.getString("address")
                    toilet.fee = jsonObject.getInt("fee")
                    toilet.id = jsonObject.getInt("id")
                    toilet.rating = jsonObject.getDouble("rating")
                    // An empty name falls back to the localized R.string.toilet label.
                    if (toilet.name == "") {
                        toilet.name = context.resources.getString(R.string.toilet)
                    }
                    toilets.add(toilet)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return toilets
    }

    @Throws(JSONException::class)
    fun parsePlaceDetails(json: String): CustomPlace {
        val jsonObject = JSONObject(json)
        // A response without result, types or geometry.location throws JSONException here.
        val root = jsonObject.getJSONObject("result")
        val types = root.getJSONArray("types")
        val jsonResult = root.getJSONObject("geometry").getJSONObject("location")
        val latitude = jsonResult.getDouble("lat")
        val longitude = jsonResult.getDouble("lng")
        val place = CustomPlace()
        place.latitude = latitude
        place.longitude = longitude
        place.zoom = getZoomLevel(types)
        return place
    }

    @Throws(JSONException::class)
    fun getZoomLevel(types: JSONArray): Float {
        val streetAddressTypes = arrayOf("street_address")
        val sublocalityTypes = arrayOf("sublocality")
        val localityTypes = arrayOf("locality", "administrative_area_level_1")
        val countryTypes = arrayOf("country")
        // Types are checked in array order and the first match wins. For example,
        // ["country","locality"] gives 7, while ["locality","country"] gives 12.
        for (i in 0 until types.length()) {
            val type = types.getString(i)
            if (streetAddressTypes.contains(type)) {
                return 13f
            }
            if (sublocalityTypes.contains(type)) {
                return 13f
            }
            if (localityTypes.contains(type)) {
                return 12f
            }
            if (countryTypes.contains(type)) {
                return 7f
            }
        }
        // If no type is recognized, or the array is empty, the zoom defaults to 13.
        return 13f
    }

    // Get an array list of addresses from the autocomplete json, at most limit entries
    fun parseAutoComplete(json: String, limit: Int): ArrayList<CustomAddress> {
        val jsonObject = JSONObject(json)
        val predictions = jsonObject.getJSONArray("predictions")
        // Iterate through predictions
        val autoCompleteList = ArrayList<CustomAddress>()
        // The count is capped at limit. A zero or negative limit yields an empty list, and a limit
        // above the prediction count takes every prediction.
        for (i in 0 until min(predictions.length(), limit)) {
            // A prediction that isn't an object throws ClassCastException rather than
            // JSONException.
            val obj = predictions.get(i) as JSONObject
            val placeId = obj.getString("place_id")
            val description = obj.getString("description")
            val address = CustomAddress(id = placeId, name = description)
            autoCompleteList.add(address)
        }
        return autoCompleteList
    }
}
