/*
 * Lists the files found in the res download folder and lets the user open or delete each one.
 * showShelf reads the folder into fileList, which the inner FileAdapter reads directly, and runs
 * again after a successful delete and after a storage permission grant. Opening goes through
 * OpenFileUtils and starts only when some installed app can handle the intent. requestPermisson
 * checks write access and either asks for storage permissions with request code 1 or shows the
 * list at once; a denial in the first result closes the screen.
 */
package com.melvavio.htreader.resourse;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;
import com.melvavio.htreader.utils.FileUtil;
import com.melvavio.htreader.utils.OpenFileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ResDownActivity extends MyActivity {
    ListView listView;
    /**
     * Shared with FileAdapter, which reads it on every getCount and getItem call.
     */
    List<File> fileList;
    FileAdapter adapter;
    File resDir;
    public String[] PERMISSION_STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_down);
        back();
        title("我的下载");
        listView = findViewById(R.id.list);
        showShelf();
    }

    public void showShelf() {
        resDir = FileUtil.getResDownloadFileDir(context, "res");
        // The list is a fixed-size view of the array that listFiles returns, in the order the file
        // system gives.
        fileList = Arrays.asList(resDir.listFiles());
        if (!fileList.isEmpty()) {
            // A fresh adapter is built each time the folder is non-empty, so the list view shows
            // the newest fileList.
            adapter = new FileAdapter();
            listView.setAdapter(adapter);
        } else {
            // When a delete leaves the folder empty, the old adapter is refreshed against the new
            // empty fileList, so its count drops to 0 before the empty view is shown.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            setEmpty(true);
        }
    }

    public void confirm(final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The list reloads only when the delete succeeds; a failed delete leaves it
                // unchanged and shows no message.
                if (file.delete()) {
                    showShelf();
                }
            }
        });
        builder.setTitle("确定删除文件么");
        builder.show();
    }

    private void openFile(File file) {
        Intent intent = OpenFileUtils.openFile(context, file.getPath());
        PackageManager packageManager = context.getPackageManager();
        // A non-empty result means startActivity will find a handler; otherwise a toast is shown
        // instead of launching.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 1);
        int size = list.size();
        if (size > 0) {
            startActivity(intent);
        } else {
            Toast.makeText(context, "没有可打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    public class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public File getItem(int position) {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_res, parent, false);
                holder.titleTx = convertView.findViewById(R.id.title);
                holder.pushTx = convertView.findViewById(R.id.push);
                holder.copyTx = convertView.findViewById(R.id.copy);
                holder.downTx = convertView.findViewById(R.id.down);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final File file = getItem(position);
            // The shared item_res layout is reused here. The push view is hidden but still takes
            // its space, and the copy and down views become the delete and open actions.
            holder.pushTx.setVisibility(View.INVISIBLE);
            holder.copyTx.setText("删除");
            holder.downTx.setText("打开");
            // Listeners are set on every bind, so a recycled row acts on the file now at its
            // position rather than the one it first showed.
            holder.copyTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm(file);
                }
            });
            holder.downTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFile(file);
                }
            });

            holder.titleTx.setText(file.getName());
            return convertView;
        }

        class ViewHolder {
            TextView titleTx, pushTx, copyTx, downTx;
        }
    }

    /**
     * Checks only the write permission but requests both write and read; the answer arrives in
     * onRequestPermissionsResult under request code 1.
     */
    public void requestPermisson() {
        // 检查是否有存储权限
        int permission1 = ContextCompat.checkSelfPermission(this, PERMISSION_STORAGE[0]);
        if (permission1 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        } else {
            showShelf();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only the first result, for write access, decides: a denial closes the screen, and a
            // grant loads the list.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "没有文件权限", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                showShelf();
            }
        }
    }
}
