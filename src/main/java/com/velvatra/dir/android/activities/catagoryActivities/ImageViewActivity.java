/*
 * Shows full-screen images in a swipeable pager over the application-wide image list held by
 * FileManagerApplication, opening at the position passed in the intent. The path text at the top
 * is set once from the intent and is not updated as the user pages. The back arrow finishes the
 * activity.
 */
package com.velvatra.dir.android.activities.catagoryActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.filemanager.core.ui.adapters.ImagePagerAdapter;
import app.ads.BannerAdActivity;

import com.velvatra.dir.android.util.FileManagerApplication;
import com.sa.filemanager.fileexplorer.managefiles.R;

public class ImageViewActivity extends BannerAdActivity {

    private ViewPager imagePager;
    private ImagePagerAdapter imagePagerAdapter;
    TextView imagePathText;
    String imagePath;
    private ImageView backArrow;
    int imagePosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);
        contentLayout = findViewById(R.id.layout_banner);
        super.loadBanner(this, contentLayout);
        imagePathText = findViewById(R.id.tv_image_path);
        backArrow = findViewById(R.id.id_back_arrow);


        imagePager = findViewById(R.id.pager);
        // The pager reads the list held by the application object, so the index passed in must
        // refer to that same list.
        imagePagerAdapter = new ImagePagerAdapter(this, FileManagerApplication.getInstance().getImageList());

        Intent myintent = getIntent();
        // Without the extra the pager opens on the first image.
        imagePosition = myintent.getIntExtra("imagePosition", 0);
        imagePath = myintent.getStringExtra("imageapath");


        imagePager.setAdapter(imagePagerAdapter);
        // Called after setAdapter so the index refers to the adapter's pages.
        imagePager.setCurrentItem(imagePosition);

        imagePathText.setText(imagePath);


        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
