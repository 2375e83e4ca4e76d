/*
 * Lists each video row the MediaStore holds for external storage in a vertical list and lets the
 * user play, share or delete one. onCreate wires the views and posts a reveal animation centered
 * from the bounds in the "img" extra. The animation's end configures the RecyclerView and starts
 * VideoLoadTask. That task fills the shared videos list on a worker thread, then, on the UI
 * thread, builds the VideoAdapter and shows it, or shows the empty layout. Row taps are detected
 * by VideoTouchListener, a GestureDetector-backed item touch listener, and open a dialog whose
 * actions build Intents from a Uri for the tapped file or delete it.
 */
package com.velvatra.dir.android.activities.catagoryActivities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentResolver;
import android.content.Context;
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
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.alert.AlertDialogHelper;
import app.filemanager.core.ui.adapters.VideoAdapter;
import app.filemanager.core.data.model.FileItem2;
import app.reveal.widget.RevealLayout;

import com.velvatra.dir.android.util.DebugLog;
import com.velvatra.dir.android.util.FileManagerApplication;
import com.sa.filemanager.fileexplorer.managefiles.R;

import java.io.File;
import java.util.ArrayList;

import app.ads.BannerAdActivity;

public class VideosActivity extends BannerAdActivity {

    private RecyclerView recyclerView;
    private LinearLayout noMediaLayout;
    private LinearLayout layoutProgress;
    /**
     * Stays null until VideoLoadTask finds at least one video; each load that finds videos builds
     * a new instance.
     */
    VideoAdapter adapter;
    /**
     * Filled by loadVideos on the worker thread and shrunk by Delete; click positions index into
     * it.
     */
    private ArrayList<FileItem2> videos;
    private ImageView emptyImage;
    RelativeLayout parentLayout;
    String animationColor;
    Rect imageBounds;
    ViewGroup layout;

