/*
 * Runs the whole launch under Robolectric with native graphics so rendered screens can be written
 * as PNG files. It prepares storage, launches through FileManagerHost with shot as the per-screen
 * callback, checks the home icons are visible, then taps internal storage and saves that screen
 * too.
 */
package com.velvatra.dir.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.sa.filemanager.fileexplorer.managefiles.R;
import com.velvatra.dir.android.activities.FileManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Start command: runs the manifest's launcher through to the file manager's home screen and
 * writes each screen to target/screens/*.png.
 * mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        FileManagerHost.makeStorage();
        FileManagerActivity home = FileManagerHost.launch(LaunchApp::shot);
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_home_icons).getVisibility());
        Finger.tap(home.findViewById(R.id.layout_internal_storage));
        shot(home, "3-internal-storage");
    }

    /**
     * Wraps the checked IOException so shot can be passed as LaunchApp::shot; a failed write fails
     * the test.
     */
    private static void shot(Activity activity, String name) {
        try {
            FileManagerHost.savePng(activity, new File("target/screens/" + name + ".png"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
