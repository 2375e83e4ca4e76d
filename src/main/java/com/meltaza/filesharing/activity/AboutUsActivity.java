/*
 * Shows a static about screen whose only behaviour is its toolbar: the about title, a small
 * elevation and an up arrow that finishes the activity when chosen.
 */
package com.meltaza.filesharing.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sa.filemanager.fileexplorer.managefiles.R;

public class AboutUsActivity extends AppCompatActivity {
    /**
     * Instance for The Main Toolbar
     */
    private Toolbar toolbar;

    /**
     * A private method that sets up the toolbar with its title and elevation.
     */
    private void setupToolbar() {

        // Must run after setContentView, because the toolbar is looked up in the inflated layout,
        // and getSupportActionBar() returns this toolbar only once setSupportActionBar has been
        // called.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.about_us);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns false even after finishing on home, so the event is reported as not consumed
        // here.
        return false;
    }
}
