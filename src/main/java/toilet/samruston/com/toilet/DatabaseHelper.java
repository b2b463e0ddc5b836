/*
 * Reads toilet rows from a local SQLite database that SQLiteAssetHelper supplies from the app's
 * assets, for use without a network. getToiletsNearLocation filters by the user's free and
 * disabled preferences, sorts by rough closeness and maps rows through cursorToToilet.
 */
package toilet.samruston.com.toilet;

import toilet.samruston.com.toilet.model.Toilet;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteAssetHelper {


    //Database name and version
    private static final String DATABASE_NAME = "toilets.db";
    private static final int DATABASE_VERSION = 1;

    //Stores the instance of the helper
    private static DatabaseHelper instance = null;

    //static instance function
    public static DatabaseHelper getInstance(Context context) {
        // Later calls ignore their context and get the same helper.
        if (instance==null) { instance = new DatabaseHelper(context); }
        return instance;
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public ArrayList<Toilet> getToiletsNearLocation(Context context, double latitude, double longitude, int amount) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean free = SuperManager.freeToilets(context);
        boolean disabled = SuperManager.disabledOnly(context);
        String where = "";
        // The three branches are exclusive; with neither preference set the query has no WHERE
        // clause.
        if (free && disabled) {
            where = "WHERE (disabled = -1 OR disabled = 1) AND (fee = 0 OR fee = -1) ";
        }
        if (free && !disabled) {
            where = "WHERE fee = 0 OR fee = -1 ";
        }
        if (disabled && !free) {
            where = "WHERE disabled = -1 OR disabled = 1 ";
        }
        // Sorts by the sum of absolute degree differences: from (51.5, -0.1), rows at (51.6, -0.1)
        // and (51.55, -0.05) both score 0.1. LIMIT 0,amount keeps the first amount rows.
        Cursor c = db.rawQuery("SELECT * FROM `toilets` " + where + "ORDER BY ABS(`latitude` - " + latitude + ") + ABS(`longitude` - " + longitude + ") ASC LIMIT 0," + amount, null);
        ArrayList<Toilet> toilets = new ArrayList<Toilet>();
        while (c.moveToNext()) {
            toilets.add(cursorToToilet(context, c));
        }
        c.close();
        return toilets;
    }

    /**
     * Reads columns by position, so it depends on the table order id, name, latitude, longitude,
     * address, fee, key, disabled. An empty name becomes the localized toilet string, and rating
     * is 0 because the table supplies none.
     */
    public Toilet cursorToToilet(Context context, Cursor c) {
        Toilet toilet = new Toilet();
        toilet.setId(c.getInt(0));
        toilet.setName(c.getString(1));
        if (toilet.getName().equals("")) {
            toilet.setName(context.getResources().getString(R.string.toilet));
        }
        toilet.setLatitude(c.getDouble(2));
        toilet.setLongitude(c.getDouble(3));
        toilet.setAddress(c.getString(4));
        toilet.setFee(c.getInt(5));
        toilet.setKey(c.getInt(6));
        toilet.setDisabled(c.getInt(7));
        toilet.setRating(0);
        return toilet;
    }

}
