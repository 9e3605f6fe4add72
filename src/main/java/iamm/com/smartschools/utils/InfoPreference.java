/*
 * Reads the token and profile id from the app-private preferences file "info"; whatever writes
 * them must use the same file and keys.
 */
package iamm.com.smartschools.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in teacher, as sign-in stores it. */
public class InfoPreference {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    public static String authToken(Context context) {
        // Gives an empty string, not null, when nothing is stored.
        return preferences(context).getString("token", "");
    }

    public static String getProfileId(Context context) {
        return preferences(context).getString("profile_id", "");
    }
}
