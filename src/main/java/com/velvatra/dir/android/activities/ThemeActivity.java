/*
 * Base activity that installs the layout's toolbar as the framework action bar with an up arrow,
 * and keeps the options menu last passed to onPrepareOptionsMenu. setupToolbar must run after
 * setContentView, because it looks the toolbar up in the layout.
 */
package com.velvatra.dir.android.activities;

import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

import com.sa.filemanager.fileexplorer.managefiles.R;

/**
 * Base of the file manager's screens: the layout's toolbar (R.id.toolbar) is the framework
 * action bar.
 */
public class ThemeActivity extends FragmentActivity {

    /**
     * Stays null until the framework first prepares the options menu.
     */
    private Menu optionsMenu;

    protected void setupToolbar() {
        setActionBar(findViewById(R.id.toolbar));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The options menu as last prepared, for the fragments that show or hide its items.
     */
    public Menu getOptionsMenu() {
        return optionsMenu;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        optionsMenu = menu;
        return super.onPrepareOptionsMenu(menu);
    }
}
