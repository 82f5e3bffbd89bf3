/*
 * Binds a list of discussion replies to ListView rows and sends like and delete requests for them
 * to the server. getView fills a recycled row from the reply at its position and attaches click
 * handlers: the like handler calls sendPraise, and the delete handler calls del after a confirm
 * dialog. Both network callbacks change the list the adapter holds by reference. del removes the
 * entry by its position and refreshes. sendPraise writes the new like count and the current user
 * id back into the reply, so later binds of that reply match. Times are shown through stampToDate,
 * which takes a value in seconds.
 */
package com.melvavio.htreader.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.discuss.DiscussDetailListInfo;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

public class DiscussDetailAdapter extends BaseAdapter {

    private Context mContext;
    private List<DiscussDetailListInfo.Data> mList;
    /**
     * Compared with "1" in the like handler; for any other value, taps on the like icon do
     * nothing.
     */
    private String type;

    public DiscussDetailAdapter(Context context, List<DiscussDetailListInfo.Data> datas, String type) {
        mContext = context;
        mList = datas;
        this.type = type;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DiscussDetailListInfo.Data getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once into a ViewHolder stored as the
        // tag; recycled rows read the holder back instead of searching again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_disscuss_comment, parent, false);
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.mName = (TextView) convertView.findViewById(R.id.tv_userName);
            holder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.praise = (ImageView) convertView.findViewById(R.id.praise);
            holder.praiseNum = (TextView) convertView.findViewById(R.id.praise_num);
            holder.del = (ImageView) convertView.findViewById(R.id.del);
            holder.image_title = (ImageView) convertView.findViewById(R.id.image_title);
            holder.role = (ImageView) convertView.findViewById(R.id.role);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This only hides the delete icon for non-teacher users and never makes it visible again,
        // so for a teacher its visibility is whatever the layout gives.
        if (!MyApp.USER_TYPE.equals("teacher")){
            holder.del.setVisibility(View.GONE);
        }

        DiscussDetailListInfo.Data data = mList.get(position);
        List<String> likeUserId = data.getLikeUserId();
        holder.mTitle.setText(data.getReplyInfo());
        holder.mTime.setText(stampToDate(data.getCreateTime()));
        holder.praiseNum.setText(String.valueOf(data.getLikeNum()+""));
        // When the nickname is empty, the TextView is left as it was.
        if (!TextUtils.isEmpty(data.getNickName())){
            holder.mName.setText(data.getNickName());
        }
        // The image URL is Const.GET_IMAGE followed by the stored head image path. Without one, a
        // default icon is chosen by sex: 0 gives icon_man and any other value gives icon_woman.
        if (!TextUtils.isEmpty(data.getHeadImg())){
            Glide.with(mContext).load(Const.GET_IMAGE + data.getHeadImg()).into(holder.image_title);
        }else{
            holder.image_title.setImageResource(data.getSex()==0?R.drawable.icon_man:R.drawable.icon_woman);
        }
        // The activated state marks whether the current user already liked this reply. The user id
        // is turned into a string because likeUserId holds strings, and the list must not be null.
        if (likeUserId.contains(String.valueOf(MyApp.USER_ID))) {
            holder.praise.setActivated(true);
        } else {
            holder.praise.setActivated(false);
        }
        // The role badge shows only when roles equals "ROLE_TEACHER" exactly, and roles must not
        // be null.
        holder.role.setVisibility(data.getRoles().equals("ROLE_TEACHER")? View.VISIBLE : View.GONE);
        holder.praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("1")){
                    // When ClassMainActivity.classStatu is 1, a toast picks the teacher or student
                    // message through MyApp.isTeacher, and no request is sent.
                    if (ClassMainActivity.classStatu==1) {
                        MyToast.showShort(mContext.getString(MyApp.isTeacher() ?
                                R.string.class_statu_error_teacher : R.string.class_statu_error_student));
                        return;
                    }
                    // An activated icon means this user already liked the reply, so a toast is
                    // shown and no second request is made.
                    if (v.isActivated()) {
                        MyToast.showShort("已经点过赞了");
                    } else {
                        // The reply and the row's own views are passed in so the response updates
                        // both the reply and the row that was clicked.
                        sendPraise(getItem(position), holder.praiseNum, holder.praise);
                    }
                }
            }
        });

        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same classStatu check blocks deletion, but it always shows the teacher
                // message.
                if (ClassMainActivity.classStatu==1) {
                    MyToast.showShort(mContext.getString(R.string.class_statu_error_teacher));
                    return;
                }
                DialogUtil.confirm(mContext, "确定要删除么?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is the one captured when the row was bound, and del removes
                        // that index on success.
                        del(getItem(position).getPkid(),position);
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Posts apikey, the current user id and the reply's pkid as discussId. The server's body text
     * is always toasted, and only error 0 changes the list.
     */
    private void del(int discussId,int position) {
        OkHttpUtils.post().url(Const.Del_Discuss)
                .addParams("apikey", MyApp.API_KEY)
                .addParams("userId", MyApp.USER_ID + "")
                .addParams("discussId", discussId + "")
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HttpResp httpResp = GsonUtils.from(response, HttpResp.class);
                        MyToast.showShort(httpResp.getBody());
                        if (httpResp.getError()==0){
                            // Removal is by index; for example, deleting position 2 of 5 entries
                            // leaves 4, and later rows shift up by one after the refresh.
                            mList.remove(position);
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * On success the icon is activated and the count is replaced with the server's likeNum rather
     * than incremented locally; the reply keeps both, so a rebound row still shows the like.
     */
    private void sendPraise(DiscussDetailListInfo.Data reply, TextView textView, ImageView imageView) {
        // Sends the reply's pkid and the current user id as likeUserId; the icon and count passed
        // in belong to the row that was tapped.
        OkHttpUtils.post().url(Const.SEND_PRAISE)
                .addParams("apikey", MyApp.API_KEY)
                .addParams("pkid", String.valueOf(reply.getPkid()))
                .addParams("likeUserId", String.valueOf(MyApp.USER_ID))
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The body is always toasted, and getData is read only when error is 0.
                        CommentResp commentResp = GsonUtils.from(response, CommentResp.class);
                        MyToast.showShort(commentResp.getBody());
                        if (commentResp.getError() == 0) {
                            imageView.setActivated(true);
                            textView.setText(String.valueOf(commentResp.getData().getLikeNum()));
                            reply.likeNum = commentResp.getData().getLikeNum();
                            reply.likeUserId.add(String.valueOf(MyApp.USER_ID));
                        }
                    }
                });
    }

    /**
     * Converts a timestamp in seconds to milliseconds before formatting; for example, s =
     * 1500000000 gives lt = 1500000000000. The pattern prints the year, the month and day without
     * padding, two spaces and a 24-hour time, in the device's default time zone. It is static, so
     * callers need no adapter instance.
     */
    public static String stampToDate(long s) {
        String res;
        long lt = s * 1000;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.M.d  HH:mm");
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }

    /**
     * Holds the row's views found once at inflation, kept as the row view's tag.
     */
    class ViewHolder {
        TextView mTitle;
        TextView mName;
        TextView mTime;
        ImageView praise;
        TextView praiseNum;
        ImageView del;
        ImageView image_title;
        ImageView role;
    }

    /**
     * The shape Gson fills from the like response: an error code where 0 means success, a message
     * body for the toast, and data carrying the updated like count.
     */
    static class CommentResp {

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

        public static class DataBean {

            private int likeNum;

            public int getLikeNum() {
                return likeNum;
            }

            public void setLikeNum(int likeNum) {
                this.likeNum = likeNum;
            }
        }
    }
}
