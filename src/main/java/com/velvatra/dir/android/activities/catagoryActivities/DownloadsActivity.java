/*
 * Shows the activity_apps layout with nothing loaded into it; tapping the empty-state image goes
 * back as the back key would.
 */
package com.velvatra.dir.android.activities.catagoryActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.sa.filemanager.fileexplorer.managefiles.R;

public class DownloadsActivity extends AppCompatActivity {

    private ImageView emptyImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the apps screen layout, so it must contain a view with the empty_img id.
        setContentView(R.layout.activity_apps);

        emptyImage = findViewById(R.id.empty_img);
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadsActivity.super.onBackPressed();
            }
        });

    }
}
