/*
 * Serializable record of one toilet's location, attributes and rating, identified by id alone.
 */
package toilet.samruston.com.toilet.model

import java.io.Serializable

data class Toilet(
        var id: Int = 0,
        var latitude: Double = 0.0,
        var longitude: Double = 0.0,
        var fee: Int = 0,
        var key: Int = 0,
        var disabled: Int = 0,
        var rating: Double = 0.0,
        var name: String = "",
        var address: String = "") : Serializable {

    /**
     * Sums the degree differences, e.g. offsets of 0.1 and 0.2 give 0.3; this is not a true
     * distance.
     */
    fun manhattanDistance(currentLatitude: Double, currentLongitude: Double): Double {
        return Math.abs(currentLatitude - latitude) + Math.abs(currentLongitude - longitude)
    }

    /**
     * Toilets with equal ids are equal even if other fields differ, which matches hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return other is Toilet && id == other.id
    }

    override fun hashCode(): Int = id
}
