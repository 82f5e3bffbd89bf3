/*
 * Shows the book market as a web page in a WebView, with the same search, scan and buy header
 * buttons as the native market screen. The page's JavaScript can call AndroidInterface.gotoDetail
 * with a book id to open the native detail screen.
 */
package com.melvavio.htreader.bookmarket;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.BookDetailActivity;
import com.melvavio.htreader.activity.HomeActivity;
import com.melvavio.htreader.activity.SearchActivity;
import com.melvavio.htreader.utils.MyOnClickListener;

public class BookMarketWebFragment extends MyFragment {

    public BookMarketWebFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookmarket_web, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.image_search).setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        // The cast requires the host activity to be a HomeActivity.
        view.findViewById(R.id.image_erweima).setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                ((HomeActivity) getActivity()).cameraScan();
            }
        });
        view.findViewById(R.id.buy).setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                if (needLogin()) {
                    return;
                }
                ((HomeActivity) getActivity()).showExchangeDialog();
            }
        });
        webView = view.findViewById(R.id.web);
        // JavaScript must be on for the page's scripts and for calls into the bridge object below.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        // With a WebViewClient set, links followed by the page load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setDefaultFontSize(12);
        webView.loadUrl(Const.host("https://reader.example/apinovalidation/xskt/v2/book/lists"));
        // Page scripts reach the object below under the name "AndroidInterface".
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "AndroidInterface");
    }
    WebView webView;
    /**
     * The class is non-static, so its method can use the fragment's getContext and startActivity.
     */
    public class InJavaScriptLocalObj {
        @JavascriptInterface
        public void gotoDetail(String bookId) {
            System.out.println("gotoDetail:"+bookId);
            Intent intent = new Intent();
            intent.setClass(getContext(), BookDetailActivity.class);
            // The id arrives as a string and is stored as an Integer. A non-numeric value makes
            // Integer.valueOf throw NumberFormatException.
            intent.putExtra("bookId", Integer.valueOf(bookId));
            startActivity(intent);
        }
    }
}
