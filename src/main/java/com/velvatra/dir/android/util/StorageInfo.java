/*
 * Reports the total and free bytes of the SD card found by FileUtils.initSdCardPath, which the
 * constructor runs; both are 0 when no card was found.
 */
package com.velvatra.dir.android.util;

import android.content.Context;
import android.os.StatFs;

/**
 * Size and free space of the SD card the home screen shows.
 */
public class StorageInfo {

    public StorageInfo(Context context) {
        FileUtils.initSdCardPath(context);
    }

    /**
     * Bytes of the SD card, 0 without one.
     */
    public float getExternalStorageSize() {
        if (FileUtils.sdCardPath == null) {
            return 0;
        }
        StatFs stat = new StatFs(FileUtils.sdCardPath);
        // The product is computed in float, so large sizes lose precision rather than overflow;
        // 1,000,000 blocks of 4096 bytes give about 4.1e9.
        return (float) stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /**
     * Free bytes of the SD card, 0 without one.
     */
    public float getExternalStorageAvailableSize() {
        if (FileUtils.sdCardPath == null) {
            return 0;
        }
        StatFs stat = new StatFs(FileUtils.sdCardPath);
        return (float) stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
