/*
 * Immutable pair of an identifier string and a display name.
 */
package toilet.samruston.com.toilet.model

data class CustomAddress(val id: String, val name: String)
