/*
 * Base for fragments that builds a full-screen loading dialog from the host activity in onCreate,
 * then, once the activity is created, calls the overridable hooks findView, init, initData,
 * initList and setListener in that order.
 */
package com.melvavio.htreader.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvavio.htreader.R;

public abstract class BaseFragment extends Fragment {

    public FragmentActivity mContext;
    public LoadingProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mProgressDialog = new LoadingProgressDialog(mContext, R.style.Dialog_Fullscreen);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unlike BaseActivity, initList runs after initData here, and there is no getLayout step.
        findView();
        init();
        initData();
        initList();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void init(){}
    public void initData(){}
    public void setListener(){}
    public void findView(){}
    public void initList(){}
}
