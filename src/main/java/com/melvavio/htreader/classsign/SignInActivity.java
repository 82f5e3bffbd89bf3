/*
 * Hosts the two sign-in entry fragments, graphic at index 0 and numeric at index 1, and holds the
 * state they share: type, classID and mPassword. Teachers keep type 0 and set a new code. Other
 * users get type 1 plus the expected code from the intent, and their entry is checked against it.
 * showFrag swaps between the fragments in one container, and their instances survive recreation
 * through the saved-state bundle under the tags in tabs. sendSign posts a checked code and closes
 * the screen on success.
 */
package com.melvavio.htreader.classsign;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.MessageResultInfo;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class SignInActivity extends MyActivity{
    /**
     * Fragment tags and saved-state keys, indexed the same way as fragmentArray.
     */
    String[] tabs = new String[]{"ing", "end"};
    Fragment[] fragmentArray = new Fragment[tabs.length];

    /**
     * 0 sets a code and 1 checks one; teachers keep the default of 0.
     */
    public int type;
    public int classID;
    /**
     * For students, the expected code; for a teacher, the first entry of the new code until it is
     * confirmed.
     */
    public String mPassword;

    /**
     * Set while a sign request is in flight, so repeated matches don't send it twice. It is
     * cleared on error or on a nonzero reply.
     */
    boolean waiting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graphic_lock);
        title("签到");
        back();

        // 获取班级ID
        if (MyApp.isTeacher()) {
            classID = getIntent().getExtras().getInt("classId");
        } else {
            Bundle bundle = getIntent().getExtras();
            mPassword = bundle.getString("code");
            classID = bundle.getInt("classId");
            type = 1;
        }

        // Restores fragments already held by the fragment manager, so showFrag reuses them instead
        // of adding a second copy.
        if (savedInstanceState != null) {
            for (int i = 0; i < tabs.length; i++) {
                fragmentArray[i] = getSupportFragmentManager().getFragment(savedInstanceState, tabs[i]);
            }
        }
        showFrag(0);
    }

    /**
     * Hides every other fragment that has been created, adds the target with its tag on first use,
     * and shows it if it is hidden, all in one transaction. commitAllowingStateLoss lets the
     * transaction run even after state has been saved.
     */
    public void showFrag(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment frag = getFrag(index);
        // hide other
        for (Fragment f : fragmentArray) {
            if (f != null && f != frag) {
                ft.hide(f);
            }
        }
        // show frag
        if (!frag.isAdded()) {
            ft.add(R.id.content, frag, tabs[index]);
        }
        if (frag.isHidden()) {
            ft.show(frag);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Creates each fragment lazily on first request; any index other than 0 returns the numeric
     * fragment.
     */
    public Fragment getFrag(int index) {
        if (index == 0) {
            if (fragmentArray[0] == null) {
                fragmentArray[0] = GraphicSignFragment.newInstance();
            }
            return fragmentArray[0];
        } else {
            if (fragmentArray[1] == null) {
                fragmentArray[1] = NumberSignFragment.newInstance();
            }
            return fragmentArray[1];
        }
    }

    /**
     * Only fragments attached to the manager can be stored; fragments that were never added are
     * created by getFrag when needed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        for (int i = 0; i < tabs.length; i++) {
            if (fragmentArray[i] != null && fragmentArray[i].isAdded()) {
                getSupportFragmentManager().putFragment(outState, tabs[i], fragmentArray[i]);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * A second call while the first is still pending returns at once. On error 0, MyEvent is
     * posted and the activity finishes with waiting still true. Any other reply, or a failed
     * request, clears waiting so the user can try again.
     */
    public void sendSign(String code) {
        if(waiting)return;
        waiting = true;

        OkHttpUtils.post().url(Const.SEND_SIGN_CODE)
                .addParams("classId", String.valueOf(classID))
                .addParams("code", code)
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .addParams("apikey", MyApp.API_KEY)
                .build().execute(new MyCallback() {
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
                MessageResultInfo resultInfo = GsonUtils.from(response, MessageResultInfo.class);
                MyToast.showShort(resultInfo.getBody());
                if (resultInfo.getError() == 0) {
                    EventBus.getDefault().post(new MyEvent());
                    finish();
                }else{
                    waiting = false;
                }
            }
        });
    }

}
