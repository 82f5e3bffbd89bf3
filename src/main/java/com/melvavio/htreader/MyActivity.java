/*
 * Base activity for this app's screens. It gives them a shared title bar (title text, back button
 * and an optional right action), a blocking progress dialog and an empty-view toggle. It also
 * offers status and navigation bar styling, a login gate on MyApp.API_KEY, and a close signal sent
 * inside the app. The view helpers look up ids in the subclass layout, so call them only after
 * setContentView. registerClose and closePrevious form a pair that finishes earlier screens, and
 * onDestroy unregisters that receiver.
 */
package com.melvavio.htreader;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvavio.htreader.activity.LoginActivity;

import java.util.List;

/**
 * Implements the click listener so that right() can send taps on the right view to onClick, which
 * subclasses override.
 */
public class MyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this activity after onCreate; subclasses use it to build intents, dialogs and image
     * loads.
     */
    protected Context context;

    public ProgressDialog progressDialog;

    private BroadcastReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the subclass sets its content, so a subclass can still change the colour
        // afterwards.
        setStatuBar(Color.WHITE);

        context = this;
        // Made in onCreate so showProgress and dismissProgress work from then on. Because it is
        // not cancelable, the back key cannot close it; only dismissProgress can.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("请稍侯...");
    }

    /**
     * Needs a layout with R.id.title. Before setContentView, findViewById returns null and this
     * throws.
     */
    public void title(String s) {
        ((TextView) findViewById(R.id.title)).setText(s);
    }

    public void back() {
        // Tapping the back view finishes the screen, the same as the system back action.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void right(String s) {
        TextView tx = findViewById(R.id.right);
        // The right view is made visible only here, so screens that never call right() keep the
        // layout's own visibility.
        tx.setVisibility(View.VISIBLE);
        tx.setText(s);
        tx.setOnClickListener(this);
    }

    public void rightDisable() {
        // Same effect as rightEnable(false).
        findViewById(R.id.right).setEnabled(false);
    }

    public void rightEnable(boolean e) {
        findViewById(R.id.right).setEnabled(e);
    }

    public void showProgress() {
        progressDialog.show();
    }

    public void dismissProgress() {
        progressDialog.dismiss();
    }

    public void setEmpty(List data) {
        // A list with no items shows the empty view, and any other list hides it. A null list
        // throws.
        findViewById(R.id.empty).setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void setEmpty(boolean isShow) {
        findViewById(R.id.empty).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setEmpty(boolean isShow, String message) {
        TextView et = (TextView) findViewById(R.id.empty);
        // Sets the text before the visibility, so the message is in place when the view appears.
        et.setText(message);
        findViewById(R.id.empty).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setStatuBar(int color) {
        getWindow().setStatusBarColor(color);
    }

    public void setNavigationBar(int color) {
        getWindow().setNavigationBarColor(color);
    }

    public void fullscreenDark() {
        // setSystemUiVisibility replaces all flags at once, so each of these four helpers undoes
        // the others. This one lays content out behind the status bar and leaves out the light
        // flag, so the bar icons stay light.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
    }

    public void fullscreen() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
    }

    public void lightStatuBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void darkStatuBar() {
        // Passing 0 clears every flag, including the fullscreen layout flags.
        getWindow().getDecorView().setSystemUiVisibility(0);
    }

    /**
     * Finishes this screen when another one calls closePrevious.
     */
    public void registerClose() {
        // Every activity that registered finishes when the close action arrives.
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        registerReceiver(closeReceiver, new IntentFilter("ACTION_CLOSE_PREVIOUS"), Context.RECEIVER_NOT_EXPORTED);
    }

    public void closePrevious() {
        // setPackage delivers the broadcast only to this app's receivers. If the sender also
        // called registerClose, it finishes too.
        sendBroadcast(new Intent("ACTION_CLOSE_PREVIOUS").setPackage(getPackageName()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only screens that called registerClose have a receiver, so the others skip
        // unregistering.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
    }

    @Override
    public void onClick(View view) {

    }

    public boolean needLogin() {
        // A null or empty key opens LoginActivity and returns true so the caller can stop. The
        // current screen stays open behind it.
        if (TextUtils.isEmpty(MyApp.API_KEY)) {
            startActivity(new Intent(context, LoginActivity.class));
            return true;
        }
        return false;
    }

}
