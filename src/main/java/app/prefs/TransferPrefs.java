/*
 * Shares one static SharedPreferences reference that each call reassigns. The constructor points
 * it at the private "transfer_data_preference" file. putFlag and isExitDialogShown point it at the
 * default preferences before they write or read. putFlag stores any boolean key asynchronously
 * through apply, and isExitDialogShown reads the "exit_dilog" flag, which is false until written.
 */
package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TransferPrefs {
    private int mode = Context.MODE_PRIVATE;
    /**
     * The same static field serves every instance and both static methods, so it refers to
     * whichever preferences were opened last.
     */
    private static SharedPreferences preferences;

    public TransferPrefs(Context context) {
        preferences = context.getSharedPreferences("transfer_data_preference", mode);
    }

    public static void putFlag(Context context, String key, boolean boolean_value) {

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, boolean_value);
        editor.apply();
    }

    public static boolean isExitDialogShown(Activity mActivity) {
        preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        return preferences.getBoolean("exit_dilog", false);

    }

}
