/*
 * Shows the list of received files in a scrolling list under a toolbar with an up arrow, with a
 * banner ad at the bottom. onCreate inflates the layout first so that initViews can bind the
 * views, then attaches a ReceivedFilesAdapter built with this activity. When the screen is
 * destroyed, any open soft keyboard is hidden.
 */
package com.meltaza.filesharing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAdActivity;
import app.picker.adapter.ReceivedFilesAdapter;

import com.sa.filemanager.fileexplorer.managefiles.R;

public class ReceivedFilesActivity extends BannerAdActivity {

    private Toolbar toolbar;
    private RecyclerView filesView;
    public TextView noFilesText;
    private ReceivedFilesAdapter adapter;
    private LinearLayout bannerLayout;

    /**
     * Binds the toolbar and views and loads the banner. findViewById
     * returns null unless setContentView has already run.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.received_files);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));
        filesView = findViewById(R.id.files_view);
        noFilesText = findViewById(R.id.no_files_received_texts);
        bannerLayout = findViewById(R.id.layout_banner);
        loadBanner(this, bannerLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_files);
        initViews();
        // The adapter is created only after initViews, so filesView is already bound when the
        // adapter is attached below.
        adapter = new ReceivedFilesAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        filesView.setLayoutManager(linearLayoutManager);
        // setHasFixedSize tells RecyclerView that adapter changes never alter its own size, so it
        // can skip a full relayout when items change.
        filesView.setHasFixedSize(true);
        filesView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getCurrentFocus returns null when no view holds focus, which throws a
        // NullPointerException here; it is caught and only printed, so destroy still finishes
        // normally.
        try {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button; false is returned in every case, even after
        // the tap has been handled.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
