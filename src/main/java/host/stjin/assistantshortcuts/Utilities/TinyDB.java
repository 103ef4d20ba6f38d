/*
 * Wraps one private SharedPreferences file for boolean and string keys; callers share a store by
 * passing the same name, such as the action, general or supporter store name from string
 * resources.
 */
package host.stjin.assistantshortcuts.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file, named by the caller. Unset booleans read as false, unset strings as "".
 */
public class TinyDB {

    private final SharedPreferences preferences;

    public TinyDB(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background, but later reads see the new value at once.
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
