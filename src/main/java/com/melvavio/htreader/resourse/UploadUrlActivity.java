/*
 * Shows an upload URL taken from the intent as selectable text, under the "title" extra or 上传地址
 * when that is empty. It shows the "tip" extra as a toast on opening and offers a button that
 * copies the URL.
 */
package com.melvavio.htreader.resourse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.CopyUtil;
import com.melvavio.htreader.util.MyToast;

public class UploadUrlActivity extends MyActivity {

    TextView urlTx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_url);

        back();
        String t = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(t)) {
            title("上传地址");
        } else {
            title(t);
        }
        urlTx = (TextView) findViewById(R.id.url);
        // Selectable text allows copying part of the URL by hand, while the copy button always
        // copies the full url extra.
        urlTx.setTextIsSelectable(true);
        String url = getIntent().getStringExtra("url");
        String tip = getIntent().getStringExtra("tip");
        urlTx.setText(url);
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
        findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CopyUtil.copy(context, url);
                MyToast.showShort("复制成功");
            }
        });
    }

}
