/*
 * Shows a web page whose address and title come from the "url" and "title" intent extras. It has
 * JavaScript and DOM storage on and caching off. A right-hand 举报 link loads the report page under
 * Const.mUrl and hides itself. The back key then steps back through the WebView's history and
 * shows the link again. The inherited progress dialog is shown when each page starts and dismissed
 * when it finishes.
 */
package com.melvavio.htreader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class WebActivity extends MyActivity {

    private WebView mWebView;
    private TextView rightTx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Overrides the white bar set by MyActivity.onCreate with a transparent one and dark
        // icons.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        back();
        title(getIntent().getStringExtra("title"));
        mWebView = (WebView) findViewById(R.id.web);
        // Settings and clients are set before loadUrl so they apply to the first page too.
        initWeb();
        mWebView.loadUrl(getIntent().getStringExtra("url"));

        configRight();
    }

    void configRight() {
        rightTx = (TextView) findViewById(R.id.rightText);
        rightTx.setVisibility(View.VISIBLE);
        rightTx.setText("举报");
        rightTx.setOnClickListener(this);
        // This second listener replaces the one set with this just above, so taps run this block
        // and not MyActivity.onClick.
        rightTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Const.mUrl + "/report/index.html";
                mWebView.loadUrl(url);
                // Hidden while the report page is open, and onBackPressed shows it again.
                rightTx.setVisibility(View.INVISIBLE);

            }
        });
    }

    /**
     * 初始化WEB页设置
     */
    private void initWeb() {
        WebSettings settings = mWebView.getSettings();
        // 设置存储DOM
        settings.setDomStorageEnabled(true);

        // 设置加载模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 设置缩放
        settings.setSupportZoom(true);

        // Off, so a page's viewport meta width is ignored and its layout width follows the view.
        settings.setUseWideViewPort(false);

        // 允许彈出視窗
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Needed for pages that run scripts, including the automatic window opening allowed above.
        settings.setJavaScriptEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Writes load progress from 0 to 100 to standard output.
                System.out.println("onProgressChanged:" + newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The default returns false, so links open inside this WebView and not in another
                // app.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                System.out.println("onPageStarted");
                // Fires for each page load, including in-page navigation, so the dialog blocks
                // input until onPageFinished.
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.dismiss();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // History goes back inside the page first; the screen closes only when there is no earlier
        // entry.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            // Going back leaves the report page, so the link is shown again.
            rightTx.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
