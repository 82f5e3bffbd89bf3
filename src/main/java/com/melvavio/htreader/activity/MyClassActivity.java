/*
 * Hosts one class's screen, switching between three tab fragments and running the class actions
 * behind the title bar's right button. Fragments are created lazily, kept in a cache and hidden or
 * shown by `showFrag`, and the FragmentManager saves and restores them under their tab tags. The
 * right button's meaning depends on the class status, whether the user is a teacher and which tab
 * is selected. It can request a student sign-in code, open teacher sign-in, or open a popup for
 * adding members by phone or getting an import link. Status and title changes arrive as
 * `ClassChangeEvent`s through EventBus while the activity is registered between `onCreate` and
 * `onDestroy`.
 */
package com.melvavio.htreader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.SignResultInfo;
import com.melvavio.htreader.classsign.SignInActivity;
import com.melvavio.htreader.classsign.TeacherSignInActivity;
import com.melvavio.htreader.event.ClassChangeEvent;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.fragment.ClassEventFragment;
import com.melvavio.htreader.fragment.ClassHomeFragment;
import com.melvavio.htreader.members.MemberFragNew;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyClassActivity extends MyActivity {

    /**
     * Position in this array is the tab index used by `showFrag` and `getFrag` (0, 1, 2), and each
     * entry is both the fragment tag and the saved-state key.
     */
    String[] tabs = new String[]{"home", "event", "member"};
    /**
     * Null until `getFrag` builds the fragment or `onCreate` restores it from saved state.
     */
    Fragment[] fragmentArray = new Fragment[tabs.length];
    public int classId;
    public String className;
    public String bookId;
    /**
     * Static, so it holds the status of whichever class screen set it last. It is read from the
     * intent and then updated by `onEvent`. A value of 1 blocks the right-button actions, and
     * `onEvent` enables the button only for 0.
     */
    public static int classStatu;
    /**
     * Built on the first `showPop` call and reused afterwards.
     */
    PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myclass);
        // Must stay paired with the unregister in `onDestroy`; otherwise `onEvent` keeps receiving
        // events after the activity is gone.
        EventBus.getDefault().register(this);
        back();
        right("签到");
        Bundle bundle = getIntent().getExtras();
        // `getExtras()` must be non-null here, so the launching intent has to carry `statu`,
        // `title`, `classId` and `bookId`.
        classStatu = bundle.getInt("statu");
        className =bundle.getString("title");
        classId = bundle.getInt("classId");
        bookId = bundle.getString("bookId");
        title(className);
        if(classStatu == 1){
            rightDisable();
        }
        setListener();
        // After recreation the FragmentManager has already re-added the old fragments. Putting
        // them back into the cache lets `showFrag` reuse them instead of adding a second copy
        // under the same tag.
        if (savedInstanceState != null) {
            for (int i = 0; i < tabs.length; i++) {
                fragmentArray[i] = getSupportFragmentManager().getFragment(savedInstanceState, tabs[i]);
                Log.i("cyd", "fragment:" + i + (fragmentArray[i] != null ? "get" : "null"));
            }
        }
        showFrag(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only fragments that are currently added are saved; a cached fragment that was never
        // attached is skipped and will be rebuilt by `getFrag`.
        for (int i = 0; i < tabs.length; i++) {
            if (fragmentArray[i] != null && fragmentArray[i].isAdded())
                getSupportFragmentManager().putFragment(outState, tabs[i], fragmentArray[i]);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps so one double tap cannot start two requests or activities.
        if (ClickUtil.isFastClick()) return;
        switch (v.getId()) {
            case R.id.right:
                // Decision order is: status 1 shows an error toast; a non-teacher requests a sign
                // code; a teacher with the member tab selected gets the add-member popup; any
                // other teacher opens teacher sign-in.
                if(classStatu == 1){
                    MyToast.showShort(getString(MyApp.isTeacher()?R.string.class_statu_error_teacher:R.string.class_statu_error_student));
                }
                else if(!MyApp.isTeacher())getSignCode("1");
                else if(findViewById(R.id.nav_member).isSelected()) showPop(v);
                else {
                    Intent intent = new Intent(context, TeacherSignInActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("classId", classId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.hand:
                // Both `hand` and `imports` only exist inside the popup, so `popupWindow` is
                // already set when these cases run.
                popupWindow.dismiss();
                showInputDialog();
                break;
            case R.id.imports:
                popupWindow.dismiss();
                getImportsAddress();
                break;
        }
    }

    /**
     * Hides every other cached fragment, adds the target under its tab tag if needed and shows it
     * if hidden. `commitAllowingStateLoss` keeps a tap after state saving from throwing.
     */
    public void showFrag(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment newfrag = getFrag(index);
        for (Fragment fragment : fragmentArray) {
            if (fragment != null && fragment != newfrag) transaction.hide(fragment);
        }
        if (!newfrag.isAdded()) transaction.add(R.id.content, newfrag, tabs[index]);
        if (newfrag.isHidden()) transaction.show(newfrag);
        transaction.commitAllowingStateLoss();
        // The selected state of `nav_member` is what `onClick` checks to decide whether a teacher
        // gets the popup.
        findViewById(R.id.nav_class).setSelected(index == 0);
        findViewById(R.id.nav_event).setSelected(index == 1);
        findViewById(R.id.nav_member).setSelected(index == 2);
        // For example, a teacher switching to index 2 sees the add-member label, while every other
        // case shows the sign-in label.
        right(MyApp.isTeacher()&&index==2?"添加学员":"签到");
    }

    /**
     * Any index other than 0 or 1 falls through to the member fragment, which is built from
     * `bookId` and `classId` as read in `onCreate`.
     */
    public Fragment getFrag(int index) {
        if (index == 0) {
            if (fragmentArray[0] == null) {
                fragmentArray[0] = ClassHomeFragment.newInstance();
            }
            return fragmentArray[0];
        } else if (index == 1) {
            if (fragmentArray[1] == null) fragmentArray[1] = ClassEventFragment.newInstance();
            return fragmentArray[1];
        } else {
            if (fragmentArray[2] == null) fragmentArray[2] = MemberFragNew.newInstance(bookId, String.valueOf(classId));
            return fragmentArray[2];
        }
    }

    public void setListener(){
        findViewById(R.id.nav_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFrag(0);
            }
        });
        findViewById(R.id.nav_event).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFrag(1);
            }
        });
        findViewById(R.id.nav_member).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFrag(2);
            }
        });
        // Leaves the class screen for `HomeActivity` with `tab` set to 1, and finishes this
        // activity so Back does not return here.
        findViewById(R.id.nav_shelf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(context,HomeActivity.class);
                intent.putExtra("tab",1);
                startActivity(intent);
                finish();
            }
        });
    }

    public void showPop(View v) {
        if (popupWindow == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.pop_add_member, null);
            TextView hand = (TextView) view.findViewById(R.id.hand);
            TextView imports = (TextView) view.findViewById(R.id.imports);
            hand.setOnClickListener(this);
            imports.setOnClickListener(this);
            // A focusable window with a background set lets outside touches and Back dismiss the
            // popup.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        popupWindow.showAsDropDown(v);
    }

    public void showInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final EditText editText = new EditText(context);
        editText.setHint("输入学生手机号");
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        builder.setView(editText);
        builder.setTitle("添加学员");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String phone = editText.getText().toString().trim();
                // Invalid input just closes the dialog without a request; `judgePhoneNums` shows
                // the reason as a toast.
                if (!TextUtils.isEmpty(phone) && judgePhoneNums(phone)) addMember(phone);
            }
        });
        builder.show();
    }

    /**
     * "1" after the teacher confirms the server's prompt (error 2) for this phone, reset to "" on success.
     */
    String added = "";
    /**
     * Server error 2 opens `showConfirmDialog`, whose OK button sets `added` and calls this method
     * again with the same phone. Error 0 clears the flag and posts `MyEvent` and
     * `ClassChangeEvent`, and the latter also reaches this activity's own `onEvent`. Any other
     * error only shows the body.
     */
    public void addMember(final String phone) {
        OkHttpUtils.post().url(Const.host("https://www.reader.example/api/teacher/add_student_class")).addParams("apikey", MyApp.API_KEY).addParams("classId", "" + classId).addParams("phone", phone).addParams("bookId", bookId).addParams("add", added).build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                HttpResp httpResp = GsonUtils.from(response, HttpResp.class);
                if (httpResp.getError() == 2)
                    showConfirmDialog(httpResp.getBody(), phone);
                else {
                    MyToast.showShort(httpResp.getBody());
                    if (httpResp.getError() == 0) {
                        added = "";
                        EventBus.getDefault().post(new MyEvent());
                        EventBus.getDefault().post(new ClassChangeEvent());
                    }
                }
            }
        });
    }

    /**
     * The server's message becomes the dialog title; Cancel leaves `added` unchanged and sends
     * nothing.
     */
    public void showConfirmDialog(String message, final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                added = "1";
                addMember(phone);
            }
        });
        builder.show();
    }

    /**
     * Accepts exactly 11 digits whose first digit is 1 and second is 3 to 9. For example, "15"
     * followed by nine digits passes, while "12" followed by nine digits fails the second-digit
     * rule and shows the error toast.
     */
    public boolean judgePhoneNums(String phone) {
        if (TextUtils.isEmpty(phone)) {
            MyToast.showShort("请输入手机号");
            return false;
        } else if (phone.length() == 11 && phone.matches("[1][3456789]\\d{9}")) {
            return true;
        } else {
            Toast.makeText(context, "手机号码输入有误", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A non-empty message replaces the title. The status is always overwritten, and the right
     * button is enabled only when the new status is 0.
     */
    @Subscribe
    public void onEvent(ClassChangeEvent event){
        String message = event.getMessage();
        if(!TextUtils.isEmpty(message))title(message);
        classStatu = event.getStatu();
        rightEnable(classStatu == 0);
    }

    /**
     * Gson target for the import response: an error code, a text body and a nested `data` object
     * carrying a `url`.
     */
    class UrlData{
        private int error;
        private String body;

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }

        private Data data;

        public int getError() {
            return error;
        }

        public void setError(int error) {
            this.error = error;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }
        class Data{
            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            String url;
        }
    }

    public void getImportsAddress(){
        OkHttpUtils.post().url(Const.host("https://www.reader.example/api/teacher/import_students_in_class")).addParams("apikey", MyApp.API_KEY).addParams("bookId", bookId).addParams("classId", "" + classId).build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }
            @Override
            public void onResponse(String response, int id) {
                UrlData urlData = GsonUtils.from(response, UrlData.class);
                // On success the dialog shows the body and URL on separate lines and offers the
                // URL alone for copying.
                if (urlData.getError() == 0) DialogUtil.alertWithCopy(context,urlData.body+"\n"+urlData.data.url,urlData.data.url);
                else MyToast.showShort(urlData.getBody());
            }
        });
    }

    /**
     * `status` is sent unchanged; `onClick` passes "1". On error 0 the returned code and `classId`
     * are handed to `SignInActivity`. A null response does nothing.
     */
    public void getSignCode(String status) {
        OkHttpUtils.post().url(Const.host("https://www.reader.example/api/get_sign_code")).addParams("classId", String.valueOf(classId)).addParams("userId", String.valueOf(MyApp.USER_ID)).addParams("apikey", MyApp.API_KEY).addParams("status", status).build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }
            @Override
            public void onResponse(String response, int id) {
                if (response != null) {
                    SignResultInfo signResultInfo = GsonUtils.from(response, SignResultInfo.class);
                    if (signResultInfo.getError() == 0){
                        Intent intent = new Intent(MyClassActivity.this, SignInActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("code", signResultInfo.getData().getCode());
                        bundle.putInt("classId", classId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else MyToast.showShort(signResultInfo.getBody());
                }
            }
        });
    }

}
