/*
 * Shows the class list passed in the "data" extra as a BookClassInfo.Data, and opens
 * StuExamActivity for the class the user taps. The adapter reads the same classLists field the
 * click handler uses, so list position maps directly to the tapped item. Classes whose status is
 * "1" are drawn in gray.
 */
package com.melvavio.htreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.BookClassInfo;
import com.melvavio.htreader.exam.StuExamActivity;
import com.melvavio.htreader.utils.ClickUtil;

import java.util.List;

public class ChoiseClassActivity extends MyActivity {
    ListView listView;
    List<BookClassInfo.Data.ClassItem> classLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choise_class);
        back();
        title("选择班级");
        listView = findViewById(R.id.list);
        // The launching intent must carry a serializable BookClassInfo.Data under "data"; its
        // class list feeds both the adapter and the click handler.
        BookClassInfo.Data reportData = (BookClassInfo.Data) getIntent().getSerializableExtra("data");
        classLists = reportData.getClassList();
        listView.setAdapter(new ClassAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops taps that ClickUtil.isFastClick2 treats as a rapid repeat, so two exam
                // screens are not opened.
                if (ClickUtil.isFastClick2()) {
                    return;
                }
                BookClassInfo.Data.ClassItem classItem = classLists.get(position);
                Intent intent = new Intent(context, StuExamActivity.class);
                intent.putExtra("bookId",classItem.getBookId());
                // The class id goes out as a String by concatenation, so the receiver has to read
                // it as a string extra.
                intent.putExtra("classId",classItem.getPkid()+"");
                intent.putExtra("className",classItem.getTitle());
                startActivity(intent);
            }
        });
    }
    /**
     * Reads classLists directly, so the row count and content always match what the click handler
     * looks up by position.
     */
    class ClassAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return classLists.size();
        }

        @Override
        public Object getItem(int position) {
            return classLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row gets id 0; nothing here relies on ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one; the built-in simple_list_item_1 layout's root
            // is the TextView cast below.
            if (convertView==null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            TextView text =(TextView) convertView;
            text.setText(classLists.get(position).getTitle());
            // Status "1" gets gray, any other value dark; the color is set on every bind because
            // recycled rows keep the previous color.
            int colorResId = classLists.get(position).getStatus().equals("1")?R.color.gray:R.color.dark;
            text.setTextColor(getResources().getColor(colorResId));
            return convertView;
        }
    }
}
