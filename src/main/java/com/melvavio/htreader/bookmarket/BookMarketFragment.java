/*
 * Shows a three-level book category browser with a paged book list under it. When the view is
 * created it fetches the category tree. It then lists the first top-level category's children as
 * chips in flow2, lists the first of those chips' children in flow3, and loads page 1 of books for
 * the top-level category. Tabs pick a top-level category, and chips pick a lower level. Each
 * choice rebuilds the rows below it and reloads page 1 for the chosen category id. The fields id
 * and mPage track the current category and the last page received, and the load-more gesture uses
 * them to request the next page.
 */
package com.melvavio.htreader.bookmarket;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.BookDetailActivity;
import com.melvavio.htreader.activity.HomeActivity;
import com.melvavio.htreader.activity.SearchActivity;
import com.melvavio.htreader.base.BaseRecyclerAdapter;
import com.melvavio.htreader.base.VericalItemDecoration;
import com.melvavio.htreader.bean.BaseBean;
import com.melvavio.htreader.bean.Category;
import com.melvavio.htreader.home.Book;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.MyOnClickListener;
import com.nex3z.flowlayout.FlowLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Request;

public class BookMarketFragment extends MyFragment {

    /**
     * The tabs select the top-level categories at positions 0, 1 and 2 of categoryList1.
     */
    TextView tab1;
    TextView tab2;
    TextView tab3;
    FlowLayout flow2;
    FlowLayout flow3;
    RecyclerView bookRv;
    SmartRefreshLayout refreshLayout;

    /**
     * These hold the highlighted chip of each row, so that the next click can reset it to the
     * default style before highlighting the new one.
     */
    TextView checkedTx2;
    TextView checkedTx3;

    /**
     * categoryList1 is the server's top-level list. categoryList2 holds the children of the chosen
     * top-level category, and categoryList3 holds the children of the chosen second-level
     * category; each chip's index points into one of these lists.
     */
    List<Category> categoryList1;
    List<Category> categoryList2;
    List<Category> categoryList3;
    /**
     * id is the category of the most recent book-list request, and mPage is the page of the last
     * response received; load more requests mPage + 1 of id.
     */
    int id;
    int mPage = 1;

