/*
 * Shows the details of one resource and lets the user open or download it from a single button.
 * onCreate reads the pkId, name, type, url, title and time extras and copies them into a
 * ResFile.DataBean, whose local file under the res download folder FileUtil.getResFile computes
 * wherever it is needed. The button hands type url resources to a VIEW intent, opens a local file
 * that already exists, or otherwise queues a DownloadManager download. The doing set blocks a
 * second queue for the same pkid until the broadcast receiver registered in onCreate clears it; on
 * a completion broadcast the receiver updates the button and shows a toast depending on whether
 * the file now exists.
 */
package com.melvavio.htreader.resourse;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.R;
import com.melvavio.htreader.utils.FileUtil;
import com.melvavio.htreader.utils.OpenFileUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResDetailActivity extends MyActivity {
    TextView resTitleTx, contentTx, timeTx, downV;
    String pkId, fileName, type, url;
    private File dirFile;
    ResFile.DataBean res;
    DownloadManager downloadManager;

    /**
     * Pkids of downloads queued by this screen whose broadcast the receiver has not yet handled.
     */
    public Set<Integer> doing = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_detail);
        back();
        title("资源详情");
        resTitleTx = findViewById(R.id.tvTitle);
        contentTx = findViewById(R.id.tvContent);
        timeTx = findViewById(R.id.tvTime);
        downV = findViewById(R.id.down);
        downV.setOnClickListener(this);

        pkId = getIntent().getStringExtra("pkId");
        fileName = getIntent().getStringExtra("name");
        type = getIntent().getStringExtra("type");
        url = getIntent().getStringExtra("url");
        res = new ResFile.DataBean();
        res.setFileName(fileName);
        // Integer.valueOf throws NumberFormatException when the pkId extra is missing or not
        // numeric, so callers must pass a numeric string.
        res.setPkid(Integer.valueOf(pkId));
        res.setUrl(url);

        resTitleTx.setText(getIntent().getStringExtra("title"));
        contentTx.setText(fileName);
        timeTx.setText(getIntent().getStringExtra("time"));

        dirFile = FileUtil.getResDownloadFileDir(context, "res");
        // A link resource, or a file already on disk, switches the button to its open label;
        // otherwise the layout's own text stays.
        if (type.equals("url") || FileUtil.getResFile(dirFile, res).exists()) {
            downV.setText("打开");
        }

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        // The receiver does not read a download id from the broadcast; it judges success by
        // whether this resource's file exists.
        registerReceiver(receiver, intentFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            File file = FileUtil.getResFile(dirFile, res);
            // Any received broadcast, including a view-downloads one, releases the in-progress
            // mark for this pkid.
            if (doing.contains(res.getPkid())) {
                doing.remove(res.getPkid());
            }
            String action = intent.getAction();
            // Only the completion action changes the button and shows a toast, and the file's
            // presence decides between the success and failure messages.
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                if (file.exists()) {
                    downV.setText("打开");
                    Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                } else {
                    downV.setText("下载");
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.down) {
            // For a url resource the file name field is parsed as the link and handed to any app
            // that handles VIEW; openFile is not reached on this path.
            if (type.equals("url")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(res.getFileName());
                intent.setData(uri);
                startActivity(intent);
            } else if (FileUtil.getResFile(dirFile, res).exists()) {
                openFile(res);
            } else {
                downloadFile(res);
            }
        }
    }

    private void openFile(ResFile.DataBean d) {
        // remember the resource as read
        MyApp.sp.edit().putBoolean("res click" + d.getPkid(), true).commit();
        if (type.equals("url")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // Pins the intent to the platform browser activity; startActivity throws
            // ActivityNotFoundException if that activity is not installed.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            startActivity(intent);
        } else {
            File file = FileUtil.getResFile(dirFile, d);
            Intent intent = OpenFileUtils.openFile(context, file.getPath());
            PackageManager packageManager = context.getPackageManager();
            // Confirms that some app can handle the intent before starting it, so a file with no
            // viewer produces a toast instead of an exception.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 1);
            int size = list.size();
            if (size > 0) {
                startActivity(intent);
            } else {
                Toast.makeText(context, "没有可打开此文件的应用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void downloadFile(ResFile.DataBean res) {
        File file = FileUtil.getResFile(dirFile, res);

        // A second tap while this pkid is still queued only shows a toast.
        if (doing.contains(res.getPkid())) {
            Toast.makeText(this, "下载中", Toast.LENGTH_SHORT).show();
            return;
        }
        doing.add(res.getPkid());

        Uri uri = Uri.parse(res.getUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(res.getFileName());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Downloads straight to the path that onCreate, onClick and the receiver check, so those
        // checks see the finished file.
        request.setDestinationUri(Uri.fromFile(file));
        downloadManager.enqueue(request);
    }
}
