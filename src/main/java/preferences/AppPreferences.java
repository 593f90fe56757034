/*
 * Keeps strings in the private app_preferences file. putString writes in the background through
 * apply, and getString gives null for a key never set.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's own settings, kept in its SharedPreferences. */
public class AppPreferences {
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }
}
