/*
 * Lists the classes attached to one book and lets the user open, join or create one. onCreate
 * wires up the list and the action button, reads bookId from the launching intent, then calls
 * getData, which fetches the class list and fills the adapter. The button sends teachers through
 * checkTeacher to class creation and everyone else to joining. Both paths launch for a result, and
 * onActivityResult shows any returned invite code to teachers and reloads the list on success.
 */
package com.melvavio.htreader.bookmarket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.AddClassActivity;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.activity.CreationClassActivity;
import com.melvavio.htreader.base.BaseRecyclerAdapter;
import com.melvavio.htreader.bean.BaseBean;
import com.melvavio.htreader.user.VerifyBean;
import com.melvavio.htreader.user.VerifyListActivity;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.MyOnClickListener;
import com.luck.picture.lib.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class BookClassesActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_classes);
        back();
        title("班级列表");
        rv = findViewById(R.id.rv);
        rv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        adapter = new BookClassesAdapter();
        rv.setAdapter(adapter);
        adapter.setItemListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(int position) {
                // Opens the tapped class, passing its title, id, status and the book id.
                BookClass data = adapter.getItem(position);
                Intent intent = new Intent(context, ClassMainActivity.class);
                intent.putExtra("title", data.title);
                intent.putExtra("classId", data.pkid);
                // The book id goes out as a String here, while action() passes it to the join
                // screen as an int extra.
                intent.putExtra("bookId", String.valueOf(bookId));
                intent.putExtra("statu", data.status);
                startActivity(intent);
            }
        });
        addTx = findViewById(R.id.create);
        // Only teachers get the create label; other users keep the label set in the layout.
        if (MyApp.isTeacher()) {
            addTx.setText("创建班级");
        }
        addTx.setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                action();
            }
        });
        // Read here, before getData, because the request below sends bookId. A missing extra gives
        // 0.
        bookId = getIntent().getIntExtra("bookId", 0);
        getData();
    }

    int bookId;
    RecyclerView rv;
    BookClassesAdapter adapter;
    TextView addTx;

    /**
     * Fetches the classes for bookId and replaces the adapter contents, showing a progress
     * indicator from onBefore until onAfter.
     */
    private void getData() {
        OkHttpUtils.get()
                .url(Const.mUrl + "/api/xskt/v2/get/book/classes")
                .addParams("bookId", String.valueOf(bookId))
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
                        // Parses the body as a BaseBean holding a list of BookClass; the code
                        // field is not checked before the data is used.
                        BaseBean<List<BookClass>> billBean = GsonUtils.from(response, new TypeToken<BaseBean<List<BookClass>>>() {

                        }.getType());
                        adapter.setData(billBean.data);
                        // Shows the empty-state text whenever the adapter holds no items after the
                        // update.
                        setEmpty(adapter.isEmpty(), "暂无班级");
                    }
                });

    }


    /**
     * One request code shared by the join and create launches; onActivityResult does not compare
     * it.
     */
    public static int REQUEST_CODE_CREATE_CLASS;

    /**
     * Teachers must pass the verification check before creating a class; other users go straight
     * to joining with the int bookId.
     */
    private void action() {
        if (MyApp.isTeacher()) {
            checkTeacher();
        } else {
            Intent intent = new Intent(context, AddClassActivity.class);
            intent.putExtra("bookId", bookId);
            startActivityForResult(intent, REQUEST_CODE_CREATE_CLASS);

        }
    }

    /**
     * Asks the server for the teacher's verification state. Only a 200 code acts: status 2 shows a
     * toast and opens the verification list, and any other status opens class creation. Non-200
     * replies do nothing.
     */
    private void checkTeacher() {
        OkHttpUtils.get().url(Const.mUrl + "/api/xskt/v2/teacherIsVerify")
                .addParams("apikey", MyApp.API_KEY)
                .build().execute(new MyCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        BaseBean<VerifyBean> billBean = GsonUtils.from(response, new TypeToken<BaseBean<VerifyBean>>() {

                        }.getType());
                        if (billBean.code == 200) {
                            if ((billBean.data).status != 2) {
                                Intent intent = new Intent(context, CreationClassActivity.class);
                                intent.putExtra("bookId", String.valueOf(bookId));
                                startActivityForResult(intent, REQUEST_CODE_CREATE_CLASS);

                            } else {
                                ToastUtils.showToast(context, "未认证");
                                Intent intent5 = new Intent();
                                intent5.setClass(context, VerifyListActivity.class);
                                startActivity(intent5);
                            }
                        }
                    }
                });
    }

    /**
     * For teachers, an invite code in the returned intent is shown in a copyable dialog whatever
     * the result code is. The list reloads only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (MyApp.isTeacher()) {
            if (data != null) {
                String s = data.getStringExtra("code");
                if (s != null) {
                    DialogUtil.alertWithCopy(context, "班级邀请码: " + s, s);
                }
            }
        }
        if (resultCode == RESULT_OK) {
            getData();
        }
    }
}
