/*
 * Shows the signed-in user's profile page: avatar, nickname, masked phone number and role label.
 * It also has entries that open the user's books, notes, trials, classes, settings, exam records
 * and the about page. Profile values come from static fields on MyApp, and a debounced onClick
 * maps each entry's view id to the screen it starts. Teachers also see suggestion and verification
 * entries, and on each resume their verified status is requested from the server. Two EventBus
 * events keep the page current: UpdateUserEvent reloads the avatar and name, and CheckUserEvent
 * fetches user info and signs the user out when the server's first role differs from the cached
 * one.
 */
package com.melvavio.htreader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.CommitIdeaActivity;
import com.melvavio.htreader.activity.HomeActivity;
import com.melvavio.htreader.activity.LocalTrialListActivity;
import com.melvavio.htreader.activity.MyBookListActivity;
import com.melvavio.htreader.activity.MyClassesActivity;
import com.melvavio.htreader.activity.MyNotesActivity;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.activity.PersonActivity;
import com.melvavio.htreader.activity.SetingActivity;
import com.melvavio.htreader.bean.BaseBean;
import com.melvavio.htreader.bean.BaseResp;
import com.melvavio.htreader.event.CheckUserEvent;
import com.melvavio.htreader.event.UpdateUserEvent;
import com.melvavio.htreader.user.UserInfo;
import com.melvavio.htreader.user.VerifyBean;
import com.melvavio.htreader.user.VerifyListActivity;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineFragment extends MyFragment {
    private ImageView mImageView;
    private TextView mUserNameTV;
    private TextView mPhoneTx;
    private CheckBox testCheckBox;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy; between the two, both @Subscribe
        // handlers can receive events.
        EventBus.getDefault().register(this);
    }

    public static MineFragment newInstance() {
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_mine, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mImageView = (ImageView) view.findViewById(R.id.image_title);
        mUserNameTV = (TextView) view.findViewById(R.id.tv_userName);
        mPhoneTx = (TextView) view.findViewById(R.id.tv_phone);
        verifyStatus = (TextView) view.findViewById(R.id.status_verify);

        // All entries share this fragment as their click listener, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.user).setOnClickListener(MineFragment.this);
        view.findViewById(R.id.bookcasev).setOnClickListener(MineFragment.this);
        view.findViewById(R.id.trialv).setOnClickListener(MineFragment.this);
        view.findViewById(R.id.setv).setOnClickListener(MineFragment.this);
        view.findViewById(R.id.myclassv).setOnClickListener(MineFragment.this);
        view.findViewById(R.id.myexamin).setOnClickListener(MineFragment.this);
        view.findViewById(R.id.verify).setOnClickListener(MineFragment.this);
        view.findViewById(R.id.aboutv).setOnClickListener(MineFragment.this);
        view.findViewById(R.id.my_notes).setOnClickListener(MineFragment.this);
        // The suggestion and verification entries are made visible only for teachers. The
        // verification entry gets its listener above for everyone; suggestions get theirs only
        // here.
        if (MyApp.isTeacher()) {
            view.findViewById(R.id.suggestv).setOnClickListener(MineFragment.this);
            view.findViewById(R.id.suggestv).setVisibility(View.VISIBLE);
            view.findViewById(R.id.verify).setVisibility(View.VISIBLE);
        }

        // 开发者测试
        testCheckBox = view.findViewById(R.id.mine_checkBox);
        // The checked state is passed straight to Const.setDev each time the box changes.
        testCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Const.setDev(isChecked);
            }
        });

        if (!TextUtils.isEmpty(MyApp.NICK_NAME)) {
            mUserNameTV.setText(MyApp.NICK_NAME);
        }
        // Keeps the first three characters and those from index 7 to 10, and masks the middle
        // four; for example, "13812345678" becomes "138****5678". USER_NAME must be at least 11
        // characters long, or substring throws.
        String phone = MyApp.USER_NAME.substring(0, 3) + "****" + MyApp.USER_NAME.substring(7, 11);
        mPhoneTx.setText(phone);

        // USER_SEX "1" selects the woman icon and any other value selects the man icon. The icon
        // is set as the background, so it shows behind the image Glide loads into the view.
        mImageView.setBackgroundResource(MyApp.USER_SEX.equals("1") ? R.drawable.icon_woman : R.drawable.icon_man);
        // The stored header image name is appended to Const.GET_IMAGE to form the URL.
        Glide.with(this).load(Const.GET_IMAGE + MyApp.USER_HEADER_IMAGE).into(mImageView);
    }

    TextView verifyStatus;

    @Override
    public void onResume() {
        super.onResume();
        // The label is reset to the plain role on every resume, so the verified mark returns only
        // if checkTeacher confirms it again.
        if (MyApp.isTeacher()) {
            verifyStatus.setText("老师");
            checkTeacher();
        } else {
            verifyStatus.setText("学生");
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped here, before any screen is started.
        if (ClickUtil.isFastClick()) {
            return;
        }
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.user:
                i.setClass(getContext(), PersonActivity.class);
                startActivity(i);
                break;

            case R.id.bookcasev:
                i.setClass(getContext(), MyBookListActivity.class);
                startActivity(i);
                break;

            case R.id.my_notes:
                i.setClass(getContext(), MyNotesActivity.class);
                startActivity(i);
                break;

            case R.id.trialv:
                i.setClass(getContext(), LocalTrialListActivity.class);
                startActivity(i);
                break;

            case R.id.setv:
                i.setClass(getContext(), SetingActivity.class);
                startActivity(i);
                break;

            case R.id.myclassv:
                i.setClass(getContext(), MyClassesActivity.class);
                startActivity(i);
                break;

            case R.id.myexamin:
                // This entry builds its own intent. Its URL carries the API key and user id as
                // web_h5_url followed by "my?apiKey=...&userId=...".
                Intent intent = new Intent(getContext(), NewWebViewActivity.class);
                Bundle data = new Bundle();
                String url = Const.web_h5_url + "my?apiKey=" + MyApp.API_KEY + "&userId=" + MyApp.USER_ID;
                data.putString("url", url);
                data.putString("title", "");
                intent.putExtras(data);
                startActivity(intent);
                break;

            case R.id.suggestv:
                i.setClass(getContext(), CommitIdeaActivity.class);
                startActivity(i);
                break;

            case R.id.aboutv:
                i.setClass(getContext(), NewWebViewActivity.class);
                // Unlike the exam entry, this one passes a fixed title.
                i.putExtra("title", "关于我们");
                i.putExtra("url", Const.GET_ABOUT);
                startActivity(i);
                break;

            case R.id.verify:
                i.setClass(getContext(), VerifyListActivity.class);
                startActivity(i);
                break;
        }
    }

    @Subscribe
    public void onEvent(CheckUserEvent event) {
        // Sends only the API key. The reply is compared with MyApp.instance.userInfo, the cached
        // profile.
        OkHttpUtils.get().url(Const.mUrl + "/api/user/info/v2").addParams("apikey", MyApp.API_KEY).build().execute(new MyCallback() {
            @Override
            public void onResponse(String response, int id) {
                System.out.println("CheckUserEvent:" + response);
                BaseResp<UserInfo> resp = GsonUtils.from(response, new TypeToken<BaseResp<UserInfo>>() {
                }.getType());
                // A reply that fails to parse or has no data yields null and ends the check
                // without action.
                UserInfo data = resp == null ? null : resp.data;
                if (data == null || data.roles == null || data.roles.isEmpty()
                        || MyApp.instance.userInfo.roles == null || MyApp.instance.userInfo.roles.isEmpty()) {
                    return;
                }
                // If the first role from the server differs from the cached first role, the user
                // is logged out and sent to HomeActivity. The check is skipped when the reply has
                // no user data or either role list is missing or empty.
                if (!data.roles.get(0).equals(MyApp.instance.userInfo.roles.get(0))) {
                    // The session is cleared and exit is called before HomeActivity is started, so
                    // the user lands on the home screen signed out.
                    MyApp.instance.logout();
                    MyApp.instance.exit();
                    Intent intent = new Intent();
                    intent.setClass(context, HomeActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Subscribe
    public void onEvent(UpdateUserEvent event) {
        String msg = event.getMessage();
        if (!TextUtils.isEmpty(msg)) {
            if (!msg.startsWith("http://")) {
                msg = "file://" + msg;
            }
            Glide.with(this).load(msg).into(mImageView);
        } else {
            // An empty message falls back to the gender icon, chosen the same way as in
            // onViewCreated.
            mImageView.setBackgroundResource(MyApp.USER_SEX.equals("1") ? R.drawable.icon_woman : R.drawable.icon_man);
        }
        // The name is refreshed from MyApp.NICK_NAME in both cases.
        mUserNameTV.setText(MyApp.NICK_NAME);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void checkTeacher() {
        OkHttpUtils.get().url(Const.mUrl + "/api/xskt/v2/teacherIsVerify").addParams("apikey", MyApp.API_KEY).build().execute(new MyCallback() {
            @Override
            public void onResponse(String response, int id) {
                BaseBean<VerifyBean> data = GsonUtils.from(response, new TypeToken<BaseBean<VerifyBean>>() {
                }.getType());
                // Only code 200 with status 1 adds the check mark; any other answer leaves the
                // plain label set in onResume.
                if (data.code == 200 && data.data.status == 1) {
                    verifyStatus.setText("教师 ✓");
                }
            }
        });
    }
}
