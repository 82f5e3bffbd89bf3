/*
 * Hosts the homework list screen as three tabs, each backed by a lazily created HomeWorkFragment,
 * and shows one at a time by hiding the others rather than replacing them. onCreate reads bookId
 * and classId from the intent, where the fragments read them back, then restores any fragments
 * saved under the tab keys, builds the tabs and shows the starting page. Selecting a tab goes
 * through showFrag, which gets or creates its fragment via getFrag. onSaveInstanceState stores
 * each added fragment under its key, so a recreated activity reuses it instead of adding a second
 * copy.
 */
package com.melvavio.htreader.homework;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;

/**
 * 作业中心-作业列表
 */

public class HomeWorkActivity extends MyActivity {

    /**
     * Tab labels in display order: in progress, sent back for redo, ended. Index i here, tabs[i]
     * and fragmentArray[i] all refer to the same page.
     */
    String[] tabTitles = new String[]{"进行中", "打回重做", "已结束"};
    String[] tabs;
    Fragment[] fragmentArray;

    TabLayout tabLayout;

    public String bookId, classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toptab);
        // Keys used both as fragment tags and as Bundle keys when saving and restoring the
        // fragments.
        tabs = new String[]{"ing", "redo", "end"};
        fragmentArray = new Fragment[tabs.length];
        back();
        title("作业");
        bookId = getIntent().getStringExtra("bookId");
        classId = getIntent().getStringExtra("classId");
        // After recreation the fragment manager already holds the old fragments, and fetching them
        // back stops showFrag from adding a duplicate under the same tag.
        if (savedInstanceState != null) {
            for (int i = 0; i < tabs.length; i++) {
                fragmentArray[i] = getSupportFragmentManager().getFragment(savedInstanceState, tabs[i]);
                Log.i("cyd", "fragment:" + i + (fragmentArray[i] == null ? "null" : "get"));
            }
        }
        tabLayout = findViewById(R.id.tab);
        addTab();
        // The first tab added is selected before the listener exists, so no callback fires for it
        // and page 0 must be shown directly. Selecting tab 1 instead fires the listener, which
        // calls showFrag(1).
        if (getIntent().getIntExtra("statu", 1) == 1) {
            showFrag(0);
        } else {
            tabLayout.getTabAt(1).select();
        }
    }

    public void addTab() {
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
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
     * Hides every other created fragment, adds the chosen one under its tab key on first use and
     * shows it if hidden. commitAllowingStateLoss lets a tab switch commit even after state has
     * been saved.
     */
    public void showFrag(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fs = fm.beginTransaction();
        Fragment frag = getFrag(index);
        for (Fragment f : fragmentArray) {
            if (f != null && f != frag) {
                fs.hide(f);
            }
        }
        if (!frag.isAdded()) {
            fs.add(R.id.content, frag, tabs[index]);
        }
        if (frag.isHidden()) {
            fs.show(frag);
        }
        fs.commitAllowingStateLoss();
    }

    /**
     * Maps a tab index to the status passed to the fragment: 0 gives 1, 1 gives 4, and any other
     * index gives 3. Each fragment is created once and then cached.
     */
    public Fragment getFrag(int index) {
        if (index == 0) {
            if (fragmentArray[0] == null) {
                fragmentArray[0] = HomeWorkFragment.newInstance(1);
            }
            return fragmentArray[0];
        } else if (index == 1) {
            if (fragmentArray[1] == null) {
                fragmentArray[1] = HomeWorkFragment.newInstance(4);
            }
            return fragmentArray[1];
        } else {
            if (fragmentArray[2] == null) {
                fragmentArray[2] = HomeWorkFragment.newInstance(3);
            }
            return fragmentArray[2];
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // putFragment only accepts fragments that are currently added, so fragments that were
        // created but never shown are skipped.
        for (int i = 0; i < tabs.length; i++) {
            if (fragmentArray[i] != null && fragmentArray[i].isAdded()) {
                getSupportFragmentManager().putFragment(outState, tabs[i], fragmentArray[i]);
            }
        }
        super.onSaveInstanceState(outState);
    }
}
