/*
 * Stores one boolean flag in a private preferences file, and reading it returns false until it has
 * been saved.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private final String prefsName = "PB";
    private final String typeKey = "is_type";

    public void saveType(boolean type, Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(typeKey, type);
        // The value is written to disk in the background, but loadType in the same process sees
        // the new value at once.
        editor.apply();
    }

    public boolean loadType(Context context) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return pref.getBoolean(typeKey, false);
    }

}
