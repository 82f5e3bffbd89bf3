/*
 * Lets the user pick a send-back date with TimeDialog and shows it in the date field; submitting
 * only returns RESULT_OK to the caller and closes.
 */
package com.melvavio.htreader.homework;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.TimeDialog;

public class RefuseActivity extends MyActivity {
    TextView dateTx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refuse);
        back();
        title("打回重做");
        dateTx = (TextView) findViewById(R.id.date);
        dateTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new TimeDialog is built on each tap, and its callback writes the chosen string
                // straight into dateTx.
                TimeDialog mDateTimePicker = new TimeDialog(context, new TimeDialog.GetDateTimeEventListener() {
                    @Override
                    public void getdatetime(String selectedDate) {
                        dateTx.setText(selectedDate);
                    }
                }, "", "all");
                mDateTimePicker.show();
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reback();
            }
        });
    }

    public void reback() {
        // The result carries no Intent data; the picked date stays only in dateTx.
        setResult(Activity.RESULT_OK);
        finish();
    }

}
