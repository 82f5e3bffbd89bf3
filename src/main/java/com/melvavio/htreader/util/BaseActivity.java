/*
 * Base for activities that creates a full-screen loading dialog in onCreate and then runs a fixed
 * set-up sequence: the abstract getLayout first, then the empty hooks initList, findView, init,
 * initData and setListener, in that order, which subclasses override as needed.
 */
package com.melvavio.htreader.util;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.melvavio.htreader.R;

public abstract class BaseActivity extends FragmentActivity {

    protected Context context;
    public LoadingProgressDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mProgressDialog = new LoadingProgressDialog(this, R.style.Dialog_Fullscreen);
        mProgressDialog.setCanceledOnTouchOutside(false);
        getLayout();
        initList();
        findView();
        init();
        initData();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mProgressDialog is always created in onCreate, so it is non-null by the time the
        // activity is destroyed.
        mProgressDialog.dismiss();
    }
    public abstract void getLayout();

    public void init(){}
    public void initData(){}
    public void setListener(){}
    public void findView(){}
    public void initList(){}
}
