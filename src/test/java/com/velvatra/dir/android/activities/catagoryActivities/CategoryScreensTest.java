package com.velvatra.dir.android.activities.catagoryActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.sa.filemanager.fileexplorer.managefiles.R;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {

    /** The MediaStore of the run: rows inserted per collection uri. */
    public static class MediaRows extends ContentProvider {
        static final Map<Uri, List<ContentValues>> rows = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<ContentValues> list = rows.get(uri);
            if (list != null) {
                for (ContentValues values : list) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) row[i] = values.get(projection[i]);
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            if (!rows.containsKey(uri)) rows.put(uri, new ArrayList<ContentValues>());
            rows.get(uri).add(values);
            return uri;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MediaRows.rows.clear();
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private File addMedia(Uri collection, String name, int bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        context.getContentResolver().insert(collection, values);
        return file;
    }

    /** The intent FileManagerActivity builds when a tile is tapped. */
    private <T> T open(Class<T> screen, String color) {
        Intent intent = new Intent(context, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("img", new Rect(0, 0, 200, 100));
        intent.putExtra("animation_color", color);
        T activity = (T) Robolectric.buildActivity((Class) screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    @Test
    public void imagesListed() throws Exception {
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", 2048);
        ImagesActivity activity = open(ImagesActivity.class, "#C2185B");
        RecyclerView list = activity.findViewById(R.id.recycler_view_images_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, list.getChildCount());
        assertEquals("a.jpg", ((TextView) list.getChildAt(0).findViewById(R.id.tv_category_name)).getText().toString());
    }
}
