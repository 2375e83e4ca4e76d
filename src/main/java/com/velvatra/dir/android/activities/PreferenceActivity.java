/*
 * Shows the file manager's settings screen, loaded from the preferences_filemanager XML resource
 * through the framework PreferenceActivity.
 */
package com.velvatra.dir.android.activities;

import android.os.Bundle;

import com.sa.filemanager.fileexplorer.managefiles.R;

/**
 * The file manager's settings.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_filemanager);
    }
}
