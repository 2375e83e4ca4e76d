package com.meltaza.filesharing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sa.filemanager.fileexplorer.managefiles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @Test
    public void emptySelectionIsRefused() {
        ImagePickerActivity picker = Robolectric.setupActivity(ImagePickerActivity.class);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.no_images_texts).getVisibility());
        picker.findViewById(R.id.choose_icon).performClick();
        assertEquals("Please select a photo", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(picker).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void filesBeyondTheLimitAreRefusedAndTheRestGoToTheSendScreen() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents");
        dir.mkdirs();
        for (int i = 0; i < 11; i++) {
            new File(dir, "doc" + i + ".pdf").createNewFile();
        }
        FilePickerActivity picker = Robolectric.setupActivity(FilePickerActivity.class);
        RecyclerView list = picker.findViewById(R.id.files_view);
        for (int i = 0; i < 11; i++) {
            list.getChildAt(i).performClick();
        }
        assertEquals("You cannot select more than 10 files for one transfer", ShadowToast.getTextOfLatestToast());

        picker.findViewById(R.id.choose_icon).performClick();
        Intent send = shadowOf(picker).getNextStartedActivity();
        assertEquals(FileSendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(10, send.getStringArrayListExtra("files_path_array").size());
    }
}
