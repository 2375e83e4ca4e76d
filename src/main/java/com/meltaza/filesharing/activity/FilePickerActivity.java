/*
 * Lets the user pick files from a list and passes the chosen paths on to FileSendActivity.
 * FileAdapter fills the RecyclerView and keeps selectedPaths. The toolbar's choose button reads
 * that list: when it is empty it shows a toast, and otherwise it starts the send screen with the
 * paths under "files_path_array" and finishes this one.
 */
package com.meltaza.filesharing.activity;

import android.content.Intent;
import android.os.Bundle;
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
import app.picker.adapter.FileAdapter;

import com.sa.filemanager.fileexplorer.managefiles.R;

public class FilePickerActivity extends BannerAdActivity {

    /**
     * Bound in initViews and, unlike the other fields, public.
     */
    public TextView noFilesText;
    private RecyclerView filesView;
    private FileAdapter filesAdapter;
    private ImageButton chooseButton;
    private AnalyticsTracker analytics;
    private Toolbar toolbar;
    private LinearLayout bannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        analytics = new AnalyticsTracker(this);
        // Binds the toolbar and views. It must run before filesView is used below.
        initViews();
        filesAdapter = new FileAdapter(this, 10);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        filesView.setLayoutManager(layoutManager);
        // The RecyclerView's own size does not depend on adapter content, so item changes skip a
        // full relayout.
        filesView.setHasFixedSize(true);
        filesView.setAdapter(filesAdapter);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filesAdapter.selectedPaths.isEmpty()) {
                    Toast.makeText(FilePickerActivity.this, "Please select a file", Toast
                            .LENGTH_SHORT)
                            .show();
                } else {
                    analytics.logEvent("Files Selected", "Confirm Button Tapped");
                    Intent intent = new Intent(FilePickerActivity.this,
                            FileSendActivity.class);
                    intent.putStringArrayListExtra("files_path_array", filesAdapter.selectedPaths);
                    FilePickerActivity.this.startActivity(intent);
                    // Finishing here means back from the send screen skips past the picker.
                    FilePickerActivity.this.finish();
                }
            }
        });
        analytics.trackScreen(this, "File Picker Screen");
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.choose_files);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));
        // The choose button lives inside the toolbar's layout, so it is looked up from the
        // toolbar.
        chooseButton = toolbar.findViewById(R.id.choose_icon);
        filesView = findViewById(R.id.files_view);
        noFilesText = findViewById(R.id.no_files_texts);
        bannerLayout = findViewById(R.id.layout_banner);
        super.loadBanner(this, bannerLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }
        // Home closes the picker. The method returns false for every item, including home.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            // getCurrentFocus returns null when no view has focus, and the catch below covers that
            // case.
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the choose button again each time the picker returns to the foreground.
        chooseButton.setVisibility(View.VISIBLE);
    }
}
