/*
 * Mutable map position with latitude, longitude and zoom, all defaulting to zero.
 */
package toilet.samruston.com.toilet.model

data class CustomPlace(var latitude: Double = 0.0, var longitude: Double = 0.0, var zoom: Float = 0f)
