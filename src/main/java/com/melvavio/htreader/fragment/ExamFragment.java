/*
 * Loads a list of exams from the server, appends one fixed local entry, and shows each as a
 * tappable row inside `container`. Tapping a row opens `NewWebViewActivity` with a web URL built
 * from the exam plus `MyApp.API_KEY` and `MyApp.USER_ID`. `onViewCreated` sets `container` before
 * it calls `getData`, because the response handler writes rows into that field. Each row's click
 * goes to `gotoDetail`, which picks one of three web paths. The entry with id 13 first needs the
 * RECORD_AUDIO permission.
 */
package com.melvavio.htreader.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.bean.BaseBean;
import com.melvavio.htreader.bean.WebExam;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.MyOnClickListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ExamFragment extends MyFragment {
    /**
     * Holds the exam rows. It is set in onViewCreated, then cleared and refilled by each
     * successful getData response.
     */
    LinearLayout container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment's view is attached by the framework,
        // not here.
        return inflater.inflate(R.layout.fragment_exam, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run before getData, since the network callback adds rows to container.
        container = view.findViewById(R.id.container);
        getData();
    }

    /**
     * Id 13, the entry getData adds itself, opens the voice page once the microphone permission is
     * held. Any other id opens the "junshi/" path for one exact title and "category/" for all the
     * rest. Both carry tId, apiKey, userId, index and title. For example, the second row with id 5
     * gives "...category/?tId=5&apiKey=…&userId=…&index=1&title=…".
     */
    public void gotoDetail(WebExam webExam) {
        if (webExam.id == 13) {
            // If the permission is already granted, the page opens at once with no dialog.
            if (XXPermissions.isGranted(getContext(), "android.permission.RECORD_AUDIO")) {
                voiceExam();
            } else {
                askPerimission();
            }
        } else {
            if (webExam.title.equals("军事课模拟考试")) {
                String apiKey = MyApp.API_KEY;
                int userId = MyApp.USER_ID;
                String bookurl = Const.web_h5_url + "junshi/" + "?tId=" + webExam.id + "&apiKey=" + apiKey + "&userId=" + userId + "&index=" + webExam.index;
                bookurl = bookurl + "&title=" + webExam.title;
                Intent intent = new Intent(getContext(), NewWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", bookurl);
                //设置Title的显示
                bundle.putString("title", "");
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                String apiKey = MyApp.API_KEY;
                int userId = MyApp.USER_ID;
                String bookurl = Const.web_h5_url + "category/" + "?tId=" + webExam.id + "&apiKey=" + apiKey + "&userId=" + userId + "&index=" + webExam.index;
                bookurl = bookurl + "&title=" + webExam.title;
                Intent intent = new Intent(getContext(), NewWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", bookurl);
                //设置Title的显示
                bundle.putString("title", "");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * The explanation dialog appears first, and the system permission request is made only when
     * the user confirms it.
     */
    private void askPerimission() {
        DialogUtil.confirmPerimssion(getContext(), "本功能需要获取您的麦克风权限，用于录制音频", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                XXPermissions.with(getContext()).permission("android.permission.RECORD_AUDIO").request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        voiceExam();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Denial only falls through to the library's default handling, so the user
                        // stays on the list.
                        OnPermissionCallback.super.onDenied(permissions, never);
                    }
                });

            }
        });
    }

    /**
     * Unlike the other pages, this URL has no tId or index, only the credentials and a fixed
     * title.
     */
    private void voiceExam() {
        String apiKey = MyApp.API_KEY;
        int userId = MyApp.USER_ID;
        String bookurl = Const.web_h5_url + "putonghua/" + "?apiKey=" + apiKey + "&userId=" + userId;
        bookurl = bookurl + "&title=" + "普通话水平测试模考";
        Intent intent = new Intent(getContext(), NewWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", bookurl);
        //设置Title的显示
        bundle.putString("title", "");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void getData() {
        // Posts only the apikey, and runs once each time the view is created.
        OkHttpUtils.post().url(Const.mUrl + "/api/htzgks/get/qualification/listV3").addParams("apikey", MyApp.API_KEY).build().execute(new MyCallback() {
            @Override
            public void onResponse(String response, int id) {
                System.out.println(response);
                BaseBean<List<WebExam>> baseBean = GsonUtils.from(response, new TypeToken<BaseBean<List<WebExam>>>() {
                }.getType());
                // A null body or null data gives an empty list, so the fixed entry still shows
                // even when nothing comes back.
                List<WebExam> list = (baseBean == null || baseBean.data == null) ? new ArrayList<>() : baseBean.data;
                WebExam webExam1 = new WebExam();
                webExam1.title = "普通话水平测试模考";
                webExam1.id = 13;
                webExam1.status = 1;
                // Appended last, so it is always the final row. With three server items its index
                // becomes 3.
                list.add(webExam1);
                // Clearing first keeps rows from doubling, because getData is public and may run
                // again.
                container.removeAllViews();
                for (int i = 0; i < list.size(); i++) {
                    WebExam webExam = list.get(i);
                    // The row's position is stored on the bean and later sent as the index
                    // parameter.
                    webExam.index = i;
                    setItem(webExam);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors are only logged, and any rows already shown stay in place.
                super.onError(call, e, id);
                System.out.println(e);
            }
        });
    }

    private void setItem(WebExam webExam) {
        // Inflates against container to get its layout params, but attaches the row itself further
        // down.
        View view = LayoutInflater.from(context).inflate(R.layout.item_web_exam, container, false);
        ImageView img = view.findViewById(R.id.img);
        TextView title = view.findViewById(R.id.title);
        title.setText(webExam.title);
        // These checks run in order, so a title that matches more than one keyword shows the last
        // matching icon. A title that matches none keeps the layout's default image.
        if (webExam.title.contains("教师")) {
            img.setImageResource(R.mipmap.exam1);
        }
        if (webExam.title.contains("会计")) {
            img.setImageResource(R.mipmap.exam2);
        }
        if (webExam.title.contains("普通话")) {
            img.setImageResource(R.mipmap.exam3);
        }
        container.addView(view);
        // The listener captures this row's bean, so each click opens that row's own exam.
        view.setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                gotoDetail(webExam);
            }
        });
    }
}
