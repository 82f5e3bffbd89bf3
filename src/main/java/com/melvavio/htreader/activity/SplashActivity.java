/*
 * Relays its own launch to HomeActivity and then finishes, so it does not stay in the back stack.
 */
package com.melvavio.htreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens HomeActivity with this intent's extras (e.g. "push") and data, then closes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, HomeActivity.class);
        // Extras are copied only when present; the data URI is copied as it is and may be null.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
    }
}
