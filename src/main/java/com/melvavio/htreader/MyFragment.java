/*
 * Fragment version of MyActivity's helpers: a progress dialog, empty-view toggles and a login
 * gate. context is captured in onCreate and the root view in onViewCreated. So the setEmpty
 * methods work only once the view has been created. Unlike the activity version, this dialog is
 * never made non-cancelable.
 */
package com.melvavio.htreader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvavio.htreader.activity.LoginActivity;

import java.util.List;

public class MyFragment extends Fragment implements View.OnClickListener {

    public Context context;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is the host activity at onCreate time and stays stored here after the
        // fragment detaches.
        context = getContext();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("请稍侯...");
    }

    public View contentView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so the setEmpty methods can find R.id.empty inside this fragment's own layout.
        contentView = view;
    }

    public void showProgress() {
        progressDialog.show();
    }

    public void dismissProgress() {
        progressDialog.dismiss();
    }

    public void setEmpty(String data) {
        // Always shows the empty view, then puts the given text in it.
        contentView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        ((TextView)contentView.findViewById(R.id.empty)).setText(data);
    }
    public void setEmpty(List data) {
        // A list with no items shows the empty view, and any other list hides it.
        contentView.findViewById(R.id.empty).setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
    }
    public void setEmpty(boolean isShow) {
        contentView.findViewById(R.id.empty).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {

    }

    public boolean needLogin() {
        // A null or empty API key opens login and returns true so the caller can skip its request.
        if (TextUtils.isEmpty(MyApp.API_KEY)) {
            startActivity(new Intent(context, LoginActivity.class));
            return true;
        }
        return false;
    }
}
