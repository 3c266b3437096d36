/*
 * Measures and empties the app's two cache folders: getTotalCacheSize adds up their file sizes and
 * formats them as megabytes, and clearAllCache deletes what is inside both. A missing external
 * cache folder (null) counts as zero bytes and as cleared.
 */
package com.lanrilia.ppt.tools;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the app's cache folders, internal and external.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        // 1572864 bytes is exactly 1.5 MB and reads "1.5 MB"; 1048576 bytes reads "1 MB".
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        // Megabytes with at most two decimals, so an empty cache reads "0 MB".
        return new BigDecimal(size / 1048576.0).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString() + " MB";
    }

    public static boolean clearAllCache(Context context) {
        // The non-short-circuit & still clears the external folder when the internal one fails.
        return deleteContents(context.getCacheDir()) & deleteContents(context.getExternalCacheDir());
    }

    private static long folderSize(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        long size = 0;
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? folderSize(file) : file.length();
            }
        }
        return size;
    }

    private static boolean deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        boolean deleted = true;
        if (files != null) {
            for (File file : files) {
                // A subfolder is emptied before it is deleted; if emptying fails, && skips the
                // delete and the result turns false. The cache folders themselves stay.
                deleted &= (!file.isDirectory() || deleteContents(file)) && file.delete();
            }
        }
        return deleted;
    }
}
