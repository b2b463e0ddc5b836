/*
 * Draws a home-screen widget in which a tap anywhere on the root view starts WidgetService.
 * Updates, option changes and updateAllWidgets all go through updateAppWidget. It builds fresh
 * RemoteViews from the widget layout, attaches the click intent and pushes them to the
 * AppWidgetManager. updateAllWidgets finds this provider's instance ids itself, so callers need no
 * ids.
 */
package toilet.samruston.com.toilet.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews

import toilet.samruston.com.toilet.R
import toilet.samruston.com.toilet.services.WidgetService
import toilet.samruston.com.toilet.utils.WidgetManager

class Widget : WidgetManager.WidgetFeatures() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    /**
     * Returns the views that were pushed. If building or pushing throws, the stack trace is
     * printed and null is returned.
     */
    override fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int): Any? {
        val views = RemoteViews(context.packageName, R.layout.widget)
        try {
            setIntent(context, views, R.id.root)
            appWidgetManager.updateAppWidget(appWidgetId, views)
            return views
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun setIntent(context: Context, customRemoteViews: RemoteViews, viewId: Int) {
        // Request code 0 with the same intent means every instance shares one PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extras each time.
        customRemoteViews.setOnClickPendingIntent(viewId, PendingIntent.getService(context.applicationContext, 0,
                makeWidgetIntent(context.applicationContext), PendingIntent.FLAG_UPDATE_CURRENT))
    }

    /**
     * A resize redraws the same layout; newOptions is not read.
     */
    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        updateAppWidget(context, appWidgetManager, appWidgetId)
    }

    override fun updateAllWidgets(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Matches only instances of this provider class.
        val componentName = ComponentName(context, Widget::class.java)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
        for (id in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, id)
        }
    }

    override fun onDeleted(context: Context, widgetIds: IntArray) {

    }

    override fun onEnabled(context: Context) {

    }

    override fun onDisabled(context: Context) {

    }

    companion object {
        fun makeWidgetIntent(context: Context) : Intent {
            // An explicit intent built from the application context, so it outlives the caller's
            // context.
            val intent = Intent(context.applicationContext, WidgetService::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
}
