/*
 * Writes the defaults of the preferences XML into the shared preferences; with readAgain false,
 * keys that are already set keep their values.
 */
package com.velvatra.dir.android.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sa.filemanager.fileexplorer.managefiles.R;

/**
 * Sets the settings' defaults before the file list reads them.
 */
public class AppInitializer {

    public static void init(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.preferences_filemanager, false);
    }
}
