/*
 * Tests the JSONParser helpers on fixed strings. They cover parsing a toilet array, where a bad
 * entry is skipped and an empty name is filled in; place details with a zoom chosen from the place
 * types; and autocomplete predictions cut off at a limit.
 */
package toilet.samruston.com.toilet

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import toilet.samruston.com.toilet.model.CustomAddress
import toilet.samruston.com.toilet.utils.JSONParser

/** The parsing helpers (job 10). */
@RunWith(RobolectricTestRunner::class)
class ParserTest {

    @Test
    fun toiletsSkipABadEntryAndNameAnEmptyOne() {
        // The second entry has no "key" field and is dropped. The first has an empty name and
        // comes back named "Toilet".
        val json = """[{"id":3,"name":"","latitude":51.5,"longitude":-0.1,"address":"A","fee":1,"key":0,"disabled":-1,"rating":4.5},
            {"id":4,"name":"No key field","latitude":51.5,"longitude":-0.1,"address":"B","fee":1,"disabled":0,"rating":0}]"""
        val toilets = JSONParser.parseToilets(RuntimeEnvironment.getApplication(), json)
        assertEquals(1, toilets.size)
        assertEquals(listOf<Any>(3, "Toilet", 51.5, -0.1, "A", 1, 0, -1, 4.5), toilets[0].run {
            listOf(id, name, latitude, longitude, address, fee, key, disabled, rating) })
    }

    @Test
    fun placeDetailsZoomByTheFirstKnownType() {
        val place = JSONParser.parsePlaceDetails(
                """{"result":{"types":["locality","country"],"geometry":{"location":{"lat":48.85,"lng":2.35}}}}""")
        assertEquals(listOf(48.85, 2.35, 12.0), listOf(place.latitude, place.longitude, place.zoom.toDouble()))
        // The zoom comes from the first type in the array that has a level of its own.
        // "point_of_interest" is passed over and "country" gives 7. "locality" gives 12 and
        // "route" gives 13.
        assertEquals(7f, JSONParser.getZoomLevel(JSONArray("[\"point_of_interest\",\"country\"]")))
        assertEquals(13f, JSONParser.getZoomLevel(JSONArray("[\"route\"]")))
    }

    @Test
    fun autoCompleteStopsAtTheLimit() {
        val json = """{"predictions":[{"place_id":"a","description":"Alpha"},{"place_id":"b","description":"Beta"},
            {"place_id":"c","description":"Gamma"}]}"""
        // A limit of 2 keeps the first two predictions in order. The comparison relies on
        // CustomAddress equality.
        assertEquals(listOf(CustomAddress("a", "Alpha"), CustomAddress("b", "Beta")), JSONParser.parseAutoComplete(json, 2))
    }
}
