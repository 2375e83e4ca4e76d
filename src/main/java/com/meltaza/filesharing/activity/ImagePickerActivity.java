/*
 * Shows device images in a three-column grid through ImageAdapter, which gathers the chosen paths
 * in its selectedPaths list. The toolbar's confirm button refuses an empty selection with a toast.
 * Otherwise it logs the event, passes the paths to FileSendActivity under the key
 * "files_path_array" and finishes, so going back from the send screen skips the picker. The banner
 * ad starts loading during view setup.
 */
package com.meltaza.filesharing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAdActivity;
import app.analytics.AnalyticsTracker;
import app.picker.adapter.ImageAdapter;

import com.sa.filemanager.fileexplorer.managefiles.R;

public class ImagePickerActivity extends BannerAdActivity {

    private Toolbar toolbar;
    private RecyclerView imagesView;
    private ImageAdapter imageAdapter;
    private ImageButton confirmButton;
    public TextView noImagesText;
    private AnalyticsTracker tracker;

    private LinearLayout bannerLayout;

    /**
     * Must run after setContentView; it also starts loading the banner into the layout's banner
     * container.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.choose_images);
        getSupportActionBar().setElevation(super.getResources().getDimension(R.dimen._5sdp));

        confirmButton = toolbar.findViewById(R.id.choose_icon);
        imagesView = findViewById(R.id.images_view);
        noImagesText = findViewById(R.id.no_images_texts);
        bannerLayout = findViewById(R.id.layout_banner);
        super.loadBanner(this, bannerLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        tracker = new AnalyticsTracker(this);
        initViews();
        imageAdapter = new ImageAdapter(this, 30);
        GridLayoutManager gridLayout = new GridLayoutManager(this, 3);

        imagesView.setLayoutManager(gridLayout);
        // Declares that content changes do not alter the grid's own size, so RecyclerView can skip
        // re-measuring it when items change.
        imagesView.setHasFixedSize(true);
        imagesView.setAdapter(imageAdapter);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onClick(View v) {
                // selectedPaths is read only at confirm time, so all selection state stays in the
                // adapter.
                if (imageAdapter.selectedPaths.isEmpty()) {
                    Toast.makeText(ImagePickerActivity.this,
                            "Please select a photo", Toast.LENGTH_SHORT).show();
                } else {
                    tracker.logEvent("Images Selected", "Confirm Button Tapped");
                    Intent intent = new Intent(ImagePickerActivity.this, FileSendActivity.class);
                    intent.putStringArrayListExtra("files_path_array", imageAdapter.selectedPaths);
                    startActivity(intent);
                    finish();
                }
            }
        });

        tracker.trackScreen(this, "Image Picker Screen");

    }

    @Override
    public void onDestroy() {
        // When no view has focus, getCurrentFocus returns null; the resulting NullPointerException
        // is caught and printed.
        super.onDestroy();
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the method returns false for every item, this one
        // included.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the confirm button again each time the screen comes to the foreground.
        confirmButton.setVisibility(View.VISIBLE);
    }


}
