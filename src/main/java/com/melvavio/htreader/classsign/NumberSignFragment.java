/*
 * Handles sign-in code entry on a four-digit on-screen keypad and does the same set-or-check work
 * as the graphic fragment, based on the host SignInActivity's type (0 sets a code, 1 checks one).
 * Key presses fill the four PasswordTextView boxes from left to right, the delete label clears
 * them from right to left, and a change to the fourth box counts as a complete entry. Each
 * complete entry is joined into input, then either stored or compared with activity.mPassword. A
 * background thread then posts message 1 about 100 ms later, which empties all four boxes for the
 * next entry. A confirmed new code is posted to the server, and message 2 closes the activity.
 */
package com.melvavio.htreader.classsign;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.melvavio.htreader.view.graphiclock.NumericKeyboard;
import com.melvavio.htreader.view.graphiclock.PasswordTextView;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class NumberSignFragment extends BaseFragment {

    private NumericKeyboard nk;
    private View view;
    private PasswordTextView et_pwd1;
    private PasswordTextView et_pwd2;
    private PasswordTextView et_pwd3;
    private PasswordTextView et_pwd4;
    private TextView tv_info;
    private TextView mTvDelete;
    private TextView mChangeGraphicTV;

    private SignInActivity activity;

    /**
     * The last four-digit entry, rebuilt from the boxes each time the fourth box changes.
     */
    private String input ;

    /**
     * True until the first complete entry in set mode; it is set in init and again in onDestroy.
     */
    private boolean isFirstSetPwd ;


    private StringBuffer fBuffer = new StringBuffer();
    /**
     * Message 1 comes from startTimer's worker thread and message 2 from setSign's callback. Both
     * are handled here, so the views are only touched on the looper thread that this handler was
     * created on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    clearText();
                    break;
                case 2:
                    tv_info.setText("设置密码成功");
                    activity.finish();
                    break;
            }
        }
    };

    public static NumberSignFragment newInstance() {
        Bundle args = new Bundle();
        NumberSignFragment fragment = new NumberSignFragment();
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
        return view = View.inflate(getActivity(), R.layout.fragment_number_sign, null);
    }

    @Override
    public void findView() {
        super.findView();
        nk = view.findViewById(R.id.nk);
        et_pwd1 = view.findViewById(R.id.et_pwd1);
        et_pwd2 = view.findViewById(R.id.et_pwd2);
        et_pwd3 = view.findViewById(R.id.et_pwd3);
        et_pwd4 = view.findViewById(R.id.et_pwd4);
        tv_info = view.findViewById(R.id.tv_info);
        mTvDelete = view.findViewById(R.id.tv_delete);
        mChangeGraphicTV = view.findViewById(R.id.tv_change_graphic);
    }

    @Override
    public void init() {
        super.init();
        isFirstSetPwd = true;
    }

    @Override
    public void setListener() {
        super.setListener();
        // Each key press goes to the first empty box; setText ignores presses once all four boxes
        // are filled.
        nk.setOnNumberClick(new NumericKeyboard.OnNumberClick() {
            @Override
            public void onNumberReturn(int number) {
                setText("" + number);
            }
        });

        // The delete label is shown only while the first box holds a digit, because an empty first
        // box means there is nothing to delete.
        et_pwd1.setOnTextChangedListener(new PasswordTextView.OnTextChangedListener() {
            @Override
            public void textChanged(String content) {
                if (TextUtils.isEmpty(content)) {
                    mTvDelete.setVisibility(View.GONE);
                } else {
                    mTvDelete.setVisibility(View.VISIBLE);
                }
            }
        });
        // Filling the fourth box marks a complete entry. Example in set mode: entering 1234 stores
        // "1234" and asks for confirmation. Entering 1234 again posts it with setSign, while
        // entering 1243 shows a mismatch toast and keeps "1234" for the next try.
        et_pwd4.setOnTextChangedListener(new PasswordTextView.OnTextChangedListener() {
            @Override
            public void textChanged(String content) {
                input = et_pwd1.getTextContent() + et_pwd2.getTextContent() + et_pwd3.getTextContent() + et_pwd4.getTextContent();


                if (activity.type == 0) {
                    if (isFirstSetPwd) {
                        tv_info.setText("再次输入密码进行确认");
                        isFirstSetPwd = false;
                        activity.mPassword = input;
                    } else {
                        if (activity.mPassword.equals(input)) {
                            setSign(activity.mPassword);
                        } else {
                            MyToast.showShort("两次设置的密码不一致,请重试");
                        }
                    }
                } else if (activity.type == 1) {
                    // The student check is local, against the code passed to the activity; only a
                    // match is sent on to the server.
                    if (input.equals(activity.mPassword)) {
                        activity.sendSign(activity.mPassword);
                    } else{
                        Toast.makeText(getActivity(), "密码错误,签到失败", Toast.LENGTH_SHORT).show();
                    }

                }
                // Runs after every complete entry, right or wrong, so the boxes are always emptied
                // for the next one.
                startTimer();
            }
        });
        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteText();
            }
        });

        mChangeGraphicTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFrag(0);
            }
        });
    }

    /**
     * Posts the class, the confirmed code and the current user. Error 0 broadcasts MyEvent and
     * sends message 2; any other reply only shows the server's text.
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
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }



    /**
     * Fills the leftmost empty box; when all four are full, the digit is dropped.
     */
    private void setText(String text) {
        if (TextUtils.isEmpty(et_pwd1.getTextContent())) {
            et_pwd1.setTextContent(text);
        } else if (TextUtils.isEmpty(et_pwd2.getTextContent())) {
            et_pwd2.setTextContent(text);
        } else if (TextUtils.isEmpty(et_pwd3.getTextContent())) {
            et_pwd3.setTextContent(text);
        } else if (TextUtils.isEmpty(et_pwd4.getTextContent())) {
            et_pwd4.setTextContent(text);
        }
    }

    /**
     * Empties every box and hides the delete label, ready for a new entry.
     */
    private void clearText() {
        et_pwd1.setTextContent("");
        et_pwd2.setTextContent("");
        et_pwd3.setTextContent("");
        et_pwd4.setTextContent("");
        mTvDelete.setVisibility(View.GONE);
    }

    /**
     * Removes the rightmost filled digit. The label is hidden only when the first box is emptied,
     * since then nothing is left to delete.
     */
    private void deleteText() {
        if (!TextUtils.isEmpty(et_pwd4.getTextContent())) {
            et_pwd4.setTextContent("");
        } else if (!TextUtils.isEmpty(et_pwd3.getTextContent())) {
            et_pwd3.setTextContent("");
        } else if (!TextUtils.isEmpty(et_pwd2.getTextContent())) {
            et_pwd2.setTextContent("");
        } else if (!TextUtils.isEmpty(et_pwd1.getTextContent())) {
            et_pwd1.setTextContent("");
            mTvDelete.setVisibility(View.GONE);
        }
    }

    private void showToastMsg(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Waits 100 ms on a new thread, then posts message 1 so the boxes are cleared on the handler's
     * thread. This way the fourth digit shows briefly before the reset.
     */
    private void startTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(1);
            }
        }).start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isFirstSetPwd = true;
    }
}
