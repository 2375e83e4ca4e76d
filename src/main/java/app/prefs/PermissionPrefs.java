/*
 * Stores and reads one boolean under the key "permission_enable" in the app's default shared
 * preferences; the read returns false until something has been written.
 */
package app.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

public class PermissionPrefs {

    public static void setPermissionEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("permission_enable", enabled).commit();
    }

    public static boolean isPermissionEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("permission_enable", false);
    }

}
