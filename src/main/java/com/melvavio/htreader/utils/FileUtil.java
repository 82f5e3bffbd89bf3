/*
 * Resolves the app's folders and files, creating folders on first use. Books go in a books folder
 * under the external files root, and the download cache uses a books folder under the external
 * cache root. saveBookInfo keeps a JSON string map in internal storage: it reads the whole file,
 * adds or replaces one entry, then writes the whole map back.
 */
package com.melvavio.htreader.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.resourse.ResFile;
import com.melvavio.htreader.util.GsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Where the app keeps its files. Downloaded books live in external app storage beside the
 * download cache, so a finished download can be moved there with a rename.
 */
public class FileUtil {

    /**
     * Creates the folder and any missing parents when absent, and returns the File either way.
     */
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

    /**
     * The books folder under the app-specific external files root.
     */
    public static File getDownloadDir() {
        return dir(MyApp.instance.getExternalFilesDir(null), "books");
    }

    /**
     * The book file for a name; only the part after the last "/" is used, so a URL gives its
     * file name.
     */
    public static File getDownloadBook(String name) {
        // Example: "a/b/c.epub" gives "c.epub"; a name with no "/" gives lastIndexOf -1, so
        // substring(0) keeps the whole name.
        return new File(getDownloadDir(), name.substring(name.lastIndexOf('/') + 1));
    }

    /**
     * Unlike getDownloadBook, the name is used exactly as given.
     */
    public static File getDownloadCacheFile(Context context, String name) {
        return new File(dir(context.getExternalCacheDir(), "books"), name);
    }

    /**
     * JSON map of book file name to "name,picUrl,bookId".
     */
    public static File getCoverLogFile() {
        return new File(MyApp.instance.getFilesDir(), "cover_log.json");
    }

    /**
     * Kept in a notes folder in internal storage, created on demand.
     */
    public static File getNoteFile(Context context, String name) {
        return new File(getFileDir(context, "notes"), name);
    }

    /**
     * A folder of that name under the external files root, created on demand.
     */
    public static File getResDownloadFileDir(Context context, String dirName) {
        return dir(context.getExternalFilesDir(null), dirName);
    }

    /**
     * Where a resource file is kept once downloaded: its file name inside the given folder.
     */
    public static File getResFile(File dir, ResFile.DataBean res) {
        return new File(dir, res.getFileName());
    }

    //保存书籍对应的名称、图片和id
    public static void saveBookInfo(String bookId, String name, String picUrl, String shellId) {
        File file = FileUtil.getCoverLogFile();
        Map<String, String> map = null;
        try {
            FileInputStream fi = new FileInputStream(file);
            byte[] buffer = new byte[fi.available()];
            fi.read(buffer);
            String str = new String(buffer);
            // The anonymous TypeToken subclass carries the full Map<String, String> type, which a
            // plain class literal cannot express.
            map = GsonUtils.from(str, new TypeToken<Map<String, String>>() {
            }.getType());
            fi.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing log file starts a fresh map.
            map = new HashMap<>();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null parse result also starts a fresh map, so later entries are still written.
        if (map == null) {
            map = new HashMap<>();
        }

        // The key is bookId and the value joins the other three with commas. Example: ("12",
        // "Book", "p.png", "7") stores "12" → "Book,p.png,7". Saving the same bookId again
        // replaces the old value.
        map.put(bookId, name + "," + picUrl + "," + shellId);

        try {
            // Opening for write truncates the file, so each call rewrites the full map.
            FileOutputStream fi = new FileOutputStream(file);
            Gson gson = new Gson();
            String json = gson.toJson(map);
            // Both this write and the read above use the platform default charset.
            fi.write(json.getBytes());
            fi.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
