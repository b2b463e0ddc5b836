package toilet.samruston.com.toilet.utils

import android.content.Context

import com.squareup.okhttp.Callback
import com.squareup.okhttp.FormEncodingBuilder
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.squareup.okhttp.Response

import java.io.IOException
import java.util.ArrayList

import toilet.samruston.com.toilet.database.DatabaseHelper
import toilet.samruston.com.toilet.model.Toilet

/**
 * The API used for anything networking.
 */
object API {

    internal val endpoint = "http://www.toiletapps.example/app-apis/flush/"
    internal val USER_AGENT = "Flush/v1.0"
    internal val client = OkHttpClient()

    sealed class FlushResponse
    data class Success(val json: String) : FlushResponse()
    class Failure : FlushResponse()

    /**
     * Executes an API request based on the path.
     */
    private fun get(context: Context, uri: String, callback: (FlushResponse) -> Unit) {
        if (Utils.isConnected(context)) {
            val request: Request = Request.Builder()
                    .url(endpoint + uri)
                    .header("User-Agent", USER_AGENT)
                    .build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(request: Request?, e: IOException?) {
                    callback(Failure())
                }

                override fun onResponse(response: Response?) {
                    val jsonData = response?.body()?.string()
                    if (jsonData == null || jsonData.trim().isEmpty() || response?.isSuccessful != true) {
                        // Unable to get json, or the server answered with an error
                        callback(Failure())
                    } else {
                        callback(Success(jsonData))
                    }
                }
            })
        } else {
            callback(Failure())
            // We are offline
        }
    }

    /**
     * Executes an API POST request to the given path.
     */
    private fun post(context: Context, uri: String, formBody: RequestBody, callback: (Boolean) -> Unit) {
        if (Utils.isConnected(context)) {
            val request: Request = Request.Builder()
                    .url(endpoint + uri)
                    .header("User-Agent", USER_AGENT)
                    .post(formBody)
                    .build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(request: Request?, e: IOException?) {
                    callback(false)
                }

                override fun onResponse(response: Response?) {
                    callback(response?.isSuccessful == true)
                }
            })
        } else {
            callback(false)
            // We are offline
        }
    }

    /**
     * Gets toilets from the API and return them as a list.
     */
    fun getToilets(context: Context, latitude: Double, longitude: Double, offline: Boolean = false, callback: (ArrayList<Toilet>) -> Unit) {

        // Check to see if we are online or not, and only download the toilets if we request it
        if (Utils.isConnected(context) && !offline) {

            // Add to the string so the API returns different toilets
            val free = Utils.freeToilets(context)
            val onlyDisabled = Utils.disabledOnly(context)
            var freeString = ""
            if (free) freeString += "&free=1"
            if (onlyDisabled) freeString += "&disabled=1"

            // Execute the request
            get(context, "get.php?latitude=" + latitude + "&longitude=" + longitude + freeString) { response ->
                Utils.onMainThread {
                    when (response) {
                        is Success -> callback(JSONParser.parseToilets(context, response.json))
                        is Failure -> callback(arrayListOf<Toilet>())
                    }
                }
            }
        } else {

            // Add the toilets from the local database instead
            Thread(Runnable {

                val databaseToilets = DatabaseHelper.getInstance(context).getToiletsNearLocation(context, latitude, longitude, 200)
                Utils.onMainThread {
                    callback(databaseToilets)
                }
            }).start()
        }
    }

    /**
     * Checks to see if a toilet is currently open or not.
     */
    fun isToiletClosed(context: Context, id: Int, latitude: Double, longitude: Double, callback: (Boolean) -> Unit) {
        if (!Utils.isConnected(context)) {
            // If were offline we can't know for sure if the toilet is closed
            callback(false)
        }
        else {
            get(context, "get.php?latitude=" + latitude + "&longitude=" + longitude) { response ->
                Utils.onMainThread {
                    when (response) {
                        is Success -> {
                            val toilets = JSONParser.parseToilets(context, response.json)
                            for (i in 0..toilets.size - 1) {
                                if (toilets[i].id == id) {
                                    callback(false)
                                    return@onMainThread
                                }
                            }
                            callback(true)
                        }
                        is Failure -> callback(false)
                    }
                }
            }
        }
    }

    /**
     * Rates a toilet based on it's id, and returns a code back representing whether it succeeded or not.
     */
    fun rateToilet(context: Context, id: Int, rating: Int, callback: (Boolean) -> Unit) {
        if (!RatingManager.hasRated(context, id)) {
            // No previous rating, upload a new one
            val formBody = FormEncodingBuilder()
                    .add("id",  id.toString())
                    .add("rating", rating.toString())
                    .build()
            post(context, "rate_toilet.php", formBody, callback)
        }
        else {
            // We have previously rated this toilet, so change it
            val formBody = FormEncodingBuilder()
                    .add("id", id.toString())
                    .add("prev", RatingManager.getRating(context, id).toString())
                    .add("new", rating.toString())
                    .build()
            post(context, "change-rating.php", formBody, callback)
        }
    }

    fun toForm(bool: Boolean): String = if (bool) "1" else "0"

    /**
     * Reports incorrect details for a specified toilet to the server.
     */
    fun incorrectDetails(context: Context, id: Int, payToilet: Boolean, requireKey: Boolean, disabled: Boolean, name: String, callback: (Boolean) -> Unit) {
        val formBody = FormEncodingBuilder()
                .add("id", id.toString())
                .add("fee", toForm(payToilet))
                .add("key", toForm(requireKey))
                .add("disabled", toForm(disabled))
                .add("closed", "0")
                .add("name", name)
                .build()
        post(context, "report_toilet.php", formBody, callback)
    }

    /**
     * Submits a new toilet to the database, and returns if this was successful or not.
     */
    fun submitToilet(context: Context, name: String, address: String, latitude: Double, longitude: Double, payToilet: Boolean, requireKey: Boolean, disabled: Boolean, callback: (Boolean) -> Unit) {
        val formBody = FormEncodingBuilder()
                .add("name", name)
                .add("address", address)
                .add("latitude", latitude.toString())
                .add("longitude", longitude.toString())
                .add("fee", toForm(payToilet))
                .add("key", toForm(requireKey))
                .add("disabled", toForm(disabled))
                .build()
        post(context, "add_toilet.php", formBody, callback)
    }

    /**
     * Synchronously gets a web page from the given URL with our user agent.
     */
    fun getSynchronous(context: Context, url: String): String {
        if (Utils.isConnected(context)) {
            val request: Request = Request.Builder()
                    .url(url)
                    .header("User-Agent", USER_AGENT)
                    .build()
            val response: Response = client.newCall(request).execute()
            return response.body().string()
        }
        return ""
    }

    /**
     * Reports a toilet as closed.
     */
    fun closedToilet(context: Context, id: Int, callback: (Boolean) -> Unit) {
        val formBody = FormEncodingBuilder()
                .add("id", ""+id)
                .add("fee", "0")
                .add("key", "0")
                .add("disabled", "0")
                .add("closed", "1")
                .build()
        post(context, "report_toilet.php", formBody, callback)
    }
}
