/*
 * Downloads a URL into the external cache directory on a new background thread and reports
 * progress, completion or failure to a DownloadListener, posting those callbacks to the main
 * thread through one shared Handler. File names come from getNameByUrl, which hasDownload also
 * uses to look for a file in a named folder under the app's external downloads directory.
 */
package com.melvavio.htreader.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class DownloadUtil {
    static Handler handler = new Handler(Looper.getMainLooper());

    public static void download(Context context, String url, DownloadListener listener){
        // Any existing file of the same name is deleted first; if that fails, onFail is called
        // synchronously on the caller's thread, not through the handler.
        File file = new File(context.getExternalCacheDir(), getNameByUrl(url));
        if (file.exists()){
            if(!file.delete()){
                listener.onFail();
                return;
            }
        }
        Runnable runnable = () -> {
            try {
                URL url1 = new URL(url);
                HttpURLConnection connection =
                        (HttpURLConnection) url1.openConnection();
                connection.connect();

                int code = connection.getResponseCode();
                if (code == 200){
                    // Content length in KB; it is 0 when the server sends no length or less than 1
                    // KB, and that 0 turns progress reports off.
                    int l = connection.getContentLength() / 1024;
                    InputStream stream = connection.getInputStream();
                    FileOutputStream outputStream =
                            new FileOutputStream(file);
                    FileChannel channel = outputStream.getChannel();
                    // An exclusive lock is held on the output file while writing, and it is
                    // released before the streams close.
                    FileLock lock = channel.lock();
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    int i = 0;
                    while ((len = stream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, len);
                        i++;
                        // progress is only known when the server sent a content length
                        if (i % 100 == 0 && l > 0) {
                            // i counts read calls of at most 1024 bytes, so with l = 500 the
                            // report after 100 reads gives 100 * 100 / 500 = 20.
                            int progress = i * 100 / l;
                            System.out.println("下载进度：" + progress + "%");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(progress);
                                }
                            });
                        }
                    }
                    lock.release();
                    outputStream.close();
                    stream.close();
                    handler.post(() -> {
                        listener.onComplete(file.getPath());
                    });
                } else {
                    // Any status other than 200 ends in onFail without reading the body.
                    handler.post(() -> {
                        listener.onFail();
                    });
                }
            } catch (MalformedURLException e) {
                handler.post(() -> {
                    listener.onFail();
                });
            } catch (IOException e) {
                handler.post(() -> {
                    listener.onFail();
                });
            }
        };
        new Thread(runnable).start();
    }

    public static File getDownloadFile(Context context, String dir, String fileName){
        File fileDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), dir);
        if (!fileDir.exists()){
            // mkdir creates only the last folder level and relies on getExternalFilesDir having
            // created its parent.
            fileDir.mkdir();
        }
        return new File(fileDir, fileName);
    }

    public static String getNameByUrl(String url){
        // The name is the text between the last slash before the query and the query mark, e.g.
        // "a/b.epub?x=1" gives "b.epub"; with no slash, everything before the query is returned.
        int index = url.contains("?") ? url.lastIndexOf("?") : url.length();
        return url.substring(url.lastIndexOf("/", index) + 1, index);
    }

    /**
     * Returns the path when a file named after the URL exists in the given download folder, or
     * null otherwise.
     */
    public static String hasDownload(Context context, String dir, String url){
        File fileDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), dir);
        File file = new File(fileDir, getNameByUrl(url));
        if (file.exists()){
            return file.getPath();
        }
        return null;
    }

    /**
     * Only onComplete must be implemented; onFail and onProgress default to doing nothing.
     */
    public interface DownloadListener{
        default void onFail(){};
        default void onProgress(int progress){};
        void onComplete(String path);
    }
 }
