/*
 * Hides the activity's toolbar while action mode is active and shows it again afterwards; an
 * activity whose layout has no R.id.toolbar view is left untouched.
 */
package com.velvatra.dir.android.ui;

import android.app.Activity;
import android.view.View;

import com.sa.filemanager.fileexplorer.managefiles.R;

/**
 * The toolbar makes room for the action mode bar while rows are selected.
 */
public class ThemeHelper {

    public static void setActionModeActive(Activity activity, boolean active) {
        View toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(active ? View.GONE : View.VISIBLE);
        }
    }
}
