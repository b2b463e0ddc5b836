/*
 * Turns a JSON array of toilet objects into Toilet instances, skipping entries it cannot read and
 * substituting a localized default for empty names.
 */
package toilet.samruston.com.toilet;

import toilet.samruston.com.toilet.model.Toilet;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {

    public static ArrayList<Toilet> parseToilets(Context context, String toiletsJSON) {
        ArrayList<Toilet> allToilets = new ArrayList<Toilet>();
        try {
            JSONArray array = new JSONArray(toiletsJSON);
            // If the text is not a JSON array, the outer catch returns an empty list; if an
            // element is not an object, the cast throws outside the inner try, so parsing stops
            // and the toilets read so far are returned.
            for (int i = 0; i < array.length(); i++) {
                JSONObject toilet = (JSONObject) array.get(i);
                // All nine keys must be present with readable types; any missing one drops just
                // this entry.
                try {
                    Toilet thisToilet = new Toilet();
                    thisToilet.setName(toilet.getString("name"));
                    thisToilet.setDisabled(toilet.getInt("disabled"));
                    thisToilet.setLatitude(toilet.getDouble("latitude"));
                    thisToilet.setLongitude(toilet.getDouble("longitude"));
                    thisToilet.setKey(toilet.getInt("key"));
                    thisToilet.setAddress(toilet.getString("address"));
                    thisToilet.setFee(toilet.getInt("fee"));
                    thisToilet.setId(toilet.getInt("id"));
                    thisToilet.setRating(toilet.getDouble("rating"));
                    if (thisToilet.getName().equals("")) {
                        thisToilet.setName(context.getResources().getString(R.string.toilet));
                    }
                    allToilets.add(thisToilet);
                }catch (Exception e) { }
            }
        }catch (Exception e) { }
        return allToilets;
    }

}