    public BookMarketFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookmarket, container, false);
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
        tab1 = view.findViewById(R.id.tab1);
        tab2 = view.findViewById(R.id.tab2);
        tab3 = view.findViewById(R.id.tab3);
        flow2 = view.findViewById(R.id.flow2);
        flow3 = view.findViewById(R.id.flow3);
        tab1.setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                // Until the categories arrive, tab clicks do nothing. get(0) to get(2) require at
                // least three top-level categories.
                if (categoryList1 == null) {
                    return;
                }
                // The second-level chips are rebuilt first, but the books are loaded for the
                // top-level id, not for the default second-level entry.
                changeFlow2(categoryList1.get(0));
                getBookList(categoryList1.get(0).id, 1);
                // Full alpha marks the selected tab, and the other two are dimmed to half.
                tab1.setAlpha(1f);
                tab2.setAlpha(0.5f);
                tab3.setAlpha(0.5f);
            }
        });
        tab2.setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                if (categoryList1 == null) {
                    return;
                }
                changeFlow2(categoryList1.get(1));
                getBookList(categoryList1.get(1).id, 1);
                tab1.setAlpha(0.5f);
                tab2.setAlpha(1f);
                tab3.setAlpha(0.5f);
            }
        });
        tab3.setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                if (categoryList1 == null) {
                    return;
                }
                changeFlow2(categoryList1.get(2));
                getBookList(categoryList1.get(2).id, 1);
                tab1.setAlpha(0.5f);
                tab2.setAlpha(0.5f);
                tab3.setAlpha(1f);
            }
        });
        bookRv = view.findViewById(R.id.rv_book);
        bookRv.addItemDecoration(new VericalItemDecoration(10));
        adapter = new BookListAdapter();
        bookRv.setAdapter(adapter);
        adapter.setItemListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(int index) {
                // The book id goes to the detail screen under the key "bookId".
                Book book = adapter.getItem(index);
                Intent intent = new Intent();
                intent.setClass(getContext(), BookDetailActivity.class);
                intent.putExtra("bookId", book.id);
                startActivity(intent);
            }
        });
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh and automatic load-more are both off, so only a manual load-more gesture
        // asks for the next page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For example, after page 2 of the current category has arrived, this requests
                // page 3, and mPage becomes 3 when that response lands.
                getBookList(id, mPage + 1);
            }
        });
        // Starts the chain: categories first, then the chips and the first book list.
        getCategory();
    }

    private void getCategory() {
        OkHttpUtils.get().url(Const.mUrl + "/api/xskt/v2/get/category/list")
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        BaseBean<List<Category>> bean = GsonUtils.from(response, new TypeToken<BaseBean<List<Category>>>() {
                        }.getType());
                        // A null bean or null data leaves categoryList1 null, which also keeps the
                        // tab clicks inert.
                        categoryList1 = bean == null ? null : bean.data;
                        if (categoryList1 == null) {
                            return;
                        }
                        // Sets up the same state as tapping tab1, except that the tab alphas are
                        // left as they are.
                        changeFlow2(categoryList1.get(0));
                        getBookList(categoryList1.get(0).id, 1);
                    }
                });
    }

    // 添加二级分类
    private void changeFlow2(Category category) {
        // The category must have a non-null, non-empty children list, since get(0) is called
        // below.
        categoryList2 = category.children;
        // Old chips are removed before new ones are added, so each chip's captured index matches
        // the new categoryList2.
        flow2.removeAllViews();
        for (int i = 0; i < categoryList2.size(); i++) {
            addCate2(categoryList2.get(i).categoryTitle, i);
        }
        // 默认显示第一个
        changeFlow3(categoryList2.get(0));
    }

    // 添加三级分类
    private void changeFlow3(Category category) {
        categoryList3 = category.children;
        // The third row is cleared and rebuilt from the given category's children, with each
        // chip's index pointing into categoryList3.
        flow3.removeAllViews();
        for (int i = 0; i < categoryList3.size(); i++) {
            addCate3(categoryList3.get(i).categoryTitle, i);
        }
    }

    private void addCate2(String title, int index) {
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                // Null until the first second-level chip is tapped.
                if (checkedTx2 != null) {
                    checkedTx2.setTextColor(Color.parseColor("#333333"));
                }
                // The theme color marks the selected second-level chip.
                textView.setTextColor(getContext().getColor(R.color.theme));
                checkedTx2 = textView;
                // 切换recyclerview
                changeFlow3(categoryList2.get(index));
                // A second-level choice rebuilds the third row and restarts the book list at page
                // 1 for that category.
                getBookList(categoryList2.get(index).id, 1);
            }
        });
        flow2.addView(textView);
    }

    private void addCate3(String title, int index) {
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                if (checkedTx3 != null) {
                    // setPaintFlags replaces the whole flag set. Setting ANTI_ALIAS_FLAG alone
                    // removes the underline, and setting UNDERLINE_TEXT_FLAG alone underlines the
                    // text without anti-aliasing.
                    checkedTx3.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                    checkedTx3.setTextColor(Color.parseColor("#999999"));
                }
                textView.setTextColor(Color.BLACK);
                textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                checkedTx3 = textView;
                // 切换recyclerview
                getBookList(categoryList3.get(index).id, 1);
            }
        });
        flow3.addView(textView);
    }

    BookListAdapter adapter;

    private void getBookList(int categoryId, int page) {
        // id changes before the response arrives, while mPage changes only on response. For
        // example, on page 3 of category A, picking B sets id to B but leaves mPage at 3 until B's
        // page 1 lands.
        id = categoryId;
        OkHttpUtils.get().url(Const.mUrl + "/api/xskt/v2/get/book/lists")
                .addParams("categoryId", String.valueOf(categoryId))
                .addParams("page", String.valueOf(page))
                .build().execute(new MyCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseBean<List<Book>> bean = GsonUtils.from(response, new TypeToken<BaseBean<List<Book>>>() {
                }.getType());
                // mPage takes the page of this request. Page 1 clears the old items, so a new
                // category replaces the list, and later pages append.
                mPage = page;
                if (mPage == 1) {
                    adapter.clear();
                }
                adapter.addData(bean.data);
                // Ends the load-more indicator; this is also called for page-1 loads, which the
                // indicator did not start.
                refreshLayout.finishLoadMore();
            }
        });
    }
}
