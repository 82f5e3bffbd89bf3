/*
 * Binds a list of question beans to checkbox rows so the teacher can pick questions. getView
 * reuses each row through a ViewHolder kept in the row's tag. It puts the row's bean into the
 * checkbox tag so that one shared click listener can tell which question was tapped. Titles and
 * options are rendered as HTML, with images resolved through MyImageGetter. setDataList swaps the
 * list and redraws it.
 */
package com.melvavio.htreader.exam;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvavio.htreader.R;
import com.melvavio.htreader.util.MyImageGetter;

import java.util.List;

public class QuesAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<QuesData.DataBean> dataList;
    /**
     * Attached only when a row is first inflated, so setOcl must run before the list draws its
     * first rows.
     */
    View.OnClickListener ocl;

    public QuesAdapter(Context context, List<QuesData.DataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }


    public void setOcl(View.OnClickListener ocl) {
        this.ocl = ocl;
    }

    @Override
    public int getCount() {
        // A null list, as passed by QuesListActivity before its first load, counts as empty
        // instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public QuesData.DataBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so only the position identifies a row.
        return 0;
    }

    public void setDataList(List<QuesData.DataBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        QuesData.DataBean bean = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ques_sel, parent, false);
            holder = new ViewHolder();
            holder.ctx = convertView.findViewById(R.id.ctx);
            holder.box = (CheckBox) convertView.findViewById(R.id.check);
            holder.title = (TextView) convertView.findViewById(R.id.ques_title);
            holder.answer = (TextView) convertView.findViewById(R.id.answer);
            holder.box.setOnClickListener(ocl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, not only at inflation, because a recycled row now shows a different
        // bean and the click listener reads the bean from this tag.
        holder.box.setTag(bean);

        // A recycled CheckBox still shows the previous row's state, so it is restored from the
        // bean.
        holder.box.setChecked(bean.check);
        // Rows with a non-zero teacherId get a fixed tinted background, while teacherId 0 gives
        // transparent; both branches are needed because a recycled row keeps its old colour.
        int color = bean.getTeacherId() == 0 ? Color.TRANSPARENT : Color.parseColor("#FCF2E8");
        holder.ctx.setBackgroundColor(color);

        // Options text is optional: when it is empty the answer view is set to GONE, and VISIBLE
        // must be set again when the row is reused.
        if (!TextUtils.isEmpty(bean.getQuesSelect())) {
            holder.answer.setVisibility(View.VISIBLE);

            holder.answer.setText(Html.fromHtml(bean.getQuesSelect(), new MyImageGetter(holder.answer, bean.getQuesSelect()), null));

        } else {
            holder.answer.setVisibility(View.GONE);
        }
        holder.title.setText(Html.fromHtml(bean.getQuesTitle(), new MyImageGetter(holder.title, bean.getQuesTitle()), null));

        return convertView;
    }

    class ViewHolder {
        TextView title, answer;
        CheckBox box;
        View ctx;
    }
}
