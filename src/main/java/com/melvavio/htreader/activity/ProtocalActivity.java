/*
 * Shows entry points to the user agreement and privacy policy. Each one opens NewWebViewActivity
 * with a Bundle holding the "url" and "title" extras that its init reads.
 */
package com.melvavio.htreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;

public class ProtocalActivity extends MyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocal);
        back();
        title("用户协议与隐私政策");

        findViewById(R.id.protocal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NewWebViewActivity needs an extras Bundle; it shows the title bar because the
                // title is not empty and loads the URL after removing spaces.
                Intent intent = new Intent(context, NewWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", Const.USER_AGREEMENT);
                bundle.putString("title", "用户协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", Const.USER_PRIVACY);
                bundle.putString("title", "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
