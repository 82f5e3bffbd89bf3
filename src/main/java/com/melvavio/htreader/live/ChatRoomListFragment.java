/*
 * Shows one paged list of chat rooms for a book, class and status, fetched by POST and extended by
 * pull-down (reload page 1) and pull-up (next page). onCreate reads the arguments, onViewCreated
 * builds the list, its adapter and the refresh listener and sets up the chat UI's user profiles,
 * and onActivityCreated then loads the first page. The fragment and the adapter share one list
 * that getData changes in place. mPage records the last page the server returned without error.
 */
package com.melvavio.htreader.live;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.live.cache.UserApiModel;
import com.melvavio.htreader.live.cache.UserInfoCacheSvc;
import com.melvavio.htreader.util.GsonUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseAvatarOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ChatRoomListFragment extends MyFragment {

    /**
     * Filled only from the arguments bundle in onCreate, then copied into the adapter and sent
     * with every list request.
     */
    String bookId;
    String classId;
    int statu;//0进行中，1已结束

    private PullToRefreshListView mListView;
    private ChatroomListAdapter adapter;
    private List<ChatroomList.ChatroomBean> mList;
    /**
     * Last page loaded with error 0. Pull-up asks for mPage + 1: after pages 1 and 2 it is 2 and
     * the next request is page 3. A failed page 3 leaves it at 2, so the next pull-up asks for
     * page 3 again.
     */
    public int mPage = 1;

    /**
     * Values go through the arguments bundle rather than fields so they are still there when the
     * system recreates the fragment; the keys must match the ones read in onCreate.
     */
    public static ChatRoomListFragment newInstance(int statu,String bookId,String classId) {
        ChatRoomListFragment fragment = new ChatRoomListFragment();
        Bundle args = new Bundle();
        args.putInt("statu", statu);
        args.putString("bookId", bookId);
        args.putString("classId", classId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only filled when the fragment is built through newInstance.
        statu = getArguments().getInt("statu");
        bookId = getArguments().getString("bookId");
        classId = getArguments().getString("classId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (PullToRefreshListView) view.findViewById(R.id.list);
        // BOTH enables both gestures, which the listener below maps to reload and next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The adapter keeps this same list object; getData clears and appends to it and then
        // notifies the adapter, so assigning a new list here later would leave the adapter showing
        // the old one.
        mList = new ArrayList<>();
        adapter = new ChatroomListAdapter(getActivity(), mList);
        adapter.setStatu(statu);
        adapter.setBookId(bookId);
        adapter.setClassId(classId);

        mListView.setAdapter(adapter);


        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(mPage + 1);
            }
        });

        initHxSdk();
    }


    EaseUI easeUI;

    /**
     * The avatar shape and profile provider are set only when init returns true.
     */
    public void initHxSdk() {
        easeUI = EaseUI.getInstance();
        if (easeUI.init(getContext(), null)) {
            EMClient.getInstance().setDebugMode(true);
            EaseAvatarOptions avatarOptions = new EaseAvatarOptions();
            avatarOptions.setAvatarShape(1);
            easeUI.setAvatarOptions(avatarOptions);

            // Builds each chat user from its chat user name, taking avatar and nickname from the
            // user cache when there is an entry there.
            easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
                @Override
                public EaseUser getUser(String s) {
                    EaseUser user=new EaseUser(s);
                    UserApiModel userApiModel=UserInfoCacheSvc.getByChatUserName(s);
                    if(userApiModel!=null){
                        user.setAvatar(userApiModel.getImageUrl());
                        user.setNickname(userApiModel.getNickname());
                    }
                    // The null test comes first so getImageUrl is never called on a missing entry.
                    // The fallback avatar depends on the stored "chat_sex" value for that name:
                    // "0" or no stored value gives the first image, anything else the second.
                    if(userApiModel==null||userApiModel.getImageUrl().isEmpty()){
                        String image=MyApp.sp.getString("chat_sex"+s,"0").equals("0")?
                                Const.host("https://www.reader.example/bundles/html5/images/default.png"):
                                Const.host("https://www.reader.example/bundles/html5/images/defaults.png");
                        user.setAvatar(image);
                    }
                    return user;
                }
            });

        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so mListView and the adapter exist; mPage is still 1 here.
        getData(mPage);
    }

    /**
     * Only the page that was asked for reaches onResponse through the final parameter, so a late
     * reply for page 1 still clears the list.
     */
    public void getData(final int page) {
        OkHttpUtils.post().url(Const.mUrl + "/api/get_live_light_lists").addParams("apikey", MyApp.API_KEY)
                .addParams("classId", classId).addParams("bookId",bookId).addParams("page", String.valueOf(page))
                .addParams("status", String.valueOf(statu))
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // Stops the refresh indicator on both paths so a failed request doesn't leave it
                // spinning.
                mListView.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("cyd", response);
                mListView.onRefreshComplete();
                ChatroomList chatroomList = GsonUtils.from(response, ChatroomList.class);
                // The clear happens before the error check, so a page-1 reply with a non-zero
                // error leaves the list empty.
                if (page == 1) {
                    mList.clear();
                }
                if (chatroomList.getError() == 0) {
                    mPage = page;
                    if (chatroomList.getData() != null) {
                        mList.addAll(chatroomList.getData());
                    }
                }

                adapter.notifyDataSetChanged();
                // setEmpty is given the list after every successful HTTP reply, whether or not
                // rows were added.
                setEmpty(mList);
            }
        });
    }
}
