/*
 * Shows one reading note: the note text (or "无" when empty), the quoted original, and the time
 * formatted from the "time" extra. The "original" extra is a ";;"-joined string whose first part
 * is the quoted text and whose second and third parts describe the position.
 */
package com.melvavio.htreader.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.DateUtils;

public class NoteDetailActivity extends MyActivity {

    TextView timeTx;
    TextView noteTx;
    TextView originalTx;
    TextView posTx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        title("笔记详情");
        back();

        noteTx = (TextView) findViewById(R.id.notes);
        originalTx = (TextView) findViewById(R.id.text);
        timeTx = (TextView) findViewById(R.id.time);
        posTx = (TextView) findViewById(R.id.pos);
        // The position view is hidden, yet its text is still filled in below.
        posTx.setVisibility(View.GONE);

        String original = getIntent().getStringExtra("original");
        // For example, "abc;;ch1;;p3" gives the text "abc" and the position "ch1\np3". With fewer
        // than three parts the position reads "不详". A null extra would throw here.
        String[] split = original.split(";;");
        String note = getIntent().getStringExtra("note");
        noteTx.setText(TextUtils.isEmpty(note) ? "无" : note);
        originalTx.setText(split[0]);
        if(split.length > 2){
            posTx.setText(split[1] + "\n" + split[2]);
        }else{
            posTx.setText("不详");
        }

        // A missing "time" extra defaults to 0, and it is passed to stampToDate as a string.
        timeTx.setText(DateUtils.stampToDate(getIntent().getLongExtra("time", 0) + ""));

    }
}
