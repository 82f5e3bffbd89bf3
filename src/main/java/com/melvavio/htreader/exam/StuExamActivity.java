/*
 * Shows a student's exams in three tabs, In progress, Awaiting marking and Ended, each backed by a
 * StuExamFragment whose status is the tab index plus one. onCreate reads the book and class ids
 * from the launching intent, and the fragments read those ids back from this activity. It then
 * restores any fragments saved under the tab tags, builds the tabs and shows the first one.
 * showFrag hides every other created fragment, adds the chosen one on first use and shows it.
 * onSaveInstanceState stores the added fragments under the same tags, so a recreated activity
 * reuses them rather than adding duplicates.
 */
package com.melvavio.htreader.exam;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;

public class StuExamActivity extends MyActivity {
    /**
     * tabTitles and tabs are parallel: index i gives a tab's label and also the tag used both to
     * add its fragment and as its saved-state key.
     */
    String[] tabTitles = {"进行中", "待批阅", "已结束"};
    String[] tabs = {"ing", "wait", "end"};
    /**
     * An entry stays null until getFrag creates that tab's fragment or onCreate restores it.
     */
    Fragment[] fragmentArray = new Fragment[tabs.length];
    TabLayout tabLayout;
    /**
     * bookId and classId are public because StuExamFragment reads them when it requests lists and
     * opens papers.
     */
    public String bookId;
    public String classId;
    public String className;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toptab);
        back();
        Intent intent = getIntent();
        this.bookId = intent.getStringExtra("bookId");
        classId = intent.getStringExtra("classId");
        className = intent.getStringExtra("className");
        title("考试");

        // Restored fragments are already in the fragment manager, so they must be put back in the
        // array; otherwise getFrag would create and add a second copy. A tab that was never added
        // comes back null and is created lazily.
        if (savedInstanceState != null) {
            for (int i = 0; i < tabs.length; i++)
                fragmentArray[i] = getSupportFragmentManager().getFragment(savedInstanceState, tabs[i]);
        }

        tabLayout = (TabLayout) findViewById(R.id.tab);
        addTab();
        // The selection listener is attached after the tabs are added, so the first tab's fragment
        // is shown explicitly here.
        showFrag(0);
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
     * Builds one transaction that hides each other non-null fragment, then adds or shows the
     * target, so exactly one created tab is visible afterwards.
     */
    public void showFrag(int position) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        Fragment showFragment = getFrag(position);


        for (Fragment fragment : fragmentArray) {
            if (fragment != null && fragment != showFragment) {
                beginTransaction.hide(fragment);
            }
        }

        // A fragment is added only once, under its tab tag. Later switches reach the isHidden
        // branch instead.
        if (!showFragment.isAdded()) {
            beginTransaction.add(R.id.content, showFragment, tabs[position]);
        }
        if (showFragment.isHidden()) {
            beginTransaction.show(showFragment);
        }
        // Lets the switch commit even after state has been saved; such a change may be lost if the
        // activity is then recreated.
        beginTransaction.commitAllowingStateLoss();

    }

    /**
     * Creates fragments lazily with status position + 1: tab 0 gives 1, tab 1 gives 2, tab 2 gives
     * 3. These are the values StuExamFragment branches on.
     */
    public Fragment getFrag(int position) {
        if (fragmentArray[position] == null) {
            fragmentArray[position] = StuExamFragment.newInstance(position + 1);
        }
        return fragmentArray[position];
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        for (int i = 0; i < tabs.length; i++) {
            if (fragmentArray[i] != null) {
                // Only added fragments are stored, because putFragment throws for a fragment that
                // is not in the manager.
                if (fragmentArray[i].isAdded()) {
                    getSupportFragmentManager().putFragment(outState, tabs[i], fragmentArray[i]);
                }
            }
        }
        super.onSaveInstanceState(outState);
    }
    

}
