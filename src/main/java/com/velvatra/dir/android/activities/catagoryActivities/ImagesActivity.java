/*
 * Shows each image row the MediaStore holds for external storage in a three-column grid and lets
 * the user view, share or delete one. onCreate wires the views and posts a reveal animation whose
 * center comes from the bounds in the launching Intent. Only when that animation ends is the grid
 * configured and ImageLoadTask started. The task fills the shared images list on a worker thread,
 * then, on the UI thread, shows either the grid or the empty-state layout. A tap opens an option
 * dialog whose actions read and remove entries of that same list by the tapped position.
 */
package com.velvatra.dir.android.activities.catagoryActivities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAdActivity;
import app.dialogs.alert.AlertDialogHelper;
import app.filemanager.core.ui.adapters.ImageAdapter;
import app.filemanager.core.data.model.FileItem2;
import app.reveal.widget.RevealLayout;

import com.velvatra.dir.android.util.DebugLog;
import com.velvatra.dir.android.util.FileManagerApplication;
import com.sa.filemanager.fileexplorer.managefiles.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ImagesActivity extends BannerAdActivity {

    /**
     * Backing list shared by the load task, the adapter and the dialog actions: loadImages appends
     * to it, and Delete removes from it by position, so every click position must index into this
     * list.
     */
    private ArrayList<FileItem2> images;
    private ImageView emptyImage;
    private LinearLayout noMediaLayout;
    private RecyclerView recyclerView;
    private ImageAdapter adapter;
    ProgressBar progressBar;
    RelativeLayout parentLayout;
    /**
     * Comes from the "animation_color" extra and goes straight into Color.parseColor, so it must
     * be a color string that method accepts.
     */
    String animationColor;
    /**
     * Comes from the "img" extra; only its width and height matter, because each is halved to
     * place the reveal's center.
     */
    Rect imageBounds;
    ViewGroup layout;

    private void shareImage(Uri uri) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.setType("image/*");
        startActivity(Intent.createChooser(i, getResources().getText(R.string.send_to)));
    }

    /**
     * Runs on the worker thread through ImageLoadTask. It reads only display name and file path,
     * sorted case-insensitively by title through LOWER(title) ASC, and appends one FileItem2 per
     * row. A null cursor or an empty result leaves the list unchanged.
     */
    private void loadImages() {
        ContentResolver cr = getApplicationContext().getContentResolver();
        String[] PROJECTION_IMAGE = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
        String sortOrderImage = "LOWER(" + MediaStore.Images.Media.TITLE + ") ASC";
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_IMAGE,
                null, null, sortOrderImage);
        if (cur != null) {
            // moveToFirst is false on an empty cursor, so the loop is skipped, but the cursor is
            // still closed below.
            if (cur.moveToFirst()) {
                do {
                    FileItem2 fileItem = new FileItem2();
                    fileItem.setName(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
                    fileItem.setPath(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                    try {
                        // Size and date are read from the file on disk, not from the MediaStore.
                        // Integer division truncates at each step: 3,500,000 bytes gives 3417 KB,
                        // which is at least 1024, so the size is 3417 / 1024 = 3 MB.
                        File file = new File(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                        long fileSizeInKB = file.length() / 1024;
                        // Convert the KB to MegaBytes (1 MB = 1024 KBytes)
                        if (fileSizeInKB >= 1024) {
                            long fileSizeInMB = fileSizeInKB / 1024;
                            fileItem.setSize(fileSizeInMB + " MB");

                        } else {
                            fileItem.setSize(fileSizeInKB + " KB");
                        }
                        // Date.toString formats the modification time in the device's default time
                        // zone.
                        fileItem.setDate(new Date(file.lastModified()).toString());
                    } catch (Exception e) {
                        // A null DATA value makes new File(null) throw and lands here; the size
                        // becomes "unknown", no date is set, and the item is still added.
                        fileItem.setSize("unknown");
                    }
                    images.add(fileItem);
                } while (cur.moveToNext());
            }
            cur.close();
        }
    }

    /**
     * Untyped AsyncTask in three steps: onPreExecute shows the spinner on the UI thread,
     * doInBackground fills images off it, and onPostExecute returns to the UI thread to pick which
     * view to show.
     */
    public class ImageLoadTask extends AsyncTask {

        public ImageLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            loadImages();
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressBar.setVisibility(View.GONE);
            // With no images the adapter is never attached, and only the no-media layout is
            // visible.
            if (images.size() == 0) {
                noMediaLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noMediaLayout.setVisibility(View.GONE);
                // Bound only now, so no layout reads the list while the worker fills it.
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing zero for both animations turns off the default window transition, so the reveal
        // below is the only entrance effect.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_images);
        progressBar = findViewById(R.id.progressbar);
        // contentLayout is inherited from BannerAdActivity and handed to loadBanner as the
        // banner's container.
        contentLayout = findViewById(R.id.layout_banner);
        super.loadBanner(this, contentLayout);

        parentLayout = findViewById(R.id.layout_parent);
        // The launching Intent has to carry both extras: the Rect is dereferenced when the posted
        // runnable runs, and the color is parsed two lines below.
        imageBounds = getIntent().getParcelableExtra("img");
        animationColor = getIntent().getStringExtra("animation_color");
        layout = findViewById(R.id.layout);
        parentLayout.setBackgroundColor(Color.parseColor(animationColor));
        final RevealLayout revealLayout = findViewById(R.id.revealLayout);
        // Run the reveal animation first, the image list is loaded once it ends
        layout.post(new Runnable() {
            @Override
            public void run() {
                // The center is half the passed rect's width and height, taken in layout
                // coordinates. For example, Rect(100, 200, 300, 260) gives (100, 30).
                Animator animator = revealLayout.createRevealAnimator(layout,
                        (imageBounds.right - imageBounds.left) / 2, (imageBounds.bottom - imageBounds.top) / 2, 128);
                animator.setDuration(300);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The layout manager is set only here; until then the RecyclerView lays
                        // out no rows, so it stays blank during the reveal.
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),
                                3));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        new ImageLoadTask().execute();
                    }
                });
                animator.start();
            }
        });

        // These are assigned after post() but still before the runnable can use them, because
        // posted work runs on the UI thread only after onCreate returns.
        recyclerView = findViewById(R.id.recycler_view_images_list);
        noMediaLayout = findViewById(R.id.noMediaLayout);
        images = new ArrayList<>();
        // The adapter is built around images now but attached only in onPostExecute.
        adapter = new ImageAdapter(images);

        // Taps are routed through AppsActivity.RecyclerItemTouchListener to the callback below,
        // whose position indexes images.
        recyclerView.addOnItemTouchListener(new AppsActivity.RecyclerItemTouchListener(getApplicationContext(),
                recyclerView, new ImageItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                final FileItem2 fileItem = images.get(position);
                final Uri fileUri;
                // From Lollipop on, a content Uri is built under the authority
                // "<package>.fileprovider"; older releases get a plain file Uri. getUriForFile
                // throws IllegalArgumentException for a path outside the provider's configured
                // roots.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fileUri = FileProvider.getUriForFile(ImagesActivity.this,
                            getPackageName() + ".fileprovider", new File(fileItem.getPath()));
                } else {
                    fileUri = Uri.fromFile(new File(fileItem.getPath()));
                }
                AlertDialogHelper.AlertBuilder builder = new AlertDialogHelper.AlertBuilder(ImagesActivity.this);
                builder.setType(AlertDialogHelper.AlertConstants.ALERT);
                builder.setTitle("Select Your Option!");
                // The which value in onClick is the index into this array: 0 is View, 1 is Share,
                // 2 is Delete.
                builder.setItems(new String[]{"View", "Share", "Delete"},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        try {
                                            // The viewer gets the whole list through the
                                            // application instance, plus the tapped index and path
                                            // as the extras "imagePosition" and "imageapath". Any
                                            // exception in this block shows an "Invalid path"
                                            // toast instead.
                                            FileManagerApplication.getInstance().setItems(images);
                                            Intent i = new Intent(FileManagerApplication.getInstance()
                                                    .getApplicationContext(), ImageViewActivity.class);
                                            i.putExtra("imagePosition", position);
                                            i.putExtra("imageapath", images.get(position).getPath());
                                            startActivity(i);
                                        } catch (Exception e) {
                                            Toast t = Toast.makeText(ImagesActivity.this,
                                                    "Invalid path", Toast.LENGTH_SHORT);
                                            t.setGravity(Gravity.CENTER, 0, 0);
                                            t.show();
                                        }
                                        break;
                                    case 1:
                                        shareImage(fileUri);
                                        break;

                                    case 2:
                                        if (fileUri != null) {
                                            ContentResolver resolver = getApplicationContext().getContentResolver();
                                            // The entry is dropped by the position captured when
                                            // the item was clicked, once the file went, and the
                                            // scanner takes it out of the MediaStore; then the
                                            // whole adapter is refreshed.
                                            if (resolver.delete(fileUri, null, null) > 0) {
                                                images.remove(position);
                                                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{fileItem.getPath()}, null, null);
                                            }
                                        } else {
                                            DebugLog.log("DIR_MediaScanner",
                                                    "Error in removing file at " + fileUri + " from MediaStore");
                                        }
                                        // Runs after every delete attempt, whether it succeeded or
                                        // not.
                                        adapter.notifyDataSetChanged();
                                        break;
                                }
                                // The dialog is closed after any of the three choices.
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }

            // Long presses are received but do nothing.
            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        emptyImage = findViewById(R.id.empty_img);
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes straight to the superclass's onBackPressed, which the override above only
                // forwards to anyway.
                ImagesActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu_home item handled below leaves the screen the same way the back key does.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback contract handed to the touch listener; both methods receive the touched child view
     * and its adapter position.
     */
    public interface ImageItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
