/*
 * Lists the user's certification records and offers a create button that opens
 * TeachVerifyActivity. Every onResume hides the button and fetches the list again, so the list
 * refreshes after returning from the form. The button shows again only when the list is empty or
 * when its first record has status 2, the failure status.
 */
package com.melvavio.htreader.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.BaseBean;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.MyOnClickListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

//教师认证列表
public class VerifyListActivity extends MyActivity {
    RecyclerView rv;
    VerifyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_list);
        back();
        title("认证记录");
        findViewById(R.id.create).setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                Intent intent = new Intent();
                intent.setClass(context, TeachVerifyActivity.class);
                startActivity(intent);
            }
        });
        rv = findViewById(R.id.rv);
        adapter = new VerifyAdapter();
        rv.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button is hidden before each fetch, so it reappears only when the new result allows
        // it.
        findViewById(R.id.create).setVisibility(View.GONE);
        getData();
    }

    private void getData() {
        OkHttpUtils.get()
                .url(Const.mUrl + "/api/xskt/v2/get/teacher/certification/list")
                .addParams("apikey", MyApp.API_KEY)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissProgress();
                        System.out.println("identify:" + response);
                        BaseBean<List<VerifyBean>> list = GsonUtils.from(response, new TypeToken<BaseBean<List<VerifyBean>>>() {
                        }.getType());
                        // The parsed data goes straight into the adapter, and the empty view
                        // follows from the adapter's state.
                        adapter.setData(list.data);
                        setEmpty(adapter.isEmpty());
                        if (adapter.isEmpty()) {
                            findViewById(R.id.create).setVisibility(View.VISIBLE);
                        } else {
                            // The loop stops at the first status other than 2, so only the first
                            // record decides. For example, statuses [2, 3] show the button, while
                            // [3, 2] keep it hidden.
                            for (VerifyBean bean : list.data) {
                                if (bean.status == 2) {
                                    findViewById(R.id.create).setVisibility(View.VISIBLE);
                                } else {
                                    break;
                                }
                            }
                        }

                    }
                });

    }

}
