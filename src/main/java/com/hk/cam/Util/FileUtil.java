package com.hk.cam.Util;

import android.os.Environment;

import com.obvario.com.bean.FileInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Local files: the download folder and the helpers the file screens use to list it.
 */
public class FileUtil {
    /**
     * Download folder on external storage. It ends with a separator, because callers append the
     * file name directly.
     */
    public static String root = Environment.getExternalStorageDirectory().getPath() + File.separator + "WifiCam"
            + File.separator;

    /**
     * Creates the folder and its parents when missing.
     */
    public static void CheckDir(String path) {
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
    }

    /**
     * Newest first, by modification time. A null array (folder missing) gives null.
     */
    public static File[] sortFileTime(File[] files) {
        if (files == null)
            return null;
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }

    /**
     * Size for display, e.g. 512 B, 2.0 KB, 12.5 MB, 1.2 GB.
     */
    public static String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb)
            return String.format(Locale.US, "%.1f GB", (float) size / gb);
        if (size >= mb)
            return String.format(Locale.US, "%.1f MB", (float) size / mb);
        if (size >= kb)
            return String.format(Locale.US, "%.1f KB", (float) size / kb);
        return size + " B";
    }

    /**
     * Time of a local file, in the 19-character form the device lists use. Files carry no
     * creation time, so the modification time stands for it.
     */
    public static String getCreateTime(File file) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(file.lastModified()));
    }

    /**
     * Newest first, by the device's time text (zero-padded, so text order is time order). The
     * list is sorted in place and returned.
     */
    public static List<FileInfo> sortDevFileList(List<FileInfo> list) {
        Collections.sort(list, new Comparator<FileInfo>() {
            public int compare(FileInfo a, FileInfo b) {
                String ta = a.getTime() == null ? "" : a.getTime();
                String tb = b.getTime() == null ? "" : b.getTime();
                return tb.compareTo(ta);
            }
        });
        return list;
    }
}
