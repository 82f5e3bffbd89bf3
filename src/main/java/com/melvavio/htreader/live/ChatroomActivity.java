/*
 * Hosts two ChatRoomListFragment tabs in one container, where the tab position is also the status
 * handed to each fragment. Tabs switch by hiding and showing fragments that are created on first
 * use. The fragments are saved in the fragment manager under the tab tags and restored in onCreate
 * before the first showFrag. A ChatroomEvent selects a tab and reloads its first page. Teachers
 * get a right button that opens room creation unless the class status is 1.
 */
package com.melvavio.htreader.live;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.util.MyToast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*
群聊列表
 */
public class ChatroomActivity extends MyActivity {
    /**
     * Parallel to tabs: index i is both the tab position and the status passed to the fragment (0
     * for the first tab, 1 for the second).
     */
    String[] tabTitles = {"进行中", "已结束"};
    /**
     * Used as the fragment tags in showFrag and as the keys in the saved state.
     */
    String[] tabs = {"ing", "end"};

    public String bookId;
    public String classId;

    TabLayout tabLayout;

    ChatRoomListFragment[] fragmentArray = new ChatRoomListFragment[tabs.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toptab);

        title("微直播");
        back();
        if (MyApp.isTeacher()) {
            right("发起直播");
        }

        Intent intent=getIntent();
        classId=intent.getStringExtra("classId");
        bookId=intent.getStringExtra("bookId");

        // Restoring before showFrag lets getFrag reuse the restored fragments instead of adding a
        // second copy under the same tag.
        if (null != savedInstanceState) {
            for (int i = 0,n=tabs.length; i <n ; i++) {
                fragmentArray[i] = (ChatRoomListFragment) getSupportFragmentManager().getFragment(savedInstanceState, tabs[i]);
            }
        }

        tabLayout = (TabLayout) findViewById(R.id.tab);
        addTab();
        // TabLayout selects the first tab as soon as it is added, and the listener is attached
        // only after that, so the first fragment has to be shown by an explicit call.
        showFrag(0);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ChatroomEvent event) {
        // event.statu must be 0 or 1. Selecting a different tab calls showFrag through the
        // listener, and the reload then asks for page 1. If the fragment did not exist yet,
        // showFrag has just created it and the check below skips the call; the new fragment loads
        // its own first page.
        tabLayout.getTabAt(event.statu).select();
        if (fragmentArray[event.statu] != null) fragmentArray[event.statu].getData(1);
    }


    public void addTab() {
        for (int i = 0, n = tabTitles.length; i < n; i++) tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.i("cyd", "onTabSelected" + tab.getPosition());
                showFrag(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i("cyd", "onTabReselected" + tab.getPosition());
            }
        });
    }

    /**
     * Hides every other created fragment, adds the target under its tag if it isn't added yet, and
     * shows it if it is hidden, all in one transaction. commitAllowingStateLoss lets this run
     * after the state has been saved, for example from an event, without throwing.
     */
    public void showFrag(int i) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment frag = getFrag(i);
        for (int j = 0, n = fragmentArray.length; j < n; j++) {
            if (fragmentArray[j] != null && fragmentArray[j] != frag)
                transaction.hide(fragmentArray[j]);
        }

        if (!frag.isAdded()) {
            transaction.add(R.id.content, frag, tabs[i]);
        }
        if (frag.isHidden()) {
            transaction.show(frag);
        }
        transaction.commitAllowingStateLoss();
    }

    public Fragment getFrag(int i) {
        // Created on first use with position i as the status.
        if (fragmentArray[i] == null) fragmentArray[i] = ChatRoomListFragment.newInstance(i,bookId,classId);
        return fragmentArray[i];
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.right) {
            // A class status of 1 blocks room creation and shows the error text instead.
            if(ClassMainActivity.classStatu==1){
                MyToast.showShort(getString(R.string.class_statu_error_teacher));
                return;
            }
            Intent intent = new Intent(context, CreateChatRoomActivity.class);
            intent.putExtra("classId", classId);
            intent.putExtra("bookId", bookId);
            startActivity(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only added fragments are stored, because putFragment needs a fragment the manager holds.
        // This runs before super so the entries go into the same bundle.
        for (int i = 0,n=tabs.length; i <n ; i++) {
            if (fragmentArray[i] != null && fragmentArray[i].isAdded())
                getSupportFragmentManager().putFragment(outState, tabs[i], fragmentArray[i]);
        }
        super.onSaveInstanceState(outState);
    }
}
