/*
 * Lets a teacher set a class sign-in pattern, or a student check a drawn pattern, on a
 * GraphicLockView; the behavior depends on the host SignInActivity's type (0 sets, 1 checks). The
 * host must be a SignInActivity, because onAttach casts to it. The pattern being set is kept in
 * the activity's mPassword, which NumberSignFragment shares. Setting needs two matching draws of
 * exactly four points and then posts the code to the server. Checking compares one draw with the
 * code the activity already holds and hands a match to activity.sendSign.
 */
package com.melvavio.htreader.classsign;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.MessageResultInfo;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.BaseFragment;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.view.graphiclock.GraphicLockView;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class GraphicSignFragment extends BaseFragment implements GraphicLockView.OnGraphicLockListener {

    private GraphicLockView mGlGraphicLockView;
    private SignInActivity activity;
    private View view;
    private TextView mChangeNumberTV;
    private TextView mTvIno;

    /**
     * True until the first valid pattern is drawn; after that the next draw is compared against
     * activity.mPassword instead of being stored.
     */
    private boolean isFirstSetPwd;

    /**
     * Every message means the server accepted the new code, so it updates the info text and closes
     * the activity. It is reached only through sendEmptyMessage in setSign's callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mTvIno.setText("设置密码成功");
            activity.finish();
        }
    };

    public static GraphicSignFragment newInstance() {
        Bundle args = new Bundle();
        GraphicSignFragment fragment = new GraphicSignFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (SignInActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view = inflater.inflate(R.layout.fragment_graphic_sign, container, false);
    }

    @Override
    public void findView() {
        super.findView();
        mChangeNumberTV = view.findViewById(R.id.tv_change_number);
        mTvIno = view.findViewById(R.id.agl_tv_info);
        mGlGraphicLockView = view.findViewById(R.id.agl_gl_lock);
        isFirstSetPwd = true;
        mTvIno.setText("请选择4个连接点");
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void setListener() {
        super.setListener();
        mGlGraphicLockView.setOnGraphicLockListener(this);

        mChangeNumberTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the host over to the number keypad fragment.
                activity.showFrag(1);
            }
        });
    }

    /**
     * Called by the lock view with the drawn pattern as a string. In type 0, a pattern that is not
     * four points long is rejected with a toast and isFirstSetPwd stays as it was. The first valid
     * draw is stored. The second either goes to setSign on a match, or shows a mismatch toast and
     * keeps the stored pattern for another try.
     */
    @Override
    public void setPwdSuccess(String mPassword) {
        if (activity.type == 0) {
            if (mPassword.length() != 4) {
                Toast.makeText(getActivity(), "请选择4个连接点", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isFirstSetPwd) {
                mTvIno.setText("请再次绘制上一次的图案");
                activity.mPassword = mPassword;
                isFirstSetPwd = false;
            } else {
                //两次密码是否一致
                if (activity.mPassword.equals(mPassword)) {
                    //密码一致
                    setSign(activity.mPassword);
                } else {
                    MyToast.showShort("两次图案不一致,请重试!");
                }
            }
        } else if (activity.type == 1) {
            // The student check is done locally against the code passed to the activity; only a
            // match is sent to the server.
            if (activity.mPassword.equals(mPassword)) {
                activity.sendSign(activity.mPassword);
            } else {
                Toast.makeText(getActivity(), "密码错误,签到失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called by the lock view when the pattern is too short; nothing is stored in either mode.
     */
    @Override
    public void setPwdFailure() {
        // 回调连接密码短
        if (activity.type == 0) {
            mTvIno.setText("请至少连接四个点");
            Toast.makeText(getActivity(), "密码过短,设置失败", Toast.LENGTH_SHORT).show();
        } else if (activity.type == 1) {
            Toast.makeText(getActivity(), "密码错误,签到失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the new code for the activity's class and the current user. On error 0 it broadcasts
     * MyEvent and triggers the handler; otherwise it only shows the server's message.
     */
    public void setSign(String code) {
        OkHttpUtils.post().url(Const.SET_CLASS_SIGN)
                .addParams("classId", String.valueOf(activity.classID))
                .addParams("code", code)
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .addParams("apikey", MyApp.API_KEY)
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                // A null response is dropped without a toast.
                if (response == null) return;
                MessageResultInfo resultInfo = GsonUtils.from(response, MessageResultInfo.class);
                MyToast.showShort(resultInfo.getBody());
                if (resultInfo.getError() == 0) {
                    EventBus.getDefault().post(new MyEvent());
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isFirstSetPwd = true;
    }
}
