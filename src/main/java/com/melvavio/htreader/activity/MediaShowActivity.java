/*
 * Shows the file named by the "uri" extra by handing it to whatever app handles its MIME type. A
 * remote http address is cached in a "homework" directory: an existing local copy opens at once,
 * otherwise the file is downloaded behind a progress bar and opened when it arrives. A local path
 * opens directly if the file exists. Each openFile call ends by finishing this activity, whether
 * or not an app was found.
 */
package com.melvavio.htreader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.FileUtil;
import com.hyphenate.util.FileUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class MediaShowActivity extends MyActivity {

    ProgressBar pb;
    TextView progressTx;
    RelativeLayout loadingLayout;
    /**
     * These defaults are replaced in load(): fileUri by the intent extra, and fileName by the last
     * path segment of a remote address.
     */
    String fileUri = Const.mUrl + "/exam/classwork/images/1aa9f83baf1586766731.jpg";
    String fileName = "1585627127591.txt", DIR = "homework";
    File dirFile, destFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_show);
        loadingLayout = findViewById(R.id.loading_layout);
        pb = findViewById(R.id.pb);
        progressTx = findViewById(R.id.progress);
        load();
    }

    /**
     * 打开文件
     */
    public void openFile(File file, Context context) {
        // The MIME type comes from the file, so only apps that claim that type are offered.
        String type = FileUtils.getMIMEType(file);
        Uri uri = getUriForFile(context, file);
        openFile(uri, type, context);
    }

    public Uri getUriForFile(Context context, File file) {
        // The authority is the package name plus ".fileProvider"; it has to match the provider
        // declared for the app, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }

    public void openFile(Uri uri, String type, Context context) {
        Intent intent = new Intent();
        // The read and write grants let the receiving app open the content URI, and NEW_TASK
        // allows starting from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        //设置intent的data和Type属性
        intent.setDataAndType(uri, type);
        //尝试打开
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "没有找到合适的应用打开此文件", Toast.LENGTH_LONG).show();
        } finally {
            // Runs in finally, so this screen closes whether the viewer opened or no app was
            // found.
            finish();
        }
    }

    public void download(String url) {
        // FileCallBack writes the body into dirFile under fileName, so load() must set dirFile
        // before this call.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(dirFile.getPath(), fileName) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("test", String.valueOf(e.getLocalizedMessage()));
                Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(File response, int id) {
                if (response.exists()) {
                    openFile(response, context);
                }
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // The progress value is scaled by 100 and truncated, so 0.425 becomes 42.
                pb.setProgress((int) (progress * 100));
            }
        });
    }

    protected void load() {
        fileUri = getIntent().getStringExtra("uri");
        if (fileUri.startsWith("http")) {
            // lastIndexOf keeps the leading slash, so ".../images/a.jpg" gives "/a.jpg", and new
            // File(dirFile, "/a.jpg") still resolves inside dirFile.
            fileName = fileUri.substring(fileUri.lastIndexOf("/"));
            dirFile = FileUtil.getFileDir(context, DIR);
            destFile = new File(dirFile, fileName);
            // A previously downloaded copy is reused, so each remote name is fetched once.
            if (destFile.exists()) {
                openFile(destFile, this);
            } else {
                download(fileUri);
            }
        } else {
            File file = new File(fileUri);
            if (file.exists()) {
                openFile(file, this);
            } else {
                MyToast.showShort("文件不存在");
            }
        }
    }
}
