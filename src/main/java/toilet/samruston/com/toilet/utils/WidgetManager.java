package toilet.samruston.com.toilet.utils;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

import toilet.samruston.com.toilet.widgets.Widget;

/**
 * This is a helper class to manage the lifecycle of all of the widgets.
 *
 */
public class WidgetManager {

    /**
     * The abstraction class just for use from the manager; allows us to abstract these interfaces.
     */
    public static abstract class WidgetFeatures extends AppWidgetProvider {
        public abstract void updateAllWidgets(Context context);

        public abstract Object updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    }

    /**
     * This is the entry point to every widget that should be updated. Just add it here and every
     * method call will also be invoked on the widget.
     */
    public static final Class[] WIDGET_CLASSES = {Widget.class};

    /**
     * Call <code>updateAllWidgets()</code> on every widget defined above.
     *
     * @param context The application context.
     */
    public static void updateAllWidgets(Context context) {

        // One wrapper is reused, and setClass creates a fresh instance for each class.
        WidgetWrapper widgetWrapper = new WidgetWrapper();
        for (int i = 0; i < WIDGET_CLASSES.length; i++) {
            widgetWrapper.setClass(WIDGET_CLASSES[i]);
            widgetWrapper.updateAllWidgets(context);
        }


    }

    /**
     * This wrapper is a helper class that abstracts a widget class, for generic use with a
     * <code>Class</code> object.
     */
    public static class WidgetWrapper {

        Class clazz;
        WidgetFeatures widgetFeatures;

        public WidgetWrapper(Class clazz) {

            this.clazz = clazz;

            try {
                widgetFeatures = (WidgetFeatures) clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

        public WidgetWrapper() {

        }

        /**
         * Replaces both the class and the instance, so this wrapper keeps no state from the
         * previous widget class.
         */
        public void setClass(Class clazz) {
            this.clazz = clazz;

            try {
                widgetFeatures = (WidgetFeatures) clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

        /**
         * Inflate the widget for a preview.
         *
         * @param context           the application context.
         * @param appWidgetManager  the manager.
         * @param appWidgetId       the widget id.
         * @return                  the result of <code>updateAppWidget()</code>.
         */
        public Object inflateForPreview(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            // A preview uses exactly the same path as a normal widget update.
            return updateAppWidget(context, appWidgetManager, appWidgetId);
        }

        public void updateAllWidgets(Context context) {
            widgetFeatures.updateAllWidgets(context);
        }

        public Object updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            return widgetFeatures.updateAppWidget(context, appWidgetManager, appWidgetId);
        }

        public WidgetFeatures getWidgetFeatures() {
            return widgetFeatures;
        }
    }

    /**
     * Helper method for combining multiple widget arrays into one.
     *
     * @param arrays widget ids in arrays
     * @return all ids in a single array
     */
    public static int[] combineWidgetIds(int[][] arrays) {
        int totalLength = 0;
        for (int i = 0; i < arrays.length; i++) {
            totalLength += arrays[i].length;
        }
        int[] result = new int[totalLength];
        // Starts at -1 because it is incremented before each write, so the first value lands at
        // index 0. Example: {1,2} and {3} give length 3 and the result {1,2,3}.
        int offset = -1;
        for (int i = 0; i < arrays.length; i++) {
            for (int j = 0; j < arrays[i].length; j++) {
                offset++;
                result[offset] = arrays[i][j];
            }
        }
        return result;
    }

    public static int[] getAllWidgetIds(Context context) {
        // Starting empty means no widget classes gives an empty array. Each pass appends the ids
        // for one class, in WIDGET_CLASSES order.
        int[] previousWidgets = {};

        for (int i = 0; i < WIDGET_CLASSES.length; i++) {
            previousWidgets = combineWidgetIds(new int[][]{previousWidgets, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WIDGET_CLASSES[i]))});
        }

        return previousWidgets;
    }

}
