package com.melvavio.htreader.activity;

import android.os.Bundle;

import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;

/**
 * Tells the user that the account has been closed.
 */
public class ResultActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        back();
        title("注销账户");
    }
}
