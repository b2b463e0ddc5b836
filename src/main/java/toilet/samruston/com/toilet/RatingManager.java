/*
 * Remembers the user's own toilet ratings in the default shared preferences under the key "rated",
 * as comma-separated "id:rating" pairs such as "3:4,7:2". hasRated and getRating scan that string;
 * saveRating either rewrites the matching pair or appends a new one.
 */
package toilet.samruston.com.toilet;

import android.content.Context;
import android.preference.PreferenceManager;

public class RatingManager {

    public static boolean hasRated(Context context, int id) {
        try {
            String savedToilets = PreferenceManager.getDefaultSharedPreferences(context).getString("rated", "");
            // With nothing saved, splitting "" gives one empty piece whose parse throws, so the
            // catch returns false.
            String[] toilets = savedToilets.split(",");
            for (int i=0; i<toilets.length; i++) {
                String[] bits = toilets[i].split(":");
                int checkID = Integer.valueOf(bits[0]);
                if (checkID == id) { return true; }
            }
        }catch (Exception e) { }
        return false;
    }

    public static int getRating(Context context, int id) {
        try {
            String savedToilets = PreferenceManager.getDefaultSharedPreferences(context).getString("rated", "");
            String[] toilets = savedToilets.split(",");
            for (int i=0; i<toilets.length; i++) {
                String[] bits = toilets[i].split(":");
                int checkID = Integer.valueOf(bits[0]);
                // The rating is parsed before the id is compared, so a malformed entry ahead of
                // the match ends the scan and returns 0.
                int rating = Integer.valueOf(bits[1]);
                if (checkID == id) { return rating; }
            }
        }catch (Exception e) { }
        return 0;
    }

    public static void saveRating(Context context, int id, int rating) {
        try {
            String newSave = "";
            if (hasRated(context, id)) {
                try {
                    String savedToilets = PreferenceManager.getDefaultSharedPreferences(context).getString("rated", "");
                    String[] toilets = savedToilets.split(",");
                    for (int i=0; i<toilets.length; i++) {
                        String[] bits = toilets[i].split(":");
                        int checkID = Integer.valueOf(bits[0]);
                        // For "3:4,7:2" and saveRating(7, 5) the rebuilt string is "3:4,7:5". If
                        // any entry fails to parse here, newSave stays empty and an empty string
                        // is then committed.
                        if (checkID == id) { toilets[i] = id+":"+rating; }
                    }
                    newSave = "";
                    for (int i=0; i<toilets.length; i++) {
                        newSave+=toilets[i];
                        if (i!=toilets.length-1) newSave+=",";
                    }
                }catch (Exception e) { }
            }else {
                String oldSaved = PreferenceManager.getDefaultSharedPreferences(context).getString("rated", "");
                // Avoids a leading comma when the first rating is stored.
                if (oldSaved.length() == 0) {
                    newSave = id+":"+rating;
                }else {
                    newSave = oldSaved+","+id+":"+rating;
                }
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("rated", newSave).commit();
        }catch (Exception e) { }
    }

}
