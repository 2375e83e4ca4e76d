/*
 * Sets up the device every test in this package runs on: a storage folder at the device path or a
 * temporary one, filled fresh by makeStorage, with Robolectric's external storage, mount state and
 * StatFs figures pointed at it. launch then walks the real start path, PermissionActivity to
 * DexterActivity to FileManagerActivity, granting storage as a user would. Callers run makeStorage
 * before launch, because launch opens screens that read storage. launch keeps the file manager's
 * controller in a static field, and newIntent depends on it, so newIntent needs a launch earlier
 * in the same test.
 */
package com.velvatra.dir.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.karumi.dexter.DexterActivity;
import com.meltaza.filesharing.activity.PermissionActivity;
import com.sa.filemanager.fileexplorer.managefiles.R;
import com.velvatra.dir.android.activities.FileManagerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/**
 * The device the runs use: the code's fixed storage path /storage/emulated/0 as a real folder
 * made for the run (with Download, Music and a text file), Robolectric's external storage
 * pointing there, and the launch from the manifest's launcher through the permission request.
 */
public final class FileManagerHost {

    /**
     * The device's path where this host may write it (as root), else a temporary folder; the
     * code's own fixed-path checks hold only for the first.
     */
    public static final File STORAGE = storage();

    /**
     * Computed once when the class loads, so every test in the run uses the same folder.
     */
    private static File storage() {
        File device = new File("/storage/emulated/0");
        // mkdirs is true when the folder was just made, and canWrite covers one already there;
        // otherwise a fresh temporary folder named from the "emulated0" prefix is used.
        if (device.mkdirs() || device.canWrite()) {
            return device;
        }
        try {
            return Files.createTempDirectory("emulated0").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Set by launch and used by newIntent; it always holds the latest launch's controller.
     */
    private static ActivityController<FileManagerActivity> fileManager;

    private FileManagerHost() {
    }

    /**
     * Creates each content provider that the app's manifest declares, as a device does when it
     * starts the app's process.
     */
    public static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the provider list from the app's own package info and creates each class with its
        // ProviderInfo, so the authorities match the manifest; a class that cannot load throws out
        // of this method.
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    public static void makeStorage() throws IOException {
        // Deleting the whole tree first keeps files from an earlier test out of the list; the root
        // then lists Download, Music and notes.txt.
        delete(STORAGE);
        STORAGE.mkdirs();
        new File(STORAGE, "Download").mkdirs();
        new File(STORAGE, "Music/Rock").mkdirs();
        write(new File(STORAGE, "Music/Rock/song-list.txt"), "songs");
        write(new File(STORAGE, "notes.txt"), "notes");
        // Robolectric's external storage path and mount state must match STORAGE, or the app's
        // storage calls would look somewhere else.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 4096-byte blocks: 4 GB in all, 1 GB available
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1048576, 262144, 262144);
        // FileProvider keeps the roots it read first for the process, and on this host earlier
        // tests ran with other external storage folders.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing sCache field fails here rather than later with a stale root.
            throw new IllegalStateException(e);
        }
    }

    public static void write(File file, String text) throws IOException {
        // FileOutputStream truncates, so writing over an existing file replaces its contents.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void delete(File file) {
        // listFiles is null for plain files and missing paths, which ends the recursion; children
        // are deleted before their parent so folder deletes succeed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Starts the launcher, taps allow, grants the storage permissions in Dexter's request and
     * returns the file manager it opens; each screen is handed to the shooter.
     */
    public static FileManagerActivity launch(Shooter shooter) throws Exception {
        // The manifest's providers exist before any screen starts, as the file viewer intents need
        // them.
        startProviders();
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        shooter.shoot(permission, "1-permission");
        DexterActivity dexter = allow(permission);
        // Permissions are granted in the shadow application before Dexter hears the result, so
        // checks made after the answer see them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(dexter, PackageManager.PERMISSION_GRANTED);
        // The intent the permission screen starts becomes FileManagerActivity's launch intent, and
        // its controller is kept for newIntent.
        Intent next = shadowOf(permission).getNextStartedActivity();
        fileManager = Robolectric.buildActivity(FileManagerActivity.class, next).setup();
        // Runs work the file manager posts during setup before its home screen is handed to the
        // shooter.
        shadowOf(getMainLooper()).idle();
        shooter.shoot(fileManager.get(), "2-home");
        return fileManager.get();
    }

    /**
     * Taps allow on the permission screen and starts the Dexter screen that it asks for.
     */
    public static DexterActivity allow(PermissionActivity permission) {
        Finger.tap(permission.findViewById(R.id.iv_permission_allow));
        // Dexter's screen is built from the intent the permission screen started, so a missing
        // start makes this fail.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class,
                shadowOf(permission).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        return dexter;
    }

    /**
     * Answers the Dexter screen's permission request with the one result for each permission.
     */
    public static void answer(DexterActivity dexter, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // One entry per requested permission, all the same: two permissions answered GRANTED give
        // two GRANTED results.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Hands an intent to the running file manager, as the system does for its single top.
     */
    public static void newIntent(Intent intent) {
        // Needs launch to have run first; fileManager is null otherwise.
        fileManager.newIntent(intent);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Draws the activity's window into a PNG file.
     */
    public static void savePng(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a window not yet laid out has width or
        // height 0, and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Makes the target's folder first so a new path can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Receives each screen launch reaches with a short name, "1-permission" then "2-home".
     */
    public interface Shooter {
        void shoot(Activity activity, String name);
    }
}
