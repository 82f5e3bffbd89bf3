/*
 * Lets a teacher edit one class: it loads the class's current picture, name, invite code and
 * open/closed state, then posts the edited values back. The screen fills itself from the classId
 * intent extra in onCreate; a new picture path arrives through EventBus in onEvent and is held in
 * mPathName until submit. setClass sends the name, the switch state as "0" or "1" and, if a
 * picture was chosen, a compressed file; on a zero error code it broadcasts a ClassChangeEvent and
 * closes. EventBus registration in onCreate is paired with unregistering in onDestroy.
 */
package com.melvavio.htreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.GalleryActivity;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.ClassDetailInfo;
import com.melvavio.htreader.event.ChangeHeaderImageEvent;
import com.melvavio.htreader.event.ClassChangeEvent;
import com.melvavio.htreader.photo.BitmapUtils;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SetClassActivity extends MyActivity {

    /**
     * Both ids come from the launching intent and are sent again with every submit.
     */
    private String classId,bookId;
    private EditText mClassNameET;
    private TextView mCodeTV;
    private Button mButton;
    private SwitchCompat mSwitch;
    private ImageView mImageTitleLL;
    /**
     * mPathName is the local path of a newly picked picture, or null when none was picked; status
     * holds the server's encoding, where "0" means the switch is on and "1" means off.
     */
    private String mPathName,status;
    /**
     * The last parsed detail response; setClassInfo reads only the first element of its data list.
     */
    private ClassDetailInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_set_class);
        // Registering here is what lets onEvent receive ChangeHeaderImageEvent; it must stay
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        title("班级设置");
        mImageTitleLL = (ImageView) findViewById(R.id.image_title);
        mClassNameET = (EditText) findViewById(R.id.et_class_name);
        mClassNameET.setFilters(Const.NAME_INPUT_FILTERS);
        mCodeTV = (TextView) findViewById(R.id.tv_code);
        mButton = (Button) findViewById(R.id.bt_commit);
        mSwitch = (SwitchCompat) findViewById(R.id.switchView);

        Intent intent = getIntent();

        classId = intent.getStringExtra("classId");
        bookId = intent.getStringExtra("bookId");
        back();
        // The activity itself is the listener, so taps on the picture are routed through onClick
        // below.
        mImageTitleLL.setOnClickListener(this);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClass();
            }
        });
        /*切换课程的开关*/
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The label follows the switch when the user toggles it; setClassInfo also sets
                // the label directly, because setChecked does not call this listener when the
                // state is unchanged.
                mSwitch.setText(isChecked ? "打开" : "关闭");
            }
        });
        // The request starts only after every view is bound, since its callback writes straight
        // into them.
        getClassDetail();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.image_title) {
            // No result is read back from the gallery; the preview and upload path change only
            // when a ChangeHeaderImageEvent reaches onEvent.
            startActivity(new Intent(context, GalleryActivity.class));
        }
    }

    /*
    * 获取详细信息*/
    private void getClassDetail() {
        // Fields are filled only when the response parses with error 0 and the screen is still
        // there; otherwise they keep their layout defaults.
        OkHttpUtils.post().url(Const.GET_CLASS_DETAIL).addParams("classId", classId).addParams("apikey", MyApp.API_KEY).build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
              if (response != null){
                  info = GsonUtils.from(response, ClassDetailInfo.class);
                  // Glide.with(this) refuses an activity that is already destroyed, which is why a
                  // late response must skip setClassInfo.
                  if (info.getError() == 0 && !isDestroyed()){
                      setClassInfo();
                  }
              }
            }
        });
    }
        /*
        * 设置详细信息*/
    private void setClassInfo() {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.icon_add);
        options.error(R.mipmap.icon_add);
        // The picture URL is Const.GET_IMAGE followed by the litpic value; icon_add is shown while
        // it loads and also if loading fails.
        Glide.with(this).load(Const.GET_IMAGE+info.getData().get(0).getLitpic()).apply(options).into(mImageTitleLL);
        mClassNameET.setText(info.getData().get(0).getTitle());
        mCodeTV.setText(info.getData().get(0).getInviteCode());
        status = String.valueOf(info.getData().get(0).getStatus());
        // The mapping runs from server code to switch: 0 turns it on and 1 turns it off, while any
        // other code leaves the switch and its label as they are.
        if (status.equals("0")){
            mSwitch.setChecked(true);
            mSwitch.setText("打开");
        }
        if (status.equals("1")){
            mSwitch.setChecked(false);
            mSwitch.setText("关闭");
        }
    }

    /*
    * 设置班级*/
    private void setClass() {
        final String className = mClassNameET.getText().toString().trim();
         // This is the reverse of the mapping in setClassInfo; it runs before the name check, so
         // the field is overwritten even when the submit is then rejected.
         status = mSwitch.isChecked() ? "0" : "1";
        if (TextUtils.isEmpty(className)) {
            MyToast.showShort("请输入班级名称");
            return;
        }

        PostFormBuilder builder = OkHttpUtils.post().url(Const.SET_CLASS_DETAIL).addParams("title", className)
                .addParams("classId", classId)
                .addParams("bookId", bookId)
                .addParams("apikey",MyApp.API_KEY)
                .addParams("status",status);

        // The form carries a file part only when a picture was picked on this screen.
        if (!TextUtils.isEmpty(mPathName)) {
            // 500 and 500 are passed to BitmapUtils.compressImgFile, and the file it returns is
            // uploaded under the field name "file".
            File file = BitmapUtils.compressImgFile(context, mPathName,500,500);
            builder.addFile("file",file.getName(),file);
        }
        builder.build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                  SetClass sc = GsonUtils.from(response, SetClass.class);
                  // The server's message is shown whatever the outcome.
                  MyToast.showShort(sc.getBody());
                  if (sc.getError() == 0){
                      // Listeners receive the new name together with the status echoed by the
                      // server rather than the local switch value.
                      ClassChangeEvent event = new ClassChangeEvent(className);
                      event.setStatu(sc.getData().status);
                      EventBus.getDefault().post(event);
                      finish();
                  }
            }
        });
    }

    /**
     * Gson target for the save response: an error code, a message body and a data object holding
     * status.
     */
    class SetClass {

        private int error;
        private String body;
        private DataBean data;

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

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public class DataBean {

            private int status;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ChangeHeaderImageEvent event) {
            // The path is stored even when empty, and an empty path turns off the upload in
            // setClass; only a non-empty path replaces the preview.
            mPathName = event.getPath();
            if (!TextUtils.isEmpty(mPathName)) {
                Glide.with(this).load(mPathName).into(mImageTitleLL);
            }
    }


}
