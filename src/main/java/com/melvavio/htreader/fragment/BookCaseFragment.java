/*
 * Builds the home screen: a looping image banner plus two book lists, filled from two GET requests
 * issued when the view is created. The banner response becomes a list of image URLs for the
 * carousel. Tapping a slide opens a web page only when that banner has a redirect URL. The
 * home-list response fills the latest and high-quality RecyclerViews with new adapters, and
 * tapping a book opens its detail screen with the book id. Pull-to-refresh repeats only the
 * home-list request. Several click handlers cast the host activity to HomeActivity, so the
 * fragment must live inside that activity.
 */
package com.melvavio.htreader.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.WebActivity;
import com.melvavio.htreader.activity.BookDetailActivity;
import com.melvavio.htreader.activity.HomeActivity;
import com.melvavio.htreader.activity.SearchActivity;
import com.melvavio.htreader.base.BaseRecyclerAdapter;
import com.melvavio.htreader.base.VericalItemDecoration;
import com.melvavio.htreader.bean.BaseBean;
import com.melvavio.htreader.home.Book;
import com.melvavio.htreader.home.HomeBookAdapter;
import com.melvavio.htreader.home.HomeData;
import com.melvavio.htreader.home.HomeRecommendAdapter;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.MyOnClickListener;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint suppression for the switch on R.id values in onClick, which the NonConstantResourceId check
 * flags because resource IDs may not be compile-time constants.
 */
@SuppressLint("NonConstantResourceId")
public class BookCaseFragment extends MyFragment implements View.OnClickListener {
    /**
     * These view references are assigned in onViewCreated, and the network callbacks below write
     * into them.
     */
    SmartRefreshLayout refreshLayout;
    Banner banner;
    RecyclerView latestRv, recommendRv, schoolRv, featureRv;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookcase, container, false);
    }

    /**
     * Factory that attaches an empty argument Bundle.
     */
    public static BookCaseFragment newInstance() {

        Bundle bundle = new Bundle();

        BookCaseFragment fragment = new BookCaseFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        // Only the home lists reload on pull. The banner is fetched once per view creation, and
        // the spinner is stopped inside the home-list response handler.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getHomeData();
            }
        });

        v.findViewById(R.id.image_search).setOnClickListener(this);
        v.findViewById(R.id.image_erweima).setOnClickListener(this);
        v.findViewById(R.id.buy).setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                // When needLogin() returns true the click ends here, before the exchange dialog is
                // reached.
                if (needLogin()) return;
                // The cast throws ClassCastException if the host is not a HomeActivity.
                HomeActivity activity = (HomeActivity) getActivity();
                activity.showExchangeDialog();
            }
        });
        v.findViewById(R.id.book_more).setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                HomeActivity activity=(HomeActivity)getActivity();
                activity.showMarket();
            }
        });
        banner = v.findViewById(R.id.banner);
        latestRv = v.findViewById(R.id.rv_latest);
        recommendRv = v.findViewById(R.id.rv_recommend);
        schoolRv = v.findViewById(R.id.rv_school);
        featureRv = v.findViewById(R.id.rv_feature);
        featureRv.addItemDecoration(new VericalItemDecoration(10));
        // The two requests run independently, so their responses may arrive in either order.
        getBanner();
        getHomeData();
    }

    @Override
    public void onClick(View v) {
        // Only the search and scan icons are registered with this listener; the other buttons have
        // their own anonymous listeners.
        switch (v.getId()) {
            case R.id.image_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.image_erweima:
                HomeActivity activity = (HomeActivity) getActivity();
                activity.cameraScan();
                break;
        }
    }

    private void getBanner() {
        System.out.println("getBanner");
        // Unlike the home-list request, this request sends no apikey or userId parameters.
        OkHttpUtils.get()
                .url(Const.mUrl + "/api/xskt/v2/index/banners")
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println(response);
                        // The bean Banner is fully qualified because the name Banner already
                        // refers to the imported carousel view.
                        BaseBean<List<com.melvavio.htreader.bean.Banner>> bannerBean = GsonUtils.from(response, new TypeToken<BaseBean<List<com.melvavio.htreader.bean.Banner>>>() {
                        }.getType());
                        System.out.println("bannerData:" + bannerBean.data.size());
                        setBanner(bannerBean.data);
                    }
                });
    }

    /**
     * The URL list is built in the same order as banners, so a carousel position maps directly
     * back to its Banner in the click handler.
     */
    private void setBanner(final List<com.melvavio.htreader.bean.Banner> banners) {
        List<String> urls = new ArrayList<>();
        for (com.melvavio.htreader.bean.Banner banner : banners) {
            urls.add(banner.banner_img);
        }
        // Each slide stays for 5000 ms before the carousel advances.
        banner.setLoopTime(5000);
        MyBannerAdapter bannerAdapter = new MyBannerAdapter(urls);
        banner.setAdapter(bannerAdapter);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                com.melvavio.htreader.bean.Banner curBanner = banners.get(position);
                // Banners with a null or empty redirect URL do nothing when tapped.
                if (!TextUtils.isEmpty(curBanner.redirect_url)) {
                    Intent intent = new Intent();
                    intent.setClass(context, WebActivity.class);
                    intent.putExtra("title", "详情");
                    intent.putExtra("url", curBanner.redirect_url);
                    startActivity(intent);
                }
            }
        });
    }

    private void getHomeData() {
        System.out.println("getBanner");
        // The request sends the API key and the current user id; the response supplies both the
        // latest and the high_quality lists.
        OkHttpUtils.get()
                .url(Const.mUrl + "/api/xskt/v2/index/lists")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println("homeIndex:" + response);
                        // The refresh animation is ended before parsing, on every successful
                        // response including the first automatic load.
                        refreshLayout.finishRefresh();
                        BaseBean<HomeData> homeBean = GsonUtils.from(response, new TypeToken<BaseBean<HomeData>>() {
                        }.getType());

                        // Each response creates fresh adapters and replaces the old ones, so a
                        // refresh discards earlier items instead of appending to them.
                        final HomeBookAdapter latestAdapter = new HomeBookAdapter();
                        latestAdapter.setData(homeBean.data.latest);
                        latestRv.setAdapter(latestAdapter);
                        latestAdapter.setItemListener(new BaseRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onClickItem(int position) {
                                Book book = latestAdapter.getItem(position);
                                Intent intent = new Intent();
                                intent.setClass(context, BookDetailActivity.class);
                                // The detail screen receives Book.id under the bookId extra.
                                intent.putExtra("bookId", book.id);
                                startActivity(intent);
                            }
                        });

                        // The same click pattern is repeated for the high-quality list, with its
                        // own adapter captured for getItem.
                        final HomeRecommendAdapter recommendAdapter = new HomeRecommendAdapter();
                        recommendAdapter.setData(homeBean.data.high_quality);
                        recommendRv.setAdapter(recommendAdapter);
                        recommendAdapter.setItemListener(new BaseRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onClickItem(int position) {
                                Book book = recommendAdapter.getItem(position);
                                Intent intent = new Intent();
                                intent.setClass(context, BookDetailActivity.class);
                                intent.putExtra("bookId", book.id);
                                startActivity(intent);
                            }
                        });
                    }
                });
    }
}
