/*
 * Lets the user type a book code and hands it back to the calling screen as an activity result.
 */
package com.melvavio.htreader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.melvavio.htreader.util.MyToast;

/**
 * A plain stand-in for the app's camera scanner screen (no camera or barcode library can be had here).
 * Takes a book code typed in by the user and returns it as result_type 1 with result_string.
 */
public class ScanActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        back();
        title("输入书号");
        EditText codeEt = findViewById(R.id.code);
        findViewById(R.id.confirm).setOnClickListener(v -> {
            String code = codeEt.getText().toString().trim();
            // Blank input shows a toast and keeps the screen open.
            if (TextUtils.isEmpty(code)) {
                MyToast.showShort("请输入书号");
                return;
            }
            Intent data = new Intent();
            // The result and RESULT_OK must be set before finish for the caller to get them; the
            // code is trimmed, so surrounding spaces never reach it.
            data.putExtra("result_type", 1);
            data.putExtra("result_string", code);
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
