/*
 * Shows one book, picked by the "bookId" intent extra, and lets the user collect, share, download,
 * trial-read or read it. onCreate binds the views, wires every click through setListener, then
 * calls getBookClass. Its response stores detail and the raw mulu text, and setData then builds
 * the page. Books with bookType 3 get an expandable chapter list and are read online in
 * WebActivity, with full access only after a purchase or a code exchange. Other types are
 * downloaded to a local file and opened through BookCollectionShadow and KooReader. detail stays
 * null until the first good response, so most click handlers check it first. EventBus is
 * registered in onCreate and unregistered in onDestroy; the activity posts collect, buy and trial
 * events and fetches the detail again when a LoginEvent arrives.
 */
package com.melvavio.htreader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.WebActivity;
import com.melvavio.htreader.bean.BookInfo;
import com.melvavio.htreader.bean.BaseBean;
import com.melvavio.htreader.bean.BaseResp;
import com.melvavio.htreader.bookmarket.BookClassesActivity;
import com.melvavio.htreader.bookmarket.BookDetail;
import com.melvavio.htreader.bookmarket.ImageDialog;
import com.melvavio.htreader.bookmarket.MuluBean;
import com.melvavio.htreader.bookmarket.MuluGroupAdapter;
import com.melvavio.htreader.event.BuyEvent;
import com.melvavio.htreader.event.CollectEvent;
import com.melvavio.htreader.event.LoginEvent;
import com.melvavio.htreader.event.TrialEvent;
import com.melvavio.htreader.util.DownloadUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.util.SPUtils;
import com.melvavio.htreader.utils.FileUtil;
import com.melvavio.htreader.utils.MyOnClickListener;
import com.ixleria.android.kooreader.KooReader;
import com.ixleria.android.kooreader.libraryService.BookCollectionShadow;
import com.ixleria.kooreader.book.Book;
import com.luck.picture.lib.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * back(), needLogin(), showProgress(), dismissProgress() and progressDialog are not declared here,
 * so they come from the superclass chain starting at MyActivity.
 */
public class BookDetailActivity extends MyActivity {
    private TextView bookTitleTV;
    private TextView authorTV;
    private TextView publisherTV;
    private TextView priceTv;
    private TextView isbnTv;
    private TextView classesTx;
    private TextView downloadTx;
    private TextView buyTx;
    private TextView trialTx;
    private LinearLayout resContainer;
    private ProgressBar progressBar;
    private ImageView cover;
    private ExpandableListView expandableListView;

    private View muluV;
    private View contentInfoV;
    private View authorInfoV;
    private View publisherInfoV;

    private ImageView collect;
    /**
     * Defaults to 0 when the intent has no "bookId" extra, and that 0 is still sent in every
     * request.
     */
    private int bookId;
    private Context context;
    /**
     * Null until getBookClass gets a 200 response, and replaced on each later fetch, such as after
     * login.
     */
    BookDetail detail;
    private WebView infoTv;
    /**
     * Bound only when a local book is opened; the binding is released in onDestroy.
     */
    BookCollectionShadow myCollection = new BookCollectionShadow();
    /**
     * Set only by setData for books whose bookType is not 3, so it stays null for type 3 books and
     * before the data arrives.
     */
    File downloadBookFile;

    /**
     * Created only for bookType 3 in setData; exchange later unlocks it after a successful code.
     */
    MuluGroupAdapter muluGroupAdapter;
    /**
     * Raw text of data.mulu. For bookType 3 it is parsed as a JSON list of MuluBean; for other
     * types it is loaded into infoTv as HTML.
     */
    String mulu;

    /**
     * Shared by every loadDataWithBaseURL call on infoTv, so all four tabs render as UTF-8 HTML.
     */
    String mimeType = "text/html";
    String encoding = "UTF-8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the fetch starts so that a LoginEvent posted during loading still
        // triggers a refresh; this is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_bookdetail);
        context = this;
        back();
        bookTitleTV = findViewById(R.id.bookName);
        publisherTV = findViewById(R.id.tv_publisher);
        authorTV = findViewById(R.id.tv_author);
        isbnTv = findViewById(R.id.tv_isbn);
        priceTv = findViewById(R.id.price);
        classesTx = findViewById(R.id.classes);
        downloadTx = findViewById(R.id.download);
        trialTx = findViewById(R.id.trial);
        buyTx = findViewById(R.id.buy);
        cover = findViewById(R.id.cover);
        progressBar = findViewById(R.id.progress);
        resContainer = findViewById(R.id.resource_container);
        infoTv = findViewById(R.id.tv_info);
        // infoTv renders server HTML fragments with a null base URL. Mixed content lets plain http
        // resources load, and JavaScript lets scripts in the fragments run. Setting a
        // WebViewClient keeps link navigation inside this view instead of handing it to a browser.
        WebSettings settings = infoTv.getSettings();
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setJavaScriptEnabled(true);
        infoTv.setWebViewClient(new WebViewClient());
        infoTv.setWebChromeClient(new WebChromeClient());
        expandableListView = findViewById(R.id.expand_list);