    private void shareVideo(Uri uri) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.setType("video/*");
        startActivity(Intent.createChooser(i, getResources().getText(R.string.send_to)));
    }

    /**
     * Same query shape as the image loader, case-insensitive by title, but it sets only name and
     * path; no size or date is read from disk.
     */
    private void loadVideos() {
        ContentResolver cr = getApplicationContext().getContentResolver();
        String[] PROJECTION_VIDEO = {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA};
        String sortOrderVideo = "LOWER(" + MediaStore.Video.Media.TITLE + ") ASC";
        Cursor cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION_VIDEO,
                null, null, sortOrderVideo);
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    FileItem2 fileItem = new FileItem2();
                    fileItem.setName(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                    fileItem.setPath(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                    videos.add(fileItem);
                } while (cur.moveToNext());
            }
            cur.close();
        }
    }

    /**
     * onPreExecute shows the progress layout, doInBackground fills videos off the UI thread, and
     * onPostExecute chooses between the list and the empty layout.
     */
    public class VideoLoadTask extends AsyncTask {
        public VideoLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layoutProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            loadVideos();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The adapter is created only here, around the already filled list, so no adapter
            // exists while the worker is still appending.
            if (videos.size() > 0) {
                layoutProgress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                noMediaLayout.setVisibility(View.GONE);
                adapter = new VideoAdapter(getApplicationContext(), videos);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                // The progress layout is hidden in both branches.
                layoutProgress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noMediaLayout.setVisibility(View.VISIBLE);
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
        setContentView(R.layout.activity_videos);

        contentLayout = findViewById(R.id.layout_banner);
        super.loadBanner(this, contentLayout);

        recyclerView = findViewById(R.id.recycler_view_videos_list);
        noMediaLayout = findViewById(R.id.noMediaLayout);
        parentLayout = findViewById(R.id.layout_parent);
        layoutProgress = findViewById(R.id.layout_progress);
        videos = new ArrayList<>();
        // Both extras are required: the color is parsed on the next line and the Rect is
        // dereferenced in the posted runnable.
        animationColor = getIntent().getStringExtra("animation_color");
        parentLayout.setBackgroundColor(Color.parseColor(animationColor));
        final RevealLayout revealLayout = findViewById(R.id.revealLayout);
        imageBounds = getIntent().getParcelableExtra("img");
        layout = findViewById(R.id.layout);
        // Run the reveal animation first, the video list is loaded once it ends
        layout.post(new Runnable() {
            @Override
            public void run() {
                // Centered at half the passed rect's width and height. For example, Rect(0, 0,
                // 400, 300) gives (200, 150).
                Animator animator = revealLayout.createRevealAnimator(layout,
                        (imageBounds.right - imageBounds.left) / 2, (imageBounds.bottom - imageBounds.top) / 2, 128);
                animator.setDuration(300);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Layout manager and item animator are attached only after the reveal, so
                        // the list shows no rows until then.
                        recyclerView.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                                LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        // Each finished reveal starts one load, which appends to videos.
                        new VideoLoadTask().execute();
                    }
                });
                animator.start();
            }
        });

        // The touch listener is built with the application context; taps and long presses reach
        // the callback below with the child's adapter position.
        recyclerView.addOnItemTouchListener(new VideoTouchListener(FileManagerApplication.getInstance().getApplicationContext(),
                recyclerView, new VideoItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                final FileItem2 fileItem = videos.get(position);
                final Uri fileUri;
                // From Lollipop on, a FileProvider content Uri is built under
                // "<package>.fileprovider"; older releases use a file Uri. getUriForFile throws
                // IllegalArgumentException for paths outside the provider's roots.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fileUri = FileProvider.getUriForFile(VideosActivity.this,
                            getPackageName() + ".fileprovider", new File(fileItem.getPath()));
                } else {
                    fileUri = Uri.fromFile(new File(fileItem.getPath()));
                }
                AlertDialogHelper.AlertBuilder builder = new AlertDialogHelper.AlertBuilder(VideosActivity.this);
                builder.setType(AlertDialogHelper.AlertConstants.ALERT);
                builder.setTitle("Select Your Option!");
                // The which value in onClick is the index into this array: 0 is Play, 1 is Share,
                // 2 is Delete.
                builder.setItems(new String[]{"Play", "Share", "Delete"},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // NEW_TASK plus a read grant on the Uri let the chosen
                                        // player open it. The MIME type is fixed at video/mp4
                                        // whatever the file's real format.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setDataAndType(fileUri, "video/mp4");
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        shareVideo(fileUri);
                                        break;

                                    case 2:
                                        if (fileUri != null) {
                                            ContentResolver resolver = getApplicationContext().getContentResolver();
                                            // Removes by the position captured when the row was
                                            // clicked, once the file went, and the scanner takes it
                                            // out of the MediaStore. notifyDataSetChanged then
                                            // redraws the whole list.
                                            if (resolver.delete(fileUri, null, null) > 0) {
                                                videos.remove(position);
                                                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{fileItem.getPath()}, null, null);
                                            }
                                        } else {
                                            DebugLog.log("DIR_MediaScanner",
                                                    "Error in removing file at " + fileUri + " from MediaStore");
                                        }
                                        // Refreshes after every delete attempt, whether it
                                        // succeeded or not.
                                        adapter.notifyDataSetChanged();
                                        break;
                                }
                                // The dialog closes after any choice.
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }

            // Long presses are delivered but ignored.
            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        emptyImage = findViewById(R.id.empty_img);
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass's onBackPressed directly; the override above does the same.
                VideosActivity.super.onBackPressed();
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
        int id = item.getItemId();
        if (id == R.id.menu_home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Contract VideoTouchListener calls with the touched child view and its adapter position.
     */
    public interface VideoItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Turns raw touches into item clicks. onInterceptTouchEvent feeds each event over a child to
     * the GestureDetector and fires onItemClick when the detector reports a handled event. It
     * always returns false, so the RecyclerView keeps scrolling and children keep getting their
     * own touches.
     */
    public static class VideoTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private VideoItemClickListener listener;

        public VideoTouchListener(Context context, final RecyclerView recyclerView,
                                  final VideoItemClickListener videoItemClickListener) {
            this.listener = videoItemClickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here makes gestureDetector.onTouchEvent report true on the
                    // ACTION_UP of a tap; the SimpleOnGestureListener defaults for down, scroll
                    // and fling report false, so a tap is what triggers onItemClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The pressed row is found from the event coordinates; a press over empty
                    // space finds no child and nothing is reported.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && videoItemClickListener != null) {
                        videoItemClickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // The child lookup runs before the detector, so the detector does not see events that
            // fall outside every row.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        /**
         * Left empty: the RecyclerView sends events here only after an intercept returns true,
         * which never happens.
         */
        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

        }

        /**
         * Requests to stop intercepting are ignored; this listener never claims the gesture
         * anyway.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
