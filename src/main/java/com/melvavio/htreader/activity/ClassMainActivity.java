/*
 * Main class screen that keeps three tab fragments (home, events, members) in R.id.container and
 * switches between them by hiding and showing. The title-bar right button depends on role and tab:
 * a student requests a sign-in code, a teacher on the member tab gets a popup to add a student by
 * phone or fetch an import link, and a teacher on another tab opens TeacherSignInActivity. The
 * activity registers with the default EventBus in onCreate and unregisters in onDestroy. A
 * ClassChangeEvent updates the title and the static classStatu that gates the right button.
 * addMember and showConfirmDialog work as a pair: server error 2 asks for confirmation, and the
 * request is then resent with add set to "1".
 */
package com.melvavio.htreader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 班级主activity
 */
public class ClassMainActivity extends MyActivity {
    public String bookId;
    public int classId;
    public int bookType;
    public String className;
    /**
     * Static, so it is shared by every instance and survives this screen. Value 1 blocks sign-in;
     * onEvent rewrites it and enables the right button only when it is 0.
     */
    public static int classStatu;
    ClassHomeFragment classHomeFragment;
    ClassEventFragment classEventFragment;
    MemberFragNew memberFragNew;
    PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_main);
        // Registered first and unregistered in onDestroy; the pair must stay balanced or EventBus
        // keeps a reference to a destroyed activity.
        EventBus.getDefault().register(this);
        back();
        right("签到");
        Bundle bundle = getIntent().getExtras();
        // getExtras must be non-null; missing int keys fall back to 0, so a missing "statu" counts
        // as the open state.
        classStatu = bundle.getInt("statu");
        className = bundle.getString("title");
        bookId = bundle.getString("bookId");
        classId = bundle.getInt("classId");
        bookType = bundle.getInt("bookType");
        System.out.println(bookType);
        title(className);
        // The button starts disabled for a closed class; onEvent can enable it again later.
        if (classStatu==1){
            //该状态下不能签到
            rightDisable();
        }
        setListener();
        showFrag(0);
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps on the right button and on both popup items.
        if (ClickUtil.isFastClick()){
            return;
        }
        switch (v.getId()){
            case R.id.right:
                // The status is checked again at click time, and a role-specific message replaces
                // the action.
                if (classStatu==1){
                    MyToast.showShort(getString(MyApp.isTeacher()? R.string.class_statu_error_teacher:R.string.class_statu_error_student));
                    return;
                }
                if (!MyApp.isTeacher()){
                    //学生签到
                    getSignCode("1");
                }else {
                    //老师发起
                    if (findViewById(R.id.nav_member).isSelected()){
                        showPop(v);
                    }else{
                        Intent intent=new Intent(context,TeacherSignInActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putInt("classId",classId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }
                break;
            // The popup's items use this activity as their listener (see showPop), so popupWindow
            // already exists when these cases run.
            case R.id.hand:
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
     * Hides every fragment the manager holds except the target, shows the target if it was hidden,
     * and adds it on first use. Then it updates the three tab highlights and the right-button
     * label.
     */
    public void showFrag(int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment fragment = getFrag(position);

        // 隐藏已有的Fragment
        List<Fragment> showingFragments = fm.getFragments();
        for (Fragment frag : showingFragments) {
            if (frag != fragment) {
                ft.hide(frag);
            } else {
                if (frag.isHidden()) {
                    ft.show(frag);
                }
            }
        }
        if (!fragment.isAdded()) {
            ft.add(R.id.container, fragment);
        }
        // Does not throw if called after state is saved, but the transaction may then be lost on
        // restore.
        ft.commitAllowingStateLoss();
        findViewById(R.id.nav_class).setSelected(position == 0);
        findViewById(R.id.nav_event).setSelected(position == 1);
        findViewById(R.id.nav_member).setSelected(position == 2);
        // Only a teacher on the member tab sees the add-student label; the onClick branch for
        // teachers follows the same tab check.
        right(MyApp.isTeacher()&&position==2?"添加学员":"签到");
    }


    /**
     * Creates each fragment lazily and caches it in a field, so later calls return the same
     * instance; any position other than 0 or 1 gives the member fragment.
     */
    public Fragment getFrag(int position) {
        if (position == 0) {
            if (classHomeFragment == null) {
                classHomeFragment = ClassHomeFragment.newInstance();
            }
            return classHomeFragment;

        } else if (position == 1) {
            if (classEventFragment == null) {
                classEventFragment = ClassEventFragment.newInstance();
            }
            return classEventFragment;
        } else {
            if (memberFragNew == null) {
                memberFragNew = MemberFragNew.newInstance(bookId, String.valueOf(classId));
            }
            return memberFragNew;
        }
    }


    public void setListener() {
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
    }


    /**
     * 展示popwindows
     *
     * @param view
     */
    public void showPop(View view) {
        // The popup is built once and reused on later taps.
        if (popupWindow == null) {
            View v = LayoutInflater.from(context).inflate(R.layout.pop_add_member, null);
            TextView tvHand = v.findViewById(R.id.hand);
            TextView tvImports = v.findViewById(R.id.imports);
            tvHand.setOnClickListener(this);
            tvImports.setOnClickListener(this);
            // Focusable window; with outside-touch enabled and a background set, a tap outside
            // closes it.
            popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        popupWindow.showAsDropDown(view);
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
            public void onClick(DialogInterface dialog, int which) {
                String phone = editText.getText().toString().trim();
                // judgePhoneNums shows its own toast on failure, and the dialog closes either way.
                if (!TextUtils.isEmpty(phone) && judgePhoneNums(phone)) {
                    addMember(phone);
                }
            }

        });
        builder.show();
    }


    /**
     * Sent as the "add" parameter: empty on a first attempt, "1" after the user confirms. It is
     * reset only on error 0, so if a confirmed request fails, the next addMember also sends "1".
     */
    private String added = "";

    public void addMember(final String phone) {
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/add_student_class")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("classId", classId + "")
                .addParams("phone", phone)
                .addParams("bookId", bookId)
                .addParams("add", added)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Error 2 means the server wants confirmation; its body text becomes the
                        // title of the confirm dialog.
                        HttpResp resp = GsonUtils.from(response, HttpResp.class);
                        if (resp.getError() == 2) {
                            showConfirmDialog(resp.getBody(), phone);
                        } else {
                            MyToast.showShort(resp.getBody());
                            if (resp.getError() == 0) {
                                added = "";
                                // This activity also subscribes to ClassChangeEvent, so onEvent
                                // runs here as well and applies whatever message and status the
                                // no-argument event carries.
                                EventBus.getDefault().post(new MyEvent());
                                EventBus.getDefault().post(new ClassChangeEvent());
                            }
                        }

                    }
                });
    }

    public void showConfirmDialog(String title, final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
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
     * Same rule as the password screen: non-empty, exactly 11 characters, starting with 1 and then
     * 3 to 9, e.g. "15900001111" passes.
     */
    public boolean judgePhoneNums(final String phoneNums) {
        if (TextUtils.isEmpty(phoneNums)) {
            MyToast.showShort("请输入手机号");
            return false;
        }
        if (phoneNums.length() == 11
                && phoneNums.matches("[1][3456789]\\d{9}")) {
            return true;
        }
        Toast.makeText(context, "手机号码输入有误", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 获取签到码
     * @param status 状态
     */
    public void getSignCode(String status) {
        // Only the student path calls this, with status "1"; on error 0 the returned code and the
        // class id are passed to SignInActivity.
        OkHttpUtils.post().url(Const.GET_SIGN_CODE)
                .addParams("classId", String.valueOf(classId))
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .addParams("apikey", MyApp.API_KEY)
                .addParams("status",status)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            SignResultInfo resultInfo = GsonUtils.from(response, SignResultInfo.class);
                            if (resultInfo.getError() == 0) {
                                Intent intent = new Intent(ClassMainActivity.this, SignInActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("code", resultInfo.getData().getCode());
                                bundle.putInt("classId", classId);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                MyToast.showShort(resultInfo.getBody());
                            }

                        }
                    }
                });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no thread mode given, EventBus runs this on the posting thread; it updates views, so
     * events must be posted from the main thread.
     */
    @Subscribe
    public void onEvent(ClassChangeEvent event){
        String message = event.getMessage();
        // An empty message leaves the current title unchanged.
        if(!TextUtils.isEmpty(message)){
            title(message);
        }
        classStatu = event.getStatu();
        // Enables the right button only for status 0, matching the click-time check on classStatu.
        rightEnable(classStatu==0);
    }

   /**
    * Gson target for the import-link reply: error code, message body, and data.url holding the
    * link.
    */
   class UrlData{
        private Data data;
        private int error;
        private String body;

       public Data getData() {
           return data;
       }

       public void setData(Data data) {
           this.data = data;
       }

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
           String url;

           public String getUrl() {
               return url;
           }

           public void setUrl(String url) {
               this.url = url;
           }
       }

    }

   /**
    * Asks the server for an import link for this book and class; on error 0 a dialog shows the
    * message and the link, with the link as the copyable text.
    */
   public void getImportsAddress(){
        OkHttpUtils.post().url(Const.mUrl+"/api/teacher/import_students_in_class")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("bookId",bookId)
                .addParams("classId",classId+"")
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                       UrlData urlData = GsonUtils.from(response,UrlData.class);
                       if (urlData.getError()==0) {
                           // The body and URL are joined with a newline for display, while only
                           // the URL is passed as the text to copy.
                           DialogUtil.alertWithCopy(context,urlData.body+"\n"+ urlData.data.url,urlData.data.url);
                       } else {
                           MyToast.showShort(urlData.getBody());
                       }
                    }
                });
    }

}
