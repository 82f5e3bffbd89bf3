/*
 * Hosts the teacher resource screen: a TabLayout with four tabs, each backed by a fragment kept in
 * fragmentArray at the tab's index. Tab 0 shows a ResCataFragment, and tabs 1 to 3 show a
 * ResFileListFragment whose type is the tab index. Fragments are created lazily and switched by
 * hiding the others rather than replacing them. The tags in tabs tie each slot to the
 * FragmentManager, so onSaveInstanceState and onCreate hand the same instances back after
 * recreation.
 */
package com.melvavio.htreader.resourse;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;

public class TecResActivity extends MyActivity {
    String bookId, classId;
    int bookType;
    TabLayout tabLayout;
    String[] tabTitles = new String[]{"全部","已上传","已推送","已下载"}; // 标签名称
    String[] tabs = new String[]{ "all" , "upload" ,  "push", "download"}; // 标签 tag
    /**
     * Indexes match tabTitles and tabs; a slot stays null until its tab is first shown.
     */
    Fragment[] fragmentArray = new Fragment[tabs.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tec_res);
        // After recreation the FragmentManager has already restored the added fragments; putting
        // them back in their slots keeps showFrag from adding a second copy of each.
        if(null != savedInstanceState) {
            for (int i = 0; i < tabs.length; i++) {
                fragmentArray[i] = getSupportFragmentManager().getFragment(savedInstanceState, tabs[i]);
                Log.i("cyd","fragment:"+i + (fragmentArray[i] == null ? "null" : "get"));
            }
        }
        back();
        title("资源");
        bookId = getIntent().getStringExtra("bookId");
        classId = getIntent().getStringExtra("classId");
        // Defaults to 1 when the extra is missing; only ResCataFragment receives it.
        bookType = getIntent().getIntExtra("bookType", 1);
        tabLayout = findViewById(R.id.tab);
        addTab();
        // Needed because adding the first tab selects it before the listener exists, so no
        // onTabSelected call arrives for tab 0.
        showFrag(0);
    }

    public void addTab(){
        for (int i = 0; i < tabTitles.length; i ++){
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.i("cyd","onTabSelected"+tab.getPosition());
                showFrag(tab.getPosition());  // 点击切换Fragment
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i("cyd","onTabReselected"+tab.getPosition());
            }
        });
    }

    // 显示对应 Fragment 对象
    private void showFrag(int position) {
        FragmentManager manager = getSupportFragmentManager();
        // 一个事务
        FragmentTransaction transaction = manager.beginTransaction();
        // 先隐藏其他frag
        Fragment curFragment = getFrag(position);
        for (Fragment fragment : fragmentArray) {
            if (fragment != null && fragment != curFragment) {
                transaction.hide(fragment);
            }
        }
        // Example: a first tap on tab 2 creates a ResFileListFragment of type 2, hides the visible
        // tab 0 fragment and adds the new one under the tag push; a later tap on tab 2 only shows
        // it again.
        if (!curFragment.isAdded()) {//如果当前的frag已经添加过直接显示，否则就新添加一个
            transaction.add(R.id.content, curFragment, tabs[position]);
        }
        if (curFragment.isHidden()) {
            transaction.show(curFragment);
        }
        // Allowing state loss avoids an exception when a switch happens after state is saved, at
        // the cost of that switch possibly being lost on recreation.
        transaction.commitAllowingStateLoss();
    }

    private Fragment getFrag(int position) {
        if(position == 0) {
            if (null == fragmentArray[0])
                fragmentArray[0] = ResCataFragment.newInstance(bookId, classId, bookType);
            return fragmentArray[0];
        }else{
            if(null == fragmentArray[position])
                fragmentArray[position] = ResFileListFragment.newInstance(position, bookId, classId);
            return fragmentArray[position];
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 将需要保存的 fragment 实例保存到 outState 中, key 对应 tag
        for (int i = 0; i < tabs.length; i++) {
            // Only fragments attached to the manager can go into the bundle; slots never shown are
            // skipped and come back null in onCreate.
            if(null != fragmentArray[i] && fragmentArray[i].isAdded()){
                getSupportFragmentManager().putFragment(outState, tabs[i], fragmentArray[i]);
            }
        }
        super.onSaveInstanceState(outState);
    }
}
