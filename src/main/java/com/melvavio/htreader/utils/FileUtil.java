package com.melvavio.htreader.utils;

import android.content.Context;

import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.resourse.ResFile;

import java.io.File;

/**
 * Where the app keeps its files. Downloaded books live in external app storage beside the
 * download cache, so a finished download can be moved there with a rename.
 */
public class FileUtil {

    private static File dir(File parent, String name) {
        File file = new File(parent, name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * A folder of that name in the app's internal files folder.
     */
    public static File getFileDir(Context context, String dirName) {
        return dir(context.getFilesDir(), dirName);
    }

    public static File getDownloadDir() {
        return dir(MyApp.instance.getExternalFilesDir(null), "books");
    }

    /**
     * The book file for a name; only the part after the last "/" is used, so a URL gives its
     * file name.
     */
    public static File getDownloadBook(String name) {
        return new File(getDownloadDir(), name.substring(name.lastIndexOf('/') + 1));
    }

    public static File getDownloadCacheFile(Context context, String name) {
        return new File(dir(context.getExternalCacheDir(), "books"), name);
    }

    /**
     * JSON map of book file name to "name,picUrl,bookId".
     */
    public static File getCoverLogFile() {
        return new File(MyApp.instance.getFilesDir(), "cover_log.json");
    }

    public static File getNoteFile(Context context, String name) {
        return new File(getFileDir(context, "notes"), name);
    }

    public static File getResDownloadFileDir(Context context, String dirName) {
        return dir(context.getExternalFilesDir(null), dirName);
    }

    /**
     * Where a resource file is kept once downloaded: its file name inside the given folder.
     */
    public static File getResFile(File dir, ResFile.DataBean res) {
        return new File(dir, res.getFileName());
    }
}
