/*
 * Shows one student's profile from the `MemberInfo.Data` passed in the intent extra "member". It
 * loads a circle-cropped avatar with a placeholder chosen by sex, then fills the text fields from
 * the record.
 */
package com.melvavio.htreader.members;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;

public class StudentInfoActivity extends MyActivity {

    private ImageView imageView_head;
    private TextView nickNameTx;
    private TextView stunoTx;
    private TextView emailTx;
    private TextView registTimeTx;
    MemberInfo.Data memberInfo;
    private TextView sexTx;
    private TextView phoneTx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_info);
        back();
        title("学生信息");

        imageView_head = findViewById(R.id.imageView_head);
        nickNameTx = findViewById(R.id.nick_name);
        phoneTx = findViewById(R.id.tv_phone);
        sexTx = findViewById(R.id.sex);
        stunoTx = findViewById(R.id.stu_no);
        emailTx = findViewById(R.id.email);
        registTimeTx = findViewById(R.id.regist_time);

        // The extra is required; if it is missing, `memberInfo` is null and the following lines
        // throw.
        memberInfo = (MemberInfo.Data) getIntent().getSerializableExtra("member");

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.circleCrop();
        // Sex 0 gets the man icon as a placeholder, and any other value gets the woman icon.
        requestOptions.placeholder(memberInfo.getSex() == 0 ?
                R.drawable.icon_man : R.drawable.icon_woman);

        Glide.with(this).load(Const.GET_IMAGE + memberInfo.getHeadImg()).apply(requestOptions).into(imageView_head);
        nickNameTx.setText(memberInfo.getNickname());
        // The phone field is filled from the username value.
        phoneTx.setText(memberInfo.getUsername());
        // Sex 0 shows 男 and any other value shows 女, matching the placeholder choice above.
        sexTx.setText(memberInfo.getSex() == 0 ? "男" : "女");
        stunoTx.setText(memberInfo.getSno());
        emailTx.setText(memberInfo.getEmail());
        registTimeTx.setText(memberInfo.getAddDate());
    }
}
