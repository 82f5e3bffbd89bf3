/* Stand-in for the okhttputils library (not served here): runs a built request on the shared client, callbacks on the main thread. */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * A null callback throws at onBefore here; okhttputils substitutes a do-nothing callback.
     */
    public void execute(final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onBefore(request, 0);
        call = OkHttpUtils.client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(main, c, callback, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("request failed , reponse's code is : " + r.code());
                    }
                    deliver(main, c, callback, callback.parseNetworkResponse(r, 0), null);
                } catch (Exception e) {
                    deliver(main, c, callback, null, e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Handler main, final Call c, final Callback callback, final Object result, final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // A cancelled call gets no callback here, not even onAfter; okhttputils reports it
                // to onError as cancelled.
                if (c.isCanceled()) {
                    return;
                }
                if (e != null) {
                    callback.onError(c, e, 0);
                } else {
                    callback.onResponse(result, 0);
                }
                callback.onAfter(0);
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
