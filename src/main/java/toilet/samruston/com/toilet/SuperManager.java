/*
 * Static helpers used across the app: network checks, flat-earth distance estimates, fetching
 * nearby toilets from the web service or from the local database when offline, posting new
 * toilets, ratings and reports, building rounded card backgrounds, and parsing place and
 * venue-photo JSON. Many methods read or write flags in the default shared preferences, which hold
 * the shared state for units, map type, result filters and the session and prompt counters. Every
 * HTTP call here runs synchronously on the calling thread and blocks until the server answers or
 * the request fails.
 */
package toilet.samruston.com.toilet;

import toilet.samruston.com.toilet.model.Toilet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperManager {

    /**
     * True only when an active network exists and reports itself connected; the upload and
     * download methods check this first, and getToiletsNearLocation uses the local database when
     * it is false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * Checks the Wi-Fi network's state rather than whichever network is active.
     */
    public static boolean isConnectedToWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Treats the area as flat: the longitude difference is shrunk by the cosine of the mean
     * latitude, then the straight-line degree distance is scaled by 111.2 km per degree. From (0,
     * 0) to (0.01, 0) gives 0.01 degrees, 1.112 km, and 1112 m after truncation to whole meters.
     */
    public static int getDistance(double fromLat, double fromLng, double toLat, double toLng) {
        double kmPerDegree = 111.2;
        double dLatitude = (toLat - fromLat);
        double dLongitude = (toLng - fromLng) * Math.cos(Math.toRadians((fromLat + toLat) / 2));
        double dist = Math.sqrt(Math.pow(dLatitude, 2) + Math.pow(dLongitude, 2)) * kmPerDegree;
        return (int)(dist*1000);//return meters
    }

    /**
     * Same estimate with 111.32 km per degree, so the same pair gives 1113 m, or 3652 ft when the
     * meters setting is off. Any result above 9999 in the chosen unit comes back as an empty
     * string instead of a number.
     */
    public static String getDistanceInUnits(Context context, double fromLat, double fromLng, double toLat, double toLng) {
        double kmPerDegree = 111.32;
        double dLatitude = (toLat - fromLat);
        double dLongitude = (toLng - fromLng) * Math.cos(Math.toRadians((fromLat + toLat) / 2));
        double dist = Math.sqrt(Math.pow(dLatitude, 2) + Math.pow(dLongitude, 2)) * kmPerDegree;
        int answer = (int)(dist*1000);//meters
        if (!shouldUseMeters(context)) {
            answer = convertToFeet(answer);
        }
        if (answer <= 9999) {
            return String.valueOf(answer)+(shouldUseMeters(context) ? "m" : "ft");
        }else {
            return "";
        }
    }

    /**
     * Offline, reads the 20 closest rows from the local database with the same filters; online,
     * asks the web service with the filters as query flags. A failed request or unreadable body
     * returns an empty list and does not fall back to the database.
     */
    public static ArrayList<Toilet> getToiletsNearLocation(Context context, double latitude, double longitude) {
        if (!isConnected(context)) {
            DatabaseHelper dh = DatabaseHelper.getInstance(context);
            return dh.getToiletsNearLocation(context, latitude, longitude, 20);
        }else {
            boolean free = freeToilets(context);
            boolean disabled = disabledOnly(context);
            String extra = "";
            // Each flag is appended only when its preference is on, so the server receives no free
            // or disabled parameter otherwise.
            if (free) { extra = extra+"&free=1"; }
            if (disabled) { extra = extra+"&disabled=1"; }
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet("http://www.flushapp.example/app-apis/flush/get.php?latitude="+latitude+"&longitude="+longitude+extra);
            httpGet.setHeader("User-Agent", "Flush/v1.0");
            InputStream is;
            try {
                HttpResponse response = httpclient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
                String string = convertStreamToString(is);
                return JSONParser.parseToilets(context, string);
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the connection, and with it the response stream.
                httpclient.getConnectionManager().shutdown();
            }
        }
        return new ArrayList<Toilet>();
    }

    /**
     * Status 0 gives the red color resource, 1 or -2 the green one, and any other value a light
     * gray.
     */
    public static int getToiletIconBackgroundColor(Context context, int status) {
        int bg;
        if (status == 0) { bg = context.getResources().getColor(R.color.red); }else if (status == 1 || status == -2) {
            bg = context.getResources().getColor(R.color.green);
        }else {
            bg = Color.parseColor("#eeeeee");
        }
        return bg;
    }

    public static GradientDrawable getToiletIconBackground(Context context, int status) {
        return createBackgroundDrawable(context, getToiletIconBackgroundColor(context, status), true, true, true, true);
    }

    /**
     * White foreground for the statuses that get red or green backgrounds, dark gray for every
     * other status.
     */
    public static int getToiletIconFrontColor(Context context, int status) {
        int color = Color.parseColor("#666666");
        if (status == 0 || status == 1 || status == -2) {
            color = Color.WHITE;
        }
        return color;
    }

    /**
     * GradientDrawable takes eight radii as x,y pairs in the order top-left, top-right,
     * bottom-right, bottom-left, which is why the bottom-right flag fills slots 4 and 5 before
     * bottom-left fills 6 and 7. Corners left at 0 stay square; the radius comes from the
     * card_rounded_radius dimension.
     */
    public static GradientDrawable createBackgroundDrawable(Context context, int color, boolean topLeftRounded, boolean topRightRounded, boolean bottomLeftRounded, boolean bottomRightRounded) {
        GradientDrawable shape = new GradientDrawable();
        shape.mutate();
        shape.setGradientType(GradientDrawable.RECTANGLE);
        float size = context.getResources().getDimension(R.dimen.card_rounded_radius);
        float[] floats = new float[8];
        if (topLeftRounded) { floats[0] = size; floats[1] = size; }
        if (topRightRounded) { floats[2] = size; floats[3] = size; }
        if (bottomRightRounded) { floats[4] = size; floats[5] = size; }
        if (bottomLeftRounded) { floats[6] = size; floats[7] = size; }
        shape.setColor(color);
        shape.setCornerRadii(floats);
        return shape;
    }

    /**
     * Returns the response body as text, or an empty string when offline or when the request or
     * read throws; the HTTP status is not checked, so any body the server sends is returned as is.
     */
    public static String downloadJSON(Context context, String url) {
        if (isConnected(context)) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            InputStream is;
            try {
                HttpResponse response = httpclient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
                String string = convertStreamToString(is);
                return string;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Maps true to 1 and false to 0 for the form fields sent to the server.
     */
    public static int fixBool(boolean bool) {
        if (bool) {
            return 1;
        }else {
            return 0;
        }
    }

    /**
     * Sends the new toilet as a form-encoded POST with fee, key and disabled as 0 or 1. The
     * response is not read and nothing is returned, so callers cannot tell whether it succeeded.
     * If building the form entity fails, the request is still sent, without a body.
     */
    public static void submitToilet(Context context, String name, String address, double latitude, double longitude, boolean fee, boolean key, boolean disabled) {
        if (isConnected(context)) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost post = new HttpPost("http://www.flushapp.example/app-apis/flush/add_toilet.php");
            post.setHeader("User-Agent", "Flush/v1.0");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("address", address));
            nameValuePairs.add(new BasicNameValuePair("latitude", latitude+""));
            nameValuePairs.add(new BasicNameValuePair("longitude", longitude+""));
            nameValuePairs.add(new BasicNameValuePair("fee", fixBool(fee)+""));
            nameValuePairs.add(new BasicNameValuePair("key", fixBool(key)+""));
            nameValuePairs.add(new BasicNameValuePair("disabled", fixBool(disabled)+""));
            try {
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                HttpResponse response = httpclient.execute(post);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A toilet not yet rated locally goes to the new-rating endpoint; one already rated goes to
     * the change endpoint with the stored previous value as prev. The local record is updated only
     * after execute returns without throwing, whatever the status code, so a failed send leaves
     * hasRated unchanged and the next call takes the same branch.
     */
    public static void rateToilet(Context context, int id, int rating) {
        if (isConnected(context)) {
            if (!RatingManager.hasRated(context, id)) {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://www.flushapp.example/app-apis/flush/rate_toilet.php");
                post.setHeader("User-Agent", "Flush/v1.0");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", id + ""));
                nameValuePairs.add(new BasicNameValuePair("rating", rating + ""));
                try {
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    HttpResponse response = httpclient.execute(post);
                    RatingManager.saveRating(context, id, rating);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://www.flushapp.example/app-apis/flush/change-rating.php");
                post.setHeader("User-Agent", "Flush/v1.0");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", id + ""));
                // prev has to be read here, before saveRating overwrites the stored value.
                nameValuePairs.add(new BasicNameValuePair("prev", RatingManager.getRating(context, id)+""));
                nameValuePairs.add(new BasicNameValuePair("new", rating + ""));
                try {
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    HttpResponse response = httpclient.execute(post);
                    RatingManager.saveRating(context, id, rating);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports the toilet as closed through the same endpoint incorrectDetails uses, with closed
     * set to 1 and the three attribute flags sent as 0.
     */
    public static void closedToilet(Context context, int id) {
        if (isConnected(context)) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost post = new HttpPost("http://www.flushapp.example/app-apis/flush/report_toilet.php");
            post.setHeader("User-Agent", "Flush/v1.0");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", id + ""));
            nameValuePairs.add(new BasicNameValuePair("closed", "1"));
            nameValuePairs.add(new BasicNameValuePair("fee", "0"));
            nameValuePairs.add(new BasicNameValuePair("key", "0"));
            nameValuePairs.add(new BasicNameValuePair("disabled", "0"));
            try {
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                HttpResponse response = httpclient.execute(post);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True from the seventh recorded session on, since the count must exceed 6, and only while no
     * ad has been clicked, ads are enabled and the prompt has not been declined.
     */
    public static boolean showDialog(Context context) {
        return getSessions(context) > 6 && !getClicked(context) && showAds(context) && !hasDeclined(context);
    }

    /**
     * Increments the stored session count that showDialog compares against 6.
     */
    public static void addSession(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sessions", getSessions(context) + 1).commit();
    }

    public static int getSessions(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("sessions", 0);
    }

    /**
     * Defaults to true; becomes false when setAds(false) is saved or once facebooked has set the
     * flag read by getFacebook.
     */
    public static boolean showAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ads", true) && !getFacebook(context);
    }

    public static void setAds(Context context, boolean showAds) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ads", showAds).commit();
    }

    public static boolean getFacebook(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("facebook", false);
    }

    public static void facebooked(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("facebook", true).commit();
    }

    public static void declineFacebook(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("declineFacebook", true).commit();
    }

    public static boolean hasDeclined(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("declineFacebook", false);
    }

    public static boolean getClicked(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("adClicked", false);
    }

    public static void adClicked(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("adClicked", true).commit();
    }

    /**
     * Sends the corrected attributes and name with closed set to 0, to the same endpoint
     * closedToilet uses.
     */
    public static void incorrectDetails(Context context, int id, boolean fee, boolean keyRequired, boolean disabled, String name) {
        if (isConnected(context)) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost post = new HttpPost("http://www.flushapp.example/app-apis/flush/report_toilet.php");
            post.setHeader("User-Agent", "Flush/v1.0");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", id + ""));
            nameValuePairs.add(new BasicNameValuePair("fee", fixBool(fee)+""));
            nameValuePairs.add(new BasicNameValuePair("key", fixBool(keyRequired)+""));
            nameValuePairs.add(new BasicNameValuePair("disabled", fixBool(disabled)+""));
            nameValuePairs.add(new BasicNameValuePair("closed", "0"));
            nameValuePairs.add(new BasicNameValuePair("name", name));
            try {
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                HttpResponse response = httpclient.execute(post);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole stream into one string with IOUtils, which applies the platform default
     * charset.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        return IOUtils.toString(is);
    }

    /**
     * Expects an object shaped like result.geometry.location holding lat and lng numbers; a
     * missing level throws JSONException to the caller.
     */
    public static LatLng parsePlaceDetails(String data) throws JSONException {
        JSONObject results = new JSONObject(data);
        JSONObject geo = results.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
        double latitude = geo.getDouble("lat");
        double longitude = geo.getDouble("lng");
        LatLng ll = new LatLng(latitude, longitude);
        return ll;
    }

    /**
     * Only the locale country codes US, LR and MM default to feet; every other country, or none,
     * gives meters.
     */
    public static boolean defaultUseMeters() {
        String countryCode = Locale.getDefault().getCountry();
        return !("US".equals(countryCode) || "LR".equals(countryCode) || "MM".equals(countryCode));
    }

    public static boolean hasDefaultSettings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("defaultedSettings", false);
    }

    /**
     * Runs once: after the first call the defaultedSettings flag stops later calls from writing
     * useMeters again.
     */
    public static void defaultSettings(Context context) {
        if (!hasDefaultSettings(context)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("useMeters", defaultUseMeters()).commit();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("defaultedSettings", true).commit();
        }
    }

    public static boolean showSatellite(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("satellite", false);
    }

    public static void toggleSatellite(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("satellite", !showSatellite(context)).commit();
    }

    /**
     * Before defaultSettings has run, falls back to the same locale-based default it would have
     * stored.
     */
    public static boolean shouldUseMeters(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("useMeters", defaultUseMeters());
    }

    public static boolean freeToilets(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("freeToilets", false);
    }

    public static boolean disabledOnly(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("disabledOnly", false);
    }

    /**
     * Rounds to the nearest foot: 100 m becomes 328.08, so 328.
     */
    public static int convertToFeet(int metres) {
        return (int)Math.round((metres * 3.2808399));
    }

    /**
     * Looks up a drawable by resource name in this app's package; Resources.getIdentifier returns
     * 0 when no such drawable exists.
     */
    public static int getDrawableResourceByName(Context context, String aString) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(aString, "drawable", packageName);
        return resId;
    }

    /**
     * Asks the Foursquare explore endpoint for the single nearest venue with photos; downloadJSON
     * gives an empty string when offline or on failure, which the parser rejects with
     * JSONException.
     */
    public static String getImageURL(Context context, double latitude, double longitude) throws JSONException {
        String url = "https://api.foursquare.com/v2/venues/explore/?ll=" + latitude + "," + longitude + "&sortByDistance=1&limit=1&venuePhotos=1&client_id=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET&v=20131124";
        String download = downloadJSON(context, url);
        return parseImageURLFromFoursquare(download);
    }

    /**
     * Takes the first item of the first photo group of the first group; any of those being absent
     * throws. The URL is prefix + width + "x" + height + suffix, so a 300 by 200 photo yields
     * prefix + "300x200" + suffix.
     */
    public static String parseImageURLFromFoursquare(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        JSONArray groups = object.getJSONArray("groups");
        JSONArray items = ((JSONObject)groups.get(0)).getJSONObject("photos").getJSONArray("groups");
        JSONArray itemsList = ((JSONObject)items.get(0)).getJSONArray("items");
        JSONObject topItem = (JSONObject)itemsList.get(0);
        String prefix = topItem.getString("prefix");
        String suffix = topItem.getString("suffix");
        int width = topItem.getInt("width");
        int height = topItem.getInt("height");
        String imageURL = prefix+width+"x"+height+suffix;
        return imageURL;
    }

    /**
     * Maps 0 to "A" through 25 to "Z"; any other position throws StringIndexOutOfBoundsException.
     */
    public static String getAlphabet(int itemPosition) {
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String ret = String.valueOf(str.charAt(itemPosition));
        return ret;
    }

}
