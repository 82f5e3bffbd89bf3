/*
 * Hosts a JsBridge-enabled WebView that shows either a URL or inline HTML from the launching
 * Intent. Depending on the "type" extra, it turns the title bar's right button into an action that
 * posts to the app server. onCreate wires the bridge handlers and the back button, then init
 * configures settings, the chrome client, downloads and the page source, and stores the
 * type-specific extras. onClick later reads those fields and dispatches to postDataAuto,
 * postDataManual or a date confirmation chain that ends in reback. The waiting flag, shared by the
 * two paper posts, stops a second request while one is running, and each successful post
 * broadcasts EventBus events and finishes the activity.
 */
package com.melvavio.htreader.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.internal.LinkedTreeMap;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.event.ExitEvent;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.event.ReadTestpaperEvent;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.util.TimeDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class NewWebViewActivity extends MyActivity {

    /**
     * Every page load, bridge handler and setting in this class goes through this view.
     */
    private BridgeWebView webView;

    /**
     * Hidden once onProgressChanged reports 100.
     */
    private ProgressBar progressBar;

    /**
     * Sent as the "data" parameter by both paper posts, and set only when type starts with
     * "preview".
     */
    String testpaperData;
    /**
     * Read from the "type" extra; onClick matches its suffix ("auto" or "manual") or the exact
     * value "read_detail".
     */
    String type;

    /**
     * This field, nickName, pkId and userId are set only for "read_detail"; reback sends all of
     * them except nickName, which appears in the first confirm dialog.
     */
    private String homeworkId;

    private String nickName;

    /**
     * Defaults to 0 when the extra is absent, as does userId.
     */
    private int pkId;

    private int userId;

    /**
     * Guards postDataAuto and postDataManual so a double tap does not send two requests.
     */
    boolean waiting;

    /**
     * Passed to requestPermissions in grantVideo and matched in onRequestPermissionsResult.
     */
    private static int REQUEST_PERMISSION_CODE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lightStatuBar();
        setContentView(R.layout.activity_webview_exam);

        webView = (BridgeWebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Handles messages from JS that carry no handler name, such as those sent through the
        // bridge's plain send call.
        webView.setDefaultHandler(new DefaultHandler());

        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The super call keeps the bridge client's own page-finished handling.
                super.onPageFinished(view, url);
            }
        });

        webView.registerHandler("getUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // String.valueOf turns a null URL into "null", which parses to a Uri with no host,
                // so isOwnHost is false and no callback is sent at all.
                if (!isOwnHost(Uri.parse(String.valueOf(webView.getUrl())))) {
                    return;
                }
                // The username is always empty, and this local userId shadows the field with the
                // logged-in user's id.
                String userName = "";
                String userApiKey = MyApp.API_KEY;
                int userId = MyApp.USER_ID;

                LinkedTreeMap obj = new LinkedTreeMap();
                obj.put("username", userName);
                obj.put("apiKey", userApiKey);
                obj.put("userId", userId);
                // LinkedTreeMap keeps insertion order, so the JSON keys come out as username,
                // apiKey, userId.
                String json = GsonUtils.parse(obj);
                function.onCallBack(json);
            }
        });

        // Invokes the page's "functionInJs" handler with no data and ignores its reply.
        webView.callHandler("functionInJs", null, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });

        webView.send("hello");
        // A "pop" call from JS closes the activity; its data is ignored.
        webView.registerHandler("pop", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                finish();
            }
        });


        // Mirrors onBackPressed: steps back through WebView history and finishes only when there
        // is none left.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        init();
    }

    /** True for the app's own server and H5 pages, the only pages given the user or capture devices. */
    static boolean isOwnHost(Uri uri) {
        String host = uri.getHost();
        // Only hosts are compared, so scheme and port do not matter, while a subdomain of either
        // host counts as foreign.
        return host != null && (host.equals(Uri.parse(Const.mUrl).getHost()) || host.equals(Uri.parse(Const.web_h5_url).getHost()));
    }

    /**
     * Asks the OS for RECORD_AUDIO when it is not held; the answer arrives later in
     * onRequestPermissionsResult.
     */
    void grantVideo() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_CODE);
            return;
        }
    }

    public void init() {
        // Clears all web storage before any page loads, so each opening starts with empty local
        // storage and databases.
        android.webkit.WebStorage.getInstance().deleteAllData();
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes JsObject to pages as window.htapphttp; calling htapphttp.success() finishes the
        // activity.
        webView.addJavascriptInterface(new JsObject(), "htapphttp");

        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBlockNetworkImage(false);
        // 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so HTTPS pages may load HTTP resources.
        webView.getSettings().setMixedContentMode(0);

        // Captured for onPermissionRequest; it refers to the same object as
        // NewWebViewActivity.this.
        NewWebViewActivity that = this;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Activity.setProgress takes 0 to 10000, so WebView's 0 to 100 is scaled; 42
                // percent becomes 4200.
                NewWebViewActivity.this.setProgress(newProgress * 100);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true obliges the activity to answer this callback once;
                // onActivityResult does that after the gallery returns.
                NewWebViewActivity.this.mFilePathCallback = filePathCallback;
                selectPicFromLocal();
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Capture requests from any other origin are refused outright.
                if (!isOwnHost(request.getOrigin())) {
                    request.deny();
                    return;
                }

                // When audio capture is among the requested resources, the OS permission is
                // requested too; the web grant below does not wait for the OS answer.
                boolean b = Arrays.stream(request.getResources()).anyMatch(o -> PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(o));
                if (b) {
                    that.grantVideo();
                }
                request.grant(request.getResources()); //同意权限请求
                request.getOrigin();

            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirms at once and returns true, so no dialog is shown and the page's alert()
                // returns immediately.
                result.confirm();
                return true;
            }

        });

        // Downloads go to an external app through a browsable VIEW intent; this activity saves no
        // file itself.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {

                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        // Extras must be present; title, url and text are each optional.
        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("title");
        String url = bundle.getString("url");


        // A null or empty title hides the whole title bar.
        if (!TextUtils.isEmpty(title)) {
            title(title);
        } else {
            findViewById(R.id.title_view).setVisibility(View.GONE);
        }
        if (url != null) {
            url = url.replace(" ", "");
            System.out.println("url:" + url);
            webView.loadUrl(url);
        } else {
            String text = bundle.getString("text");
            // With a null base URL the inline HTML has no host of its own.
            webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
        }


        type = getIntent().getStringExtra("type");
        // A type such as "preview_auto" gets the right button, with its suffix later choosing
        // postDataAuto.
        if (!TextUtils.isEmpty(type) && type.startsWith("preview")) {
            right("生成试卷");
            testpaperData = getIntent().getStringExtra("data");
        }

        if (!TextUtils.isEmpty(type) && type.equals("read_detail")) {
            right("打回重做");
            homeworkId = getIntent().getStringExtra("homeworkId");
            nickName = getIntent().getStringExtra("nickName");
            userId = getIntent().getIntExtra("userId", 0);
            pkId = getIntent().getIntExtra("pkId", 0);
        }
    }

    /**
     * Its methods are called from page JS on a WebView background thread, not the UI thread.
     */
    class JsObject {
        @JavascriptInterface
        public void success() {
            finish();
        }
    }

    /**
     * Set by onShowFileChooser and answered in onActivityResult.
     */
    ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Shares the value 3 with REQUEST_PERMISSION_CODE; they do not clash because activity results
     * and permission results arrive through different callbacks.
     */
    protected static final int REQUEST_CODE_LOCAL_IMAGE = 3;

    /**
     * Opens the image gallery; the chosen item comes back to onActivityResult under
     * REQUEST_CODE_LOCAL_IMAGE.
     */
    protected void selectPicFromLocal() {
        Intent intent;
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_LOCAL_IMAGE);
    }

    /**
     * Stays null until a first successful pick, and WebView reads null as no file chosen.
     */
    Uri[] selectUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOCAL_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                selectUri = new Uri[1];
                selectUri[0] = data.getData();
            }
            // Answered for every result under this code, chosen or cancelled, because the chooser
            // waits for exactly one value.
            mFilePathCallback.onReceiveValue(selectUri);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.right) {
            // The suffix decides which paper post runs; for "read_detail" neither matches, and the
            // branch below runs instead.
            if (type.endsWith("auto")) {
                postDataAuto();
            } else if (type.endsWith("manual")) {
                postDataManual();
            }

            if (type.equals("read_detail")) {
                // Three steps: confirm that a deadline must be chosen, pick it in TimeDialog, then
                // confirm the chosen time before reback is called.
                DialogUtil.confirm(context, String.format("请先选择%s的作业提交截止时间", nickName), (dialog, which) -> new TimeDialog(context, time -> {
                    DialogUtil.confirm(context, " 您选择提交的截止时间为:" + time, (dialog1, which1) -> reback(time));
                }, "", "all").show());
            }

        }
    }

    /**
     * Sends the student's classwork back with a new deadline; DateUtils.strToStamp converts the
     * picked time string into the value sent as nextSubmitTime.
     */
    private void reback(String time) {
        OkHttpUtils.post()
                .url(Const.mUrl + "/api/htclassworknew/reback_student_classwork_v167")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("classworkId", homeworkId)
                .addParams("userId", String.valueOf(userId))
                .addParams("nextSubmitTime", DateUtils.strToStamp(time))
                .addParams("pkid", String.valueOf(pkId))
                .build()
                .execute(new MyCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The progress dialog covers the span from onBefore to onAfter.
                        showProgress();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissProgress();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The server's body text is toasted whether or not the call succeeded.
                        HttpResp resp = GsonUtils.from(response, HttpResp.class);
                        MyToast.showShort(resp.getBody());
                        // Error code 0 means success: listeners get ReadTestpaperEvent and the
                        // activity closes.
                        if (resp.getError() == 0) {
                            EventBus.getDefault().post(new ReadTestpaperEvent());
                            finish();
                        }
                    }
                });
    }

    /**
     * Here waiting is cleared in onAfter, so the guard is released after every completion, success
     * or failure.
     */
    public void postDataAuto() {
        if (waiting) {
            return;
        }
        waiting = true;
        OkHttpUtils.post()
                .url(Const.mUrl + "/api/teacher/auto_testpaper_V162")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("data", testpaperData)
                .addParams("is_preview", "1")
                .build()
                .execute(new MyCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);

                        showProgress();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        waiting = false;
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HttpResp resp = GsonUtils.from(response, HttpResp.class);
                        MyToast.showShort(resp.getBody());
                        if (resp.getError() == 0) {
                            // Subscribers elsewhere receive MyEvent(0) and ExitEvent before this
                            // activity finishes.
                            EventBus.getDefault().post(new MyEvent(0));
                            EventBus.getDefault().post(new ExitEvent());
                            finish();
                        }
                    }
                });

    }

    /**
     * Unlike postDataAuto, waiting is cleared only on a network error or a nonzero error code;
     * after success it stays set while the activity finishes.
     */
    public void postDataManual() {
        if (waiting) {
            return;
        }
        waiting = true;

        OkHttpUtils.post()
                .url(Const.mUrl + "/api/teacher/manual_testpaper_v162")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("data", testpaperData)
                .addParams("is_preview", "1")
                .build()
                .execute(new MyCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        waiting = false;
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showProgress();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HttpResp resp = GsonUtils.from(response, HttpResp.class);
                        MyToast.showShort(resp.getBody());
                        if (resp.getError() == 0) {
                            EventBus.getDefault().post(new MyEvent(0));
                            EventBus.getDefault().post(new ExitEvent());
                            finish();
                        } else {
                            waiting = false;
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for the RECORD_AUDIO request from grantVideo are examined, and only the
        // first entry is read.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            if (grantResults.length > 0) {
                int result = grantResults[0];
            }
        }
    }
}
