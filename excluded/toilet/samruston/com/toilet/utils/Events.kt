/*
 * Sends a named analytics event through FirebaseAnalytics for the app context, passing the data
 * map as key-value pairs given to d_2.a.
 */
package toilet.samruston.com.toilet.utils

import androidx.core.os.d_2

import com.google.firebase.analytics.FirebaseAnalytics

import toilet.samruston.com.toilet.App

fun logEvent(name: String, data: Map<String, Any> = mapOf()) {
    FirebaseAnalytics.getInstance(App.context).a(name, d_2.a(*data.toList().toTypedArray()))
}
