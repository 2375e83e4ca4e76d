/*
 * One category screen: it lists the installed apps that have a launcher entry. onCreate loads a
 * banner into layout_banner, paints the parent layout with the intent's "animation_color", and
 * posts a circular reveal of R.id.layout. It then builds the RecyclerView over appItems with
 * DocumentAdapter and calls loadApps, which fills that same list and switches between the list and
 * the no-media layout. Tapping the empty-state image goes back. The nested listener passes taps in
 * other category lists through to VideosActivity's touch handling.
 */
package com.velvatra.dir.android.activities.catagoryActivities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAdActivity;
import app.filemanager.core.data.model.FileItem2;
import app.filemanager.core.ui.adapters.DocumentAdapter;
import app.reveal.widget.RevealLayout;

import com.sa.filemanager.fileexplorer.managefiles.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the installed apps the launcher shows, by label, with the path of each one's package.
 */
public class AppsActivity extends BannerAdActivity {

    private RecyclerView appsList;
    private ArrayList<FileItem2> appItems;
    private ImageView emptyImage;
    private LinearLayout noMediaLayout;
    DocumentAdapter appAdapter;
    RelativeLayout parentLayout;
    String animationColor;
    Rect imageBounds;
    ViewGroup animationLayout;

    /**
     * Must run after appsList, noMediaLayout and appItems are set in onCreate, because it writes
     * into all three.
     */
    private void loadApps() {
        PackageManager pm = getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The query returns one entry per launcher activity, so an app with two launcher
        // activities appears twice with the same package path.
        List<ResolveInfo> apps = pm.queryIntentActivities(launcherIntent, 0);
        // Sorts the entries by their display label, using the PackageManager to load each label.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        for (ResolveInfo app : apps) {
            FileItem2 appItem = new FileItem2();
            appItem.setName(app.loadLabel(pm).toString());
            // The path shown is the app's installed package file (sourceDir).
            appItem.setPath(app.activityInfo.applicationInfo.sourceDir);
            appItems.add(appItem);
        }

        // Exactly one of the list and the empty layout is visible afterwards.
        if (appItems.size() > 0) {
            appsList.setVisibility(View.VISIBLE);
            noMediaLayout.setVisibility(View.GONE);
        } else {
            appsList.setVisibility(View.GONE);
            noMediaLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        // contentLayout is the inherited field; it must be set before loadBanner, which receives
        // it.
        contentLayout = findViewById(R.id.layout_banner);
        super.loadBanner(this, contentLayout);

        // The caller must pass a Rect under "img"; without one, the posted reveal fails on null.
        imageBounds = getIntent().getParcelableExtra("img");
        animationLayout = findViewById(R.id.layout);
        parentLayout = findViewById(R.id.layout_parent);
        animationColor = getIntent().getStringExtra("animation_color");
        // The "animation_color" extra must be a string that Color.parseColor accepts, such as
        // "#RRGGBB"; anything else, or a missing extra, throws here.
        parentLayout.setBackgroundColor(Color.parseColor(animationColor));
        final RevealLayout revealLayout = findViewById(R.id.revealLayout);

        // Posting defers the reveal until after layout, so animationLayout has a real width and
        // height for the radius calculation.
        animationLayout.post(new Runnable() {
            @Override
            public void run() {
                // The centre is half the Rect's width and height, measured from animationLayout's
                // top-left corner rather than from the Rect's position. For example, Rect(40, 200,
                // 140, 300) gives centre (50, 50). The circle starts at 128 px and runs for 300
                // ms.
                Animator reveal = revealLayout.createRevealAnimator(animationLayout, ((imageBounds.right - imageBounds.left) / 2), (imageBounds.bottom - imageBounds.top) / 2, 128);
                reveal.setDuration(300);
                reveal.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                });
                reveal.start();
            }
        });

        appsList = findViewById(R.id.recycler_view_apps_list);
        noMediaLayout = findViewById(R.id.noMediaLayout);
        appItems = new ArrayList<FileItem2>();
        appAdapter = new DocumentAdapter(appItems);
        appsList.setHasFixedSize(true);
        appsList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        appsList.setItemAnimator(new DefaultItemAnimator());
        appsList.setAdapter(appAdapter);

        loadApps();
        emptyImage = findViewById(R.id.empty_img);
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass back handling directly from the anonymous listener.
                AppsActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu_home item simply goes back.
        if (item.getItemId() == R.id.menu_home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports taps and long presses on the rows of a category list to an
     * {@link ImagesActivity.ImageItemClickListener}, as {@link VideosActivity.VideoTouchListener}
     * does for the videos list.
     */
    public static class RecyclerItemTouchListener extends VideosActivity.VideoTouchListener {

        /**
         * Wraps the image listener in a VideoItemClickListener that forwards both the tap and the
         * long press with the same view and position.
         */
        public RecyclerItemTouchListener(Context context, RecyclerView recyclerView,
                                         final ImagesActivity.ImageItemClickListener listener) {
            super(context, recyclerView, new VideosActivity.VideoItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    listener.onItemClick(view, position);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    listener.onItemLongClick(view, position);
                }
            });
        }
    }
}
