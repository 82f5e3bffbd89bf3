/*
 * Base for the app's HTTP callbacks: subclasses supply onResponse, while any failed request logs
 * the exception and shows the network-error toast through MyApp.instance.
 */
package com.melvavio.htreader;

import android.util.Log;

import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * The app's string callback: a failed request is logged and told to the user.
 */
public abstract class MyCallback extends StringCallback {

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.e("MyCallback", "request failed", e);
        MyToast.showShort(MyApp.instance.getString(R.string.net_work_error));
    }
}
