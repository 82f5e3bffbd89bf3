/*
 * Shows fill-in-the-blank questions one per ViewPager page, with one input box for each blank
 * counted in the question's HTML title. The answers for a question live in a FillValue kept in the
 * shared static ListDataSave.fillValueList and found by question id. Each box has a MyWatcher that
 * writes its text into one slot of that FillValue. It then joins all slots into the question's
 * userAnswer. When a page is built again, the saved slots are read back from that userAnswer.
 */
package com.melvavio.htreader.quesBean;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.melvavio.htreader.R;
import com.melvavio.htreader.util.ListDataSave;

import java.util.List;

public class ValueArrAdapter extends PagerAdapter {

    protected LayoutInflater inflater;
    protected Context mContext;
    /**
     * These are the same objects that MyWatcher writes answers into through setUserAnswer, so the
     * caller sees the typed answers on its own list.
     */
    protected List<ValueArr> mList;
    private String type;


    public ValueArrAdapter(Context context, List<ValueArr> list, String type) {
        this.mList = list;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.type = type;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object for a page is the page view itself, as returned by instantiateItem, so it
        // can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.question_setaluerr_layout, container, false);
        TextView tab = (TextView) view.findViewById(R.id.textView);
        WebView tv_question = (WebView) view.findViewById(R.id.tv_question);
        LinearLayout editgroup = (LinearLayout) view.findViewById(R.id.editgroup);
        ValueArr bean = mList.get(position);
        String quesId = String.valueOf(bean.getPkid());
        String typeId = String.valueOf(bean.getTypeId());
        int score = bean.getScore();
        // For example, position 0 with score 5 gives the label "1.(5分)"; a score of 0 or less
        // gives just "1.".
        if (score > 0) {
            tab.setText((position + 1) + ".(" + score + "分)");
        } else {
            tab.setText((position + 1) + ".");
        }

        // The field count below splits on runs of four spaces, keeping trailing empty pieces.
        // "a    b    c" gives 2 fields, "a    b    " gives 2, and a title with no
        // such run gives 0.
        String quesTitle = bean.getQuesTitle();
        // File access is turned off before the title HTML is loaded with a null base URL.
        tv_question.getSettings().setAllowFileAccess(false);
        tv_question.loadDataWithBaseURL(null, bean.getQuesTitle(), "text/html", "utf-8", null);
        // one input field per blank in the title
        int maxLine = quesTitle.split("(    )", -1).length - 1;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = 50;
        params.leftMargin = 50;
        params.topMargin = 50;
        FillValue valueBean = null;

        // A ViewPager destroys and rebuilds pages that are off screen. Looking the FillValue up by
        // question id lets a rebuilt page find its earlier slots instead of starting empty. A new
        // entry gets exactly maxLine slots, all null.
        List<FillValue> list = ListDataSave.fillValueList;

        for (FillValue v : list
                ) {
            if (v.id.equals(quesId)) {
                valueBean = v;
                break;
            }
        }
        if (valueBean == null) {
            valueBean = new FillValue();
            valueBean.id = quesId;
            valueBean.typeId = typeId;
            valueBean.strArr = new String[maxLine];
            list.add(valueBean);

        }

        // split with the default limit drops trailing empty pieces. An answer "a,.b,." therefore
        // fills only slots 0 and 1, and any later slot keeps what the FillValue already held.
        if (!TextUtils.isEmpty(bean.getUserAnswer())) {

            // The separator is the literal ",." joiner written by MyWatcher. Pieces beyond the
            // field count are dropped.
            String[] split1 = bean.getUserAnswer().split(",\\.");
            for (int j = 0; j < Math.min(split1.length, maxLine); j++) {
                valueBean.strArr[j] = split1[j];
            }
        }
        for (int i = 0; i < maxLine; i++) {
            EditText editText = new EditText(mContext);
            editText.setPadding(10, 10, 10, 10);
            editText.setMinLines(2);
            editText.setBackgroundResource(R.drawable.edit_join_class);
            // A null slot, never typed into, leaves the box empty.
            if (valueBean.strArr[i] != null) {
                editText.setText(valueBean.strArr[i]);
            }
            editText.setPadding(10, 10, 10, 10);
            editgroup.addView(editText, params);
            // The watcher is attached after setText, so prefilling a box does not fire
            // afterTextChanged and rewrite userAnswer.
            editText.addTextChangedListener(new MyWatcher(bean, i, maxLine, valueBean));
        }
        int status = bean.getStatus();
        // Status 4 shows the review panel. An empty review text is shown as "无".
        if (status == 4) {
            View reView = view.findViewById(R.id.review);
            reView.setVisibility(View.VISIBLE);
            TextView reContent = (TextView) view.findViewById(R.id.review_content);
            reContent.setText(TextUtils.isEmpty(bean.getReviewContent()) ? "无" : bean.getReviewContent());
        }

        // The view must be both added to the container and returned, because isViewFromObject
        // matches pages by identity.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * One watcher per input box. It holds its box's slot index and the shared FillValue, so any
     * edit updates that slot and rebuilds the full answer string.
     */
    class MyWatcher implements TextWatcher {
        ValueArr arr;
        String quesId;
        String typeId;
        int length;
        int index;
        FillValue valueBean;

        public MyWatcher(ValueArr arr, int i, int length, FillValue valueBean) {
            this.arr = arr;
            this.quesId = String.valueOf(arr.getPkid());
            this.typeId = String.valueOf(arr.getTypeId());
            this.index = i;
            this.length = length;
            this.valueBean = valueBean;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Slots are joined in order with ",." and null slots become empty text. For example,
            // slots ["a", null, "c"] give "a,.,.c", and instantiateItem splits that back into the
            // same slots.
            valueBean.strArr[index] = editable.toString();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < valueBean.strArr.length; i++) {
                if (i > 0) {
                    buffer.append(",.");
                }
                if (valueBean.strArr[i] != null) {
                    buffer.append(valueBean.strArr[i]);
                }
            }
            arr.setUserAnswer(buffer.toString());
        }
    }
}
