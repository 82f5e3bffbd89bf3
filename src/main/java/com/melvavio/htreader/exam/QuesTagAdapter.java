/*
 * Shows a list that mixes two kinds of row: question rows with a checkbox, a score and HTML title
 * and options, and header rows that show a tag name with an edit icon. Each bean's itemType picks
 * the kind of row. The checkbox, the score text and the edit icon each carry their bean in their
 * tag and share one click listener. Question rows reuse views through a ViewHolder, while header
 * rows are built fresh on each call.
 */
package com.melvavio.htreader.exam;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavio.htreader.R;
import com.melvavio.htreader.util.MyImageGetter;

import java.util.List;

public class QuesTagAdapter extends BaseAdapter {
    List<QuesData.DataBean> dataList;
    LayoutInflater inflater;
    /**
     * Serves checkbox, score and edit clicks alike, so it must tell the views apart itself; it
     * must be set before rows are first inflated, because question rows attach it only then.
     */
    private View.OnClickListener clickListener;

    public QuesTagAdapter(Context context, List<QuesData.DataBean> dataList) {
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // Needs a non-null list.
        return dataList.size();
    }

    @Override
    public QuesData.DataBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Must return 0 or 1, because getViewTypeCount is 2 and ListView only hands back a
        // recycled view from a row of the same type.
        return getItem(position).getItemType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Stays null for header rows; only question rows use a holder.
        ViewHolder holder = null;
        QuesData.DataBean bean = getItem(position);
        TextView sortTx;
        ImageView editView;

        if (convertView == null) {
            if (getItemViewType(position) == 0) {
                convertView = inflater.inflate(R.layout.item_ques_editable, parent, false);
                holder = new ViewHolder();
                holder.box = (CheckBox) convertView.findViewById(R.id.check);
                holder.title = (TextView) convertView.findViewById(R.id.ques_title);
                holder.answer = (TextView) convertView.findViewById(R.id.answer);
                holder.scoreTx = (TextView) convertView.findViewById(R.id.score);

                holder.scoreTx.setOnClickListener(clickListener);
                holder.box.setOnClickListener(clickListener);
                convertView.setTag(holder);
            }

        } else {
            // A recycled view for a type 0 row comes from another type 0 row, so its tag is a
            // ViewHolder.
            if (getItemViewType(position) == 0) {
                holder = (ViewHolder) convertView.getTag();
            }
        }

        // Header rows ignore convertView and inflate a new layout every time, so they need no
        // holder.
        if (getItemViewType(position) == 1) {
            convertView = inflater.inflate(R.layout.item_ques_sort, parent, false);
            sortTx = (TextView) convertView.findViewById(R.id.sort);
            editView = (ImageView) convertView.findViewById(R.id.edit);
            // Appending "" turns the tag name into text whatever its type, and a null reference
            // shows as the text null.
            sortTx.setText(bean.getTagName() + "");
            editView.setTag(bean);
            editView.setOnClickListener(clickListener);
        } else {
            // Re-tagged on every bind, because rows are recycled and the listener reads the bean
            // from these tags.
            holder.box.setTag(bean);
            holder.box.setChecked(bean.check);
            // The score is shown as plain digits, so 5 displays as "5".
            holder.scoreTx.setText(bean.getScore() + "");
            holder.scoreTx.setTag(bean);
            if (!TextUtils.isEmpty(bean.getQuesSelect())) {
                holder.answer.setVisibility(View.VISIBLE);
                holder.answer.setText(Html.fromHtml(bean.getQuesSelect(), new MyImageGetter(holder.answer, bean.getQuesSelect()), null));
            } else {
                holder.answer.setVisibility(View.GONE);
            }
            holder.title.setText(Html.fromHtml(bean.getQuesTitle(), new MyImageGetter(holder.title, bean.getQuesTitle()), null));
        }

        return convertView;
    }

    class ViewHolder {
        TextView title, answer;
        CheckBox box;
        TextView scoreTx;
    }
}
