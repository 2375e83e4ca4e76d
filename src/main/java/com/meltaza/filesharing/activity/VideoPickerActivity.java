/*
 * Lets the user pick videos from a list and hands the chosen paths to FileSendActivity. onCreate
 * sets up analytics, binds the views and wires a confirm icon in the toolbar that reads the
 * adapter's selectedPaths. With nothing selected it shows a toast; otherwise it logs an event,
 * starts the send screen with the paths and closes itself. The icon is made visible again on every
 * resume.
 */
package com.meltaza.filesharing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAdActivity;
import app.analytics.AnalyticsTracker;
import app.picker.adapter.VideoAdapter;

import com.sa.filemanager.fileexplorer.managefiles.R;

public class VideoPickerActivity extends BannerAdActivity {

    private Toolbar toolbar;
    private ImageButton chooseIcon;
    private RecyclerView videosView;
    public TextView noVideosText;
    private Handler handler = new Handler();
    private AnalyticsTracker analytics;
    private VideoAdapter adapter;
    private LinearLayout bannerLayout;

    private void initViews() {
        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.choose_videos);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));
        // chooseIcon is looked up inside the toolbar rather than the whole window, so it has to be
        // part of the toolbar's own layout.
        chooseIcon = toolbar.findViewById(R.id.choose_icon);
        videosView = findViewById(R.id.videos_view);
        noVideosText = findViewById(R.id.no_videos_texts);
        bannerLayout = findViewById(R.id.layout_banner);
        loadBanner(this, bannerLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_picker);
        // analytics must exist before the click listener and the trackScreen call below, because
        // both use it.
        analytics = new AnalyticsTracker(this);
        initViews();
        adapter = new VideoAdapter(this, 5);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        videosView.setLayoutManager(linearLayoutManager);
        videosView.setHasFixedSize(true);
        videosView.setAdapter(adapter);
        chooseIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // selectedPaths is read when the icon is tapped, so it holds whatever the adapter
                // has collected by that moment.
                if (adapter.selectedPaths.isEmpty()) {
                    Toast.makeText(VideoPickerActivity.this, "Please select a video", Toast.LENGTH_SHORT).show();
                }
                else {
                    analytics.logEvent("Videos Selected", "Confirm Button Tapped");
                    Intent i = new Intent(VideoPickerActivity.this, FileSendActivity.class);
                    // The paths go under the key "files_path_array", and the receiving screen has
                    // to read that same key.
                    i.putStringArrayListExtra("files_path_array", adapter.selectedPaths);
                    startActivity(i);
                    // finish removes the picker from the back stack, so going back from the send
                    // screen does not return here.
                    finish();
                }
            }
        });
        analytics.trackScreen(this, "Video Picker Screen");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // If no view has focus, getCurrentFocus returns null and the resulting
            // NullPointerException is caught, so destroy still finishes.
            inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike the received-files screen, the up arrow finishes this activity directly instead
        // of going through a back press; false is still returned.
        if (item.getItemId() == android.R.id.home)
            finish();
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume always runs after onCreate, so chooseIcon is already bound when this line runs.
        chooseIcon.setVisibility(View.VISIBLE);
    }
}
