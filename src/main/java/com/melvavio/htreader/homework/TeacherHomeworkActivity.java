/*
 * Hosts the teacher's homework lists as three tabs, each backed by a TeacherHomeworkFragment that
 * is created on first use and kept in fragmentArray. Selecting a tab runs showFrag, which hides
 * every other fragment and adds or shows the chosen one, so a tab keeps its state instead of being
 * rebuilt. Fragments are saved under the keys in tabs and picked up again in onCreate before any
 * tab is shown. A MyEvent either refreshes the visible tab or switches to the tab it names, and
 * the header button opens a chooser of three ways to add homework.
 */
package com.melvavio.htreader.homework;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.MyToast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TeacherHomeworkActivity extends MyActivity {

    TabLayout tabLayout;
    String[] tabTitles = new String[]{"进行中", "待批阅", "已结束"};
    /**
     * Fragment tags and saved-state keys; they match tabTitles and fragmentArray by index.
     */
    String[] tabs = new String[]{"ing", "wait", "end"};

    /**
     * Index of the tab selected in onCreate, read from the "status" extra with a default of 0; it
     * must lie between 0 and 2.
     */
    int status;//初始选中的tab

    Fragment[] fragmentArray = new Fragment[tabs.length];
    public String classId, bookId;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toptab);
        EventBus.getDefault().register(this);
        back();
        Intent intent = getIntent();
        title("作业");
        right("添加作业");
        if (ClassMainActivity.classStatu==1) {
            rightDisable();
        }
        bookId = intent.getStringExtra("bookId");
        classId = intent.getStringExtra("classId");
        if (savedInstanceState != null) {
            for (int i = 0; i < tabs.length; i++) {
                // Restored fragments are already in the fragment manager, so showFrag finds them
                // added and only shows or hides them rather than adding a second copy.
                fragmentArray[i] = getSupportFragmentManager().getFragment(savedInstanceState, tabs[i]);
                Log.i("cyd", "fragment:" + i + (fragmentArray[i] == null ? "null" : "get"));
            }
        }

        tabLayout = (TabLayout) findViewById(R.id.tab);

        addTab();
        status = intent.getIntExtra("status", 0);
        // With status 0 the first tab is already selected by TabLayout when it is added, so this
        // select arrives as onTabReselected, which is why that callback also calls showFrag.
        tabLayout.getTabAt(status).select();

    }

    @Subscribe
    public void onEvent(MyEvent event) {
        // The selected tab's fragment was already created by showFrag, so it is reloaded in place;
        // selecting another tab instead goes through onTabSelected and showFrag.
        if (tabLayout.getSelectedTabPosition() == event.tab) {
            ((TeacherHomeworkFragment) fragmentArray[event.tab]).getHomeWorkList(1);
        } else {
            tabLayout.getTabAt(event.tab).select();
        }
    }

    public void addTab() {
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        // The listener is attached after the tabs, so TabLayout's automatic selection of the first
        // added tab triggers no callback.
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
                showFrag(tab.getPosition());
            }
        });
    }

    public void showFrag(int position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment curF = getFrag(position);
        for (Fragment f : fragmentArray) {
            if (f != null && f != curF) {
                ft.hide(f);
            }
        }
        if (!curF.isAdded()) {
            ft.add(R.id.content, curF, tabs[position]);
        }
        if (curF.isHidden()) {
            ft.show(curF);
        }
        // commitAllowingStateLoss lets the switch proceed after state has been saved, such as when
        // an event arrives while the screen is in the background, where commit would throw.
        ft.commitAllowingStateLoss();
    }

    public Fragment getFrag(int position) {
        if (fragmentArray[position] == null) {
            // Tab 0 gets argument "1", tab 1 gets "2" and tab 2 gets "3".
            fragmentArray[position] = TeacherHomeworkFragment.newInstance(String.valueOf(position + 1));
        }
        return fragmentArray[position];
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        for (int i = 0; i < tabs.length; i++) {
            Fragment fragment = fragmentArray[i];
            // putFragment only accepts fragments attached to this manager, so tabs never opened
            // are skipped, and getFragment returns null for them on restore.
            if (fragment != null && fragment.isAdded()) {
                getSupportFragmentManager().putFragment(outState, tabs[i], fragmentArray[i]);
            }
        }
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.right:
                if (ClassMainActivity.classStatu==1) {
                    MyToast.showShort(getString(R.string.class_statu_error_teacher));
                    return;
                }
                showChoiseDialog();
                break;

        }
    }

    public void showChoiseDialog() {
        String[] choise = {"电脑导入", "手动输入(不含分值)", "手动输入(含分值)"};
        // Kept in a field so the item listener can dismiss it.
        dialog = DialogUtil.bottomList(context, choise, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();
                // Item 0 opens the computer-import screen; items 1 and 2 both open
                // AddHomeWorkActivity, with homework_type 1 for entry without scores and 2 for
                // entry with scores.
                if (i == 0) {
                    Intent intent = new Intent();
                    intent.setClass(context, AddHomeworkUrlActivity.class);
                    intent.putExtra("classId", classId);
                    intent.putExtra("bookId", bookId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, AddHomeWorkActivity.class);
                    intent.putExtra("homework_type", i);
                    intent.putExtra("classId", classId);
                    intent.putExtra("bookId", bookId);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
