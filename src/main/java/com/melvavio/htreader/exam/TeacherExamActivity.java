/*
 * Shows a teacher's exams in three tabs backed by TeacherExamFragment, using the same switching as
 * StuExamActivity: hide others, add on first use, show, and save added fragments under the tab
 * tags. A teacher also gets a "发起考试" button that opens SelTestpaperActvity with classId, bookId
 * and examType. When ClassMainActivity.classStatu is 1, that button is disabled and its click is
 * refused with a message. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy. Each MyEvent names a tab: if that tab is selected its fragment reloads page 1,
 * otherwise the tab is selected and shown through the tab listener.
 */
package com.melvavio.htreader.exam;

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
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.MyToast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TeacherExamActivity extends MyActivity {
    String[] tabTitles = {"进行中", "待批阅", "已结束"};
    String[] tabs = {"ing", "wait", "end"};
    Fragment[] fragmentArray = new Fragment[tabs.length];
    TabLayout tabLayout;
    public String bookId;
    public String classId;
    public String examType;
    public String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toptab);
        EventBus.getDefault().register(this);
        back();
        title("考试");
        // The right-hand button is created only when MyApp.isTeacher() is true.
        if (MyApp.isTeacher()) right("发起考试");
        if (ClassMainActivity.classStatu == 1) rightDisable();
        Intent intent = getIntent();
        this.bookId = intent.getStringExtra("bookId");
        classId = intent.getStringExtra("classId");

        // Restored fragments go back into the array so showFrag and onEvent reach the instances
        // already in the manager. Unsaved tabs stay null.
        if (savedInstanceState != null) {
            for (int i = 0; i < tabs.length; i++) {
                fragmentArray[i] = getSupportFragmentManager().getFragment(savedInstanceState, tabs[i]);
                Log.i("cyd", "fragment:" + i + (fragmentArray[i] == null ? "null" : "get"));
            }
        }
        tabLayout = (TabLayout) findViewById(R.id.tab);
        addTab();
        showFrag(0);
    }

    /**
     * event.tab must be a tab index from 0 to 2. When it is the selected tab, that tab has already
     * passed through showFrag, so its array entry is set and the cast reaches its fragment.
     * Otherwise select() fires the addTab listener, which calls showFrag.
     */
    @Subscribe
    public void onEvent(MyEvent event) {
        if (tabLayout.getSelectedTabPosition() == event.tab) {
            ((TeacherExamFragment) fragmentArray[event.tab]).getExamList(1);
        } else {
            tabLayout.getTabAt(event.tab).select();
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
     * classStatu is checked again here as well as at setup, so a value of 1 refuses the action
     * even when the button is still clickable.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right) {
            if (ClassMainActivity.classStatu == 1) {
                MyToast.showShort(getString(R.string.class_statu_error_teacher));
                return;
            }
            Intent intent = new Intent();
            intent.setClass(context, SelTestpaperActvity.class);
            intent.putExtra("type", "考试");
            intent.putExtra("examType", examType);
            intent.putExtra("classId", classId);
            intent.putExtra("bookId", bookId);
            startActivity(intent);
        }

    }

    /**
     * Hides each other created fragment, adds the target under its tag on first use and shows it
     * if hidden, all in one transaction.
     */
    public void showFrag(int position) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        Fragment showFragment = getFrag(position);


        for (Fragment fragment : fragmentArray) {
            if (fragment != null && fragment != showFragment) {
                beginTransaction.hide(fragment);
            }
        }

        if (!showFragment.isAdded()) {
            beginTransaction.add(R.id.content, showFragment, tabs[position]);
        }
        if (showFragment.isHidden()) {
            beginTransaction.show(showFragment);
        }
        beginTransaction.commitAllowingStateLoss();

    }

    /**
     * Creates fragments lazily with status "1", "2" or "3" for tabs 0, 1 and 2, passed as a
     * string.
     */
    public Fragment getFrag(int position) {
        if (fragmentArray[position] == null) {
            fragmentArray[position] = TeacherExamFragment.newInstance(String.valueOf(position + 1));
        }
        return fragmentArray[position];
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only added fragments are stored, since putFragment throws for one that is not in the
        // manager; the tags match the lookups in onCreate.
        for (int i = 0; i < tabs.length; i++) {
            if (fragmentArray[i] != null) {
                if (fragmentArray[i].isAdded()) {
                    getSupportFragmentManager().putFragment(outState, tabs[i], fragmentArray[i]);
                }
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the destroyed activity stops receiving
        // MyEvent.
        EventBus.getDefault().unregister(this);
    }
}
