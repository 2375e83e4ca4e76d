/*
 * Drives the two pickers on Robolectric's device: the image picker must refuse a send with nothing
 * chosen and must pass one chosen photo's path to the send screen, and the file picker must cap a
 * transfer at ten files. The photo test builds its own media library by creating the manifest's
 * providers, registering CategoryScreensTest.MediaRows under MediaStore's authority, and inserting
 * one image row that points at a real file. The ten-file test needs every one of eleven rows laid
 * out at once, which a tall screen gives. Each test reads what the picker started through the
 * activity's shadow, with no state shared between tests.
 */
package com.meltaza.filesharing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sa.filemanager.fileexplorer.managefiles.R;
import com.velvatra.dir.android.FileManagerHost;
import com.velvatra.dir.android.Finger;
import com.velvatra.dir.android.activities.catagoryActivities.CategoryScreensTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @Test
    public void emptySelectionIsRefused() {
        ImagePickerActivity picker = Robolectric.setupActivity(ImagePickerActivity.class);
        // No image rows exist in this test, so the grid is empty and its empty-state text must be
        // visible before the choose button is tapped.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.no_images_texts).getVisibility());
        Finger.tap(picker.findViewById(R.id.choose_icon));
        assertEquals("Please select a photo", ShadowToast.getTextOfLatestToast());
        // A null next activity shows the refusal stops before any send screen is started, not just
        // that a toast appeared.
        assertEquals(null, shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void pickedPhotoGoesToTheSendScreen() throws Exception {
        // The app's own providers are created before the media rows are registered, so both exist
        // when the picker queries images.
        FileManagerHost.startProviders();
        Robolectric.setupContentProvider(CategoryScreensTest.MediaRows.class, MediaStore.AUTHORITY);
        // The row's path names a real file under Robolectric's external storage; that same path
        // string is what the send intent must carry back.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        photo.createNewFile();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        ImagePickerActivity picker = Robolectric.setupActivity(ImagePickerActivity.class);
        RecyclerView grid = picker.findViewById(R.id.images_view);
        // The single inserted row gives the grid exactly one cell, at child index 0.
        Finger.tap(grid.getChildAt(0));
        assertTrue(grid.getChildAt(0).findViewById(R.id.selected_image_view).isShown());
        Finger.tap(picker.findViewById(R.id.choose_icon));
        Intent send = shadowOf(picker).getNextStartedActivity();
        assertEquals(List.of(photo.getPath()), send.getStringArrayListExtra("files_path_array"));
    }

    /**
     * The h2000dp qualifier makes the screen tall enough that all eleven rows are laid out, so
     * getChildAt(0) through getChildAt(10) each return a row; on a shorter screen the later
     * indexes would return null.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void filesBeyondTheLimitAreRefusedAndTheRestGoToTheSendScreen() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents");
        dir.mkdirs();
        // Eleven files are one more than the ten the refusal message names.
        for (int i = 0; i < 11; i++) {
            new File(dir, "doc" + i + ".pdf").createNewFile();
        }
        FilePickerActivity picker = Robolectric.setupActivity(FilePickerActivity.class);
        RecyclerView list = picker.findViewById(R.id.files_view);
        for (int i = 0; i < 11; i++) {
            Finger.tap(list.getChildAt(i));
        }
        assertEquals("You cannot select more than 10 files for one transfer", ShadowToast.getTextOfLatestToast());
        View picked = list.getChildAt(0).findViewById(R.id.selected_audio_view);
        assertTrue(picked.isShown());
        // A positive height shows the marker is laid out, not only flagged visible.
        assertTrue(picked.getHeight() > 0);
        // Row index 10, the eleventh tap, is the one refused, so its marker stays hidden while the
        // first ten stay checked.
        assertFalse(list.getChildAt(10).findViewById(R.id.selected_audio_view).isShown());

        Finger.tap(picker.findViewById(R.id.choose_icon));
        Intent send = shadowOf(picker).getNextStartedActivity();
        assertEquals(FileSendActivity.class.getName(), send.getComponent().getClassName());
        // Exactly ten paths reach the send screen: the ten accepted taps, without the refused one.
        assertEquals(10, send.getStringArrayListExtra("files_path_array").size());
    }
}