        muluV = findViewById(R.id.mulu);
        contentInfoV = findViewById(R.id.content_info);
        authorInfoV = findViewById(R.id.author_info);
        publisherInfoV = findViewById(R.id.publisher_info);
        collect = findViewById(R.id.collect);

        // Listeners are attached before any data exists, which is why the handlers guard on detail
        // being null.
        setListener();
        bookId = getIntent().getIntExtra("bookId", 0);
        getBookClass();
    }

    /**
     * Builds a web share card from detail's share_url, info, litpic and title, then opens a share
     * board limited to two platforms. It does nothing before the detail has loaded. The progress
     * overlay shown on start is dismissed on result, error and cancel, so no outcome leaves it on
     * screen.
     */
    private void shareAction() {
        if (detail == null) {
            return;
        }
        // The title is the book title wrapped in a fixed sentence with book-title brackets.
        String title = "发现一本好书《" + detail.title + "》";
        String shareUrl = detail.share_url;
        String info = detail.info;
        UMWeb umWeb = new UMWeb(shareUrl);
        umWeb.setTitle(title);
        umWeb.setDescription(info);
        String thumb = detail.litpic;
        umWeb.setThumb(new UMImage(context, thumb));

        new ShareAction(this)
                .withMedia(umWeb)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        showProgress();
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        dismissProgress();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        dismissProgress();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        dismissProgress();
                    }
                })
                .open();
    }

    /**
     * Sends the collect request for bookId. Any delivered response flips the local state; the body
     * is only printed. The toast flag lets callers choose whether to tell the user; the only
     * caller shown passes true.
     */
    private void collect(boolean toast) {
        OkHttpUtils.post().url(Const.mUrl + "/api/xskt/v2/get/user/book/collect")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("id", String.valueOf(bookId))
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
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println("collect:" + response);
                        // 1 - status swaps 0 and 1 (1 becomes 0, 0 becomes 1), so the icon and
                        // toast follow the new value. Only 0 and 1 swap this way.
                        detail.collectStatus = 1 - detail.collectStatus;
                        collect.setImageResource(detail.collectStatus == 1 ? R.mipmap.ic_collect_on : R.mipmap.ic_collect);
                        EventBus.getDefault().post(new CollectEvent());
                        if (toast) {
                            ToastUtils.showToast(context, detail.collectStatus == 1 ? "收藏成功" : "取消收藏成功");
                        }
                    }
                });
    }

    /**
     * Reports the book to the buy endpoint; it is called only after a download completes. BuyEvent
     * is posted only when the parsed code is 200, while other codes are ignored silently.
     */
    private void epubBuy() {
        OkHttpUtils.post().url(Const.mUrl + "/api/xskt/v2/buy/books")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("bookId", String.valueOf(bookId))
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
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println("epubBuy:" + response);
                        BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
                        if (baseBean.code == 200) {
                            EventBus.getDefault().post(new BuyEvent());
                        }
                    }
                });
    }

    /**
     * Fetches the detail for bookId and the current user, so collectStatus and isBuy reflect who
     * is logged in. It is called from onCreate and again on every LoginEvent.
     */
    private void getBookClass() {
        OkHttpUtils.get().url(Const.mUrl + "/api/xskt/v2/get/book/detail")
                .addParams("id", String.valueOf(bookId))
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .addParams("apikey", MyApp.API_KEY)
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
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // First parse is untyped and only checks the code. A non-200 code shows
                        // msg and leaves detail and mulu as they were.
                        BaseBean baseBean0 = GsonUtils.from(response, new TypeToken<BaseBean>() {
                        }.getType());
                        if (baseBean0.code == 200) {
                            try {
                                // mulu is read through org.json because getString returns a
                                // non-string value, such as an array, as its JSON text. setData
                                // can then parse or render that text. A missing key becomes a
                                // RuntimeException that is thrown out of the callback.
                                JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                                mulu = jsonObject.getString("mulu");
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            // The second parse fills the typed BookDetail. setData runs only after
                            // both detail and mulu are set, and it depends on both.
                            BaseBean<BookDetail> baseBean = GsonUtils.from(response, new TypeToken<BaseBean<BookDetail>>() {
                            }.getType());
                            detail = baseBean.data;
                            setData();
                        } else {
                            ToastUtils.showToast(context, baseBean0.msg);
                        }
                    }
                });
    }

    /**
     * Fills the page from detail and mulu, so it must run only after getBookClass has set them. It
     * runs again on every refetch and rebuilds the resource row and chapter adapter each time.
     * ISBN and price are written only when non-empty; otherwise the layout's own text stays.
     */
    public void setData() {
        Glide.with(this).load(detail.litpic).into(cover);
        bookTitleTV.setText(detail.title);
        authorTV.setText("主编：" + detail.author);
        publisherTV.setText("出版社：" + detail.publisher);
        if (!TextUtils.isEmpty(detail.shuhao)) {
            isbnTv.setText("ISBN:" + detail.shuhao);
        }
        if (!TextUtils.isEmpty(detail.price)) {
            priceTv.setText("定价：" + detail.price);
        }
        collect.setImageResource(detail.collectStatus == 1 ? R.mipmap.ic_collect_on : R.mipmap.ic_collect);

        // bookType 3 is read online: the download progress bar is hidden and buyTx becomes the
        // main action. Unbought books show the code-entry label and the trial button; bought books
        // show the read label and the classes entry.
        if (detail.bookType == 3) {
            progressBar.setVisibility(View.GONE);
            buyTx.setVisibility(View.VISIBLE);
            if (detail.isBuy == 0) {
                buyTx.setText("使用购书码");
                trialTx.setVisibility(View.VISIBLE);
            } else {
                buyTx.setText("开始阅读");
                trialTx.setVisibility(View.GONE);
                classesTx.setVisibility(View.VISIBLE);
            }
        } else {
            // Other types map base_fileUrl to a local file through FileUtil. An existing file
            // shows a full bar and the read label, and downloadTx's click repeats the same
            // existence check to choose between opening and downloading.
            downloadBookFile = FileUtil.getDownloadBook(detail.base_fileUrl);
            downloadTx.setVisibility(View.VISIBLE);
            if (downloadBookFile.exists()) {
                progressBar.setProgress(100);
                classesTx.setVisibility(View.VISIBLE);
                downloadTx.setText("开始阅读");
            }
        }
        // Trial visibility is recomputed for every type. It is visible only for bookType 3 with
        // isBuy 0; for example, bookType 1 always ends GONE.
        trialTx.setVisibility((detail.bookType == 3 && detail.isBuy == 0) ? View.VISIBLE : View.GONE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        // Cleared first so a refetch after login does not append a second set of resource rows.
        resContainer.removeAllViews();
        // Each resource shows name and num joined with no separator, so a name "A" with num 3
        // reads "A3". The dot gets a new random color on every setData.
        for (BookDetail.ResourceBean resourceBean : detail.resource) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_detail_res, resContainer, false);
            TextView textView = view.findViewById(R.id.text);
            View dot = view.findViewById(R.id.dot);
            textView.setText(resourceBean.name + resourceBean.num);
            dot.setBackgroundColor(getRandomColor());
            resContainer.addView(view);
        }
        if (detail.bookType == 3) {
            // mulu is parsed here, after the bookType check, so only type 3 books need it to be a
            // JSON list. The adapter is unlocked only when isBuy is 1.
            List<MuluBean> muluBeanList = GsonUtils.from(mulu, new TypeToken<List<MuluBean>>() {
            }.getType());
            muluGroupAdapter = new MuluGroupAdapter();
            muluGroupAdapter.setMuluList(muluBeanList);
            muluGroupAdapter.setUnLock(detail.isBuy == 1);
            expandableListView.setAdapter(muluGroupAdapter);
            // The default group arrow is removed; expand and collapse are driven only by the
            // adapter's onToggle callback below.
            expandableListView.setGroupIndicator(null);
            muluGroupAdapter.setActionListener(new MuluGroupAdapter.OnActionListener() {
                @Override
                public void onToggle(int groupPosition, boolean isExpand) {
                    System.out.println("onToggle:" + groupPosition);
                    if (isExpand) {
                        expandableListView.collapseGroup(groupPosition);
                    } else {
                        expandableListView.expandGroup(groupPosition);
                    }
                }
            });
            // Tapping a group opens reading: bought books open fully, and unbought books open as a
            // trial only when the group is not locked; otherwise a toast is shown. Returning true
            // marks the tap as handled, so it never expands or collapses the group; only onToggle
            // does that.
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                    System.out.println("onGroupClick");
                    if (needLogin()) return true;
                    MuluBean bean = muluBeanList.get(groupPosition);
                    if (detail.isBuy == 1) {
                        readOnline(false);
                    } else {
                        if (!bean.isLocked) {
                            readOnline(true);
                        } else {
                            ToastUtils.showToast(context, "当前章节不可试读");
                        }
                    }
                    return true;
                }
            });
            // Same rule as group clicks, but using the child's isLocked. readOnline receives only
            // the trial flag, so the chosen chapter decides only whether reading is allowed, not
            // where it starts.
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    System.out.println("onChildClick");
                    if (needLogin()) return true;
                    MuluBean bean = muluBeanList.get(groupPosition).children.get(childPosition);
                    if (detail.isBuy == 1) {
                        readOnline(false);
                    } else {
                        if (!bean.isLocked) {
                            readOnline(true);
                        } else {
                            ToastUtils.showToast(context, "当前章节不可试读");
                        }
                    }
                    return true;
                }
            });
        } else {
            //普通电子书
            infoTv.setVisibility(View.VISIBLE);
            // Non-type-3 books show mulu as HTML in the WebView. Tapping it opens the downloaded
            // file and does nothing when the file is absent.
            infoTv.loadDataWithBaseURL(null, mulu, mimeType, encoding, null);

            infoTv.setOnClickListener(new MyOnClickListener() {
                @Override
                public void click(View v) {
                    if (!downloadBookFile.exists()) {
                        return;
                    }
                    // The lookup and open run inside the Runnable passed to bindToService. A path
                    // with no matching Book opens nothing.
                    myCollection.bindToService(context, new Runnable() {
                        @Override
                        public void run() {
                            final Book book = myCollection.getBookByFile(downloadBookFile.getPath());
                            if (book != null) {
                                KooReader.openBookActivity(context, book, null);
                            }
                        }
                    });
                }
            });
        }
        // Marks the mulu tab active by default, matching the content setData has just shown.
        muluV.setActivated(true);
    }

    /**
     * Each channel is drawn uniformly from 0 to 255 with full alpha. For example, r=12, g=200 and
     * b=99 give the opaque color 0xFF0CC863.
     */
    public int getRandomColor() {
        Random random = new Random();
        int r = random.nextInt(256);
        int g = random.nextInt(256);
        int b = random.nextInt(256);
        return Color.argb(255, r, g, b);
    }

    /**
     * Opens the downloaded file in the reader, or shows a toast when it is not on disk. It relies
     * on downloadBookFile having been set by setData.
     */
    private void openLocalBook() {
        if (!downloadBookFile.exists()) {
            ToastUtils.showToast(context, "请先下载书籍");
            return;
        }
        myCollection.bindToService(context, new Runnable() {
            @Override
            public void run() {
                final Book book = myCollection.getBookByFile(downloadBookFile.getPath());
                if (book != null) {
                    KooReader.openBookActivity(context, book, null);
                }
            }
        });
    }

    /**
     * Disables downloadTx so repeated taps cannot start parallel downloads. The download uses
     * detail.fileUrl, while the local name comes from base_fileUrl.
     */
    private void downloadBook() {
        downloadTx.setEnabled(false);
        progressDialog.show();
        progressDialog.setMessage("下载中,请稍候...");
        DownloadUtil.download(context, detail.fileUrl, new DownloadUtil.DownloadListener() {
            @Override
            public void onComplete(String path) {
                progressDialog.dismiss();
                File downloadFile = new File(path);
                // Moves the finished file to the name setData computed, so later existence checks
                // find it. If the rename fails, the UI is not updated and downloadTx stays
                // disabled.
                boolean b = downloadFile.renameTo(downloadBookFile);
                epubBuy();
                // Marks the book as collected locally and posts CollectEvent without calling
                // collect(), so no collect request is sent here.
                if (detail.collectStatus != 1) {
                    detail.collectStatus = 1;
                    collect.setImageResource(R.mipmap.ic_collect_on);
                    EventBus.getDefault().post(new CollectEvent());
                }
                if (b) {
                    // Saves the title, cover and id for the downloaded file name, then switches
                    // the UI to the same read state setData shows for an existing file.
                    FileUtil.saveBookInfo(downloadBookFile.getName(), detail.title, detail.litpic, String.valueOf(bookId));
                    progressBar.setProgress(100);
                    downloadTx.setEnabled(true);
                    downloadTx.setText("开始阅读");
                    classesTx.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgress(int percent) {
                // The percent drives both the bar and the dialog text; for example, 42 appends
                // "42" to the message.
                progressBar.setProgress(percent);
                progressDialog.setMessage("下载中,请稍候..." + percent);
            }
        });
    }

    /**
     * Wires every click on the page. Handlers that need detail return early until it has loaded,
     * and actions tied to the user go through the needLogin() gate first.
     */
    public void setListener() {
        findViewById(R.id.share).setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                shareAction();
            }
        });
        collect.setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                if (detail == null) {
                    return;
                }
                if (needLogin()) {
                    return;
                }
                // Passes true so the user sees a toast for the new collect state.
                collect(true);
            }
        });
        downloadTx.setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                if (needLogin()) {
                    return;
                }
                // The existence of the local file decides between opening it and downloading it.
                if (downloadBookFile.exists()) {
                    openLocalBook();
                } else {
                    downloadBook();
                }
            }
        });
        // Opens BookClassesActivity for the same bookId after the login gate.
        classesTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needLogin()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, BookClassesActivity.class);
                intent.putExtra("bookId", bookId);
                startActivity(intent);
            }
        });
        trialTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needLogin()) {
                    return;
                }
                // Trial reading also reports the trial and records it in the local trial list.
                readOnline(true);
            }
        });

        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail == null) {
                    return;
                }
                // Shows the cover URL enlarged in an ImageDialog.
                ImageDialog imageDialog = new ImageDialog(context);
                imageDialog.setPath(detail.litpic);
                imageDialog.show();
            }
        });
        buyTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail == null) {
                    return;
                }
                // The checks are separate ifs: type 1 opens the local file, type 3 reads or asks
                // for a purchase code, and any other type does nothing.
                if (detail.bookType == 1) {
                    openLocalBook();
                }
                if (detail.bookType == 3) {
                    if (detail.isBuy == 1) {
                        readOnline(false);
                    } else {
                        // The login gate applies only before the code dialog; bought books open
                        // without it.
                        if (needLogin()) {
                            return;
                        }
                        showExchangeDialog();
                    }
                }
            }
        });
        muluV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail == null) {
                    return;
                }
                // For type 3 the chapter list replaces the WebView. Other types reload mulu into
                // the WebView, which the other tabs may have overwritten.
                if (detail.bookType == 3) {
                    expandableListView.setVisibility(View.VISIBLE);
                    infoTv.setVisibility(View.GONE);
                } else {
                    infoTv.loadDataWithBaseURL(null, mulu, mimeType, encoding, null);
                }
                // Exactly one of the four tab views ends up activated, and each tab handler below
                // keeps this same pattern.
                muluV.setActivated(true);
                contentInfoV.setActivated(false);
                authorInfoV.setActivated(false);
                publisherInfoV.setActivated(false);
            }
        });
        contentInfoV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail == null) {
                    return;
                }
                // The content tab hides the chapter list and shows detail.info as HTML.
                expandableListView.setVisibility(View.GONE);
                muluV.setActivated(false);
                contentInfoV.setActivated(true);
                authorInfoV.setActivated(false);
                publisherInfoV.setActivated(false);

                infoTv.setVisibility(View.VISIBLE);
                infoTv.loadDataWithBaseURL(null, detail.info, mimeType, encoding, null);
            }
        });
        authorInfoV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail == null) {
                    return;
                }
                // The author tab shows teacherIntroduction as HTML, in place of the chapter list.
                expandableListView.setVisibility(View.GONE);
                muluV.setActivated(false);
                contentInfoV.setActivated(false);
                authorInfoV.setActivated(true);
                publisherInfoV.setActivated(false);

                infoTv.setVisibility(View.VISIBLE);
                infoTv.loadDataWithBaseURL(null, detail.teacherIntroduction, mimeType, encoding, null);
                System.out.println(detail.teacherIntroduction);
            }
        });
        publisherInfoV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail == null) {
                    return;
                }
                // The publisher tab shows publisher_info as HTML, in place of the chapter list.
                expandableListView.setVisibility(View.GONE);
                muluV.setActivated(false);
                contentInfoV.setActivated(false);
                authorInfoV.setActivated(false);
                publisherInfoV.setActivated(true);

                infoTv.setVisibility(View.VISIBLE);
                infoTv.loadDataWithBaseURL(null, detail.publisher_info, mimeType, encoding, null);
            }
        });
    }

    //监听登录事件，当用户登录以后更新数据
    @Subscribe
    public void onEvent(LoginEvent event) {
        // The refetch replaces detail and reruns setData, which is why setData clears resContainer
        // and builds a new adapter each time.
        getBookClass();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the collection service binding and stops event delivery to this finished
        // activity.
        myCollection.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Filled only by showProgressDialog; pb and pbTx point into that dialog's views and are null
     * before it is shown.
     */
    Dialog pbDialog;
    ProgressBar pb;
    TextView pbTx;

    /**
     * Each call builds a new dialog and overwrites the previous references.
     */
    public void showProgressDialog() {
        pbDialog = new Dialog(context, R.style.dialog_alert);
        pbDialog.setContentView(R.layout.dialog_progress);
        pb = pbDialog.findViewById(R.id.pb);
        pbTx = pbDialog.findViewById(R.id.pb_txt);
        pbDialog.show();
    }

    /**
     * Asks for a purchase code. An empty input shows a toast and keeps the dialog open; otherwise
     * the dialog closes and exchange submits the code.
     */
    public void showExchangeDialog() {
        Dialog dialog = new Dialog(context, R.style.dialog_alert);
        dialog.setContentView(R.layout.dialog_exchange);
        TextView text = dialog.findViewById(R.id.text);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = text.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    MyToast.showShort("请输入购书码");
                    return;
                }
                dialog.dismiss();
                exchange(content);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The window width is set to MATCH_PARENT before show(), so the dialog spans the screen
        // width.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Submits the code for this book and user. The response body is always shown as a toast, and
     * error 0 counts as success.
     */
    private void exchange(String code) {
        OkHttpUtils.post().url(Const.EXCHANGE)
                .addParams("bookId", String.valueOf(bookId))
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .addParams("apikey", MyApp.API_KEY)
                .addParams("code", code)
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
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Guards against a null body before parsing.
                        if (response == null) {
                            return;
                        }
                        BaseResp resp = GsonUtils.from(response, BaseResp.class);
                        MyToast.showShort(resp.getBody());
                        if (resp.getError() == 0) {
                            EventBus.getDefault().post(new BuyEvent());
                            // On success the UI switches to the bought state, matching setData's
                            // isBuy 1 branch. The chapter adapter is unlocked, and the book is
                            // marked collected locally without a collect request.
                            detail.isBuy = 1;
                            trialTx.setVisibility(View.GONE);
                            buyTx.setText("开始阅读");
                            classesTx.setVisibility(View.VISIBLE);
                            muluGroupAdapter.setUnLock(true);
                            if (detail.collectStatus != 1) {
                                detail.collectStatus = 1;
                                collect.setImageResource(R.mipmap.ic_collect_on);
                                EventBus.getDefault().post(new CollectEvent());
                            }
                        }
                    }
                });
    }

    /**
     * Builds the online reader URL from apikey, bookId, userId and a teacher or student role, then
     * opens it in WebActivity with the book title. The format string passes through Const.host
     * before the values are filled in.
     */
    private void readOnline(boolean isTrial) {
        String role = MyApp.isTeacher() ? "teacher" : "student";
        String url = String.format(Const.host("https://reading.example/book?apikey=%s&bookId=%d&userId=%d&userType=%s"), MyApp.API_KEY, bookId, MyApp.USER_ID, role);
        // The AI flag is true only when the stored "check_status" integer equals 1.
        boolean showAi = SPUtils.getInt(context, "check_status") == 1;
        if (isTrial) {
            // For a trial, the server is notified and the book is saved to the local trial list.
            // The URL is saved before showAi is added, so the saved URL has no showAi parameter.
            trial();
            LocalTrialListActivity.saveTrial(new BookInfo(bookId, url, detail.title, String.valueOf(bookId), detail.litpic));
        }
        // A boolean concatenates as its text, giving "&showAi=true" or "&showAi=false".
        url += "&showAi=" + showAi;
        System.out.println(url);
        Intent intent = new Intent();
        intent.setClass(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", detail.title);
        startActivity(intent);
    }

    /**
     * Reports a trial read for bookId with no progress overlay, and posts TrialEvent for any
     * delivered response.
     */
    private void trial() {
        OkHttpUtils.post().url(Const.mUrl + "/api/xskt/v2/book/trial/reading")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("bookId", String.valueOf(bookId))
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        EventBus.getDefault().post(new TrialEvent());
                    }
                });
    }
}
