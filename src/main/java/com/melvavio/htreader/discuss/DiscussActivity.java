/*
 * Lists discussions under two tabs, each backed by a fragment kept in fragmentArray and tagged
 * with the matching tabs entry. onCreate reads classId and bookId as string extras, reattaches
 * saved fragments and shows the first tab. Every tab change goes through showFrag and the lazy
 * getFrag. Teachers get a right button that opens SetEventActivity to start a discussion for this
 * class and book. EventBus MyEvent posts switch tabs or reload the open list, and onDestroy undoes
 * the registration made in onCreate.
 */
package com.melvavio.htreader.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.activity.SetEventActivity;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.MyToast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DiscussActivity extends MyActivity {

    String[] tabTitles = new String[]{"进行中", "已结束"};
    TabLayout tabLayout;
    /**
     * Used as fragment tags and saved-state keys; index i matches tabTitles and fragmentArray.
     */
    String[] tabs = new String[]{"ing", "end"};
    public String bookId;
    public String classId;

    /**
     * Null slots are filled by getFrag or by the restore in onCreate.
     */
    Fragment[] fragmentArray = new Fragment[tabs.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toptab);
        EventBus.getDefault().register(this);
        title("讨论");
        back();
        // Only teachers get the button; the status check below calls rightDisable for every role.
        if (MyApp.isTeacher()) {
            right("发起讨论");
        }
        if (ClassMainActivity.classStatu == 1) {
            rightDisable();
        }
        Intent intent = getIntent();
        classId = intent.getStringExtra("classId");
        bookId = intent.getStringExtra("bookId");
        // Reattaches the fragments the FragmentManager recreated, under the keys written in
        // onSaveInstanceState, so getFrag does not add second copies.
        if (savedInstanceState != null) {
            for (int i = 0; i < tabs.length; i++) {
                fragmentArray[i] = getSupportFragmentManager().getFragment(savedInstanceState, tabs[i]);
            }
        }
        tabLayout = findViewById(R.id.tab);
        addTab();
        // The first tab is selected before the listener is attached, so it is shown directly. This
        // also ensures fragmentArray[0] exists before onEvent casts it.
        showFrag(0);
    }

    public void addTab() {
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFrag(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * In one transaction it hides every other fragment, adds the target under its tab tag on first
     * use and shows it if hidden. commitAllowingStateLoss keeps an event-driven switch from
     * throwing after state is saved.
     */
    public void showFrag(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment frag = getFrag(index);
        for (Fragment f : fragmentArray) {
            if (f != null && f != frag) {
                ft.hide(f);
            }
        }
        if (!frag.isAdded()) {
            ft.add(R.id.content, frag, tabs[index]);
        }
        if (frag.isHidden()) {
            ft.show(frag);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Index 0 gives the ongoing-discussions fragment and any other index gives slot 1, the
     * finished-discussions fragment; each is created once.
     */
    public Fragment getFrag(int index) {
        Fragment fragment;
        switch (index) {
            case 0:
                if (fragmentArray[index] == null) {
                    fragmentArray[index] = DiscussIngFragment.newInstance();
                }
                fragment = fragmentArray[index];
                break;

            case 1:
            default:
                if (fragmentArray[1] == null) {
                    fragmentArray[1] = DiscussFinishFragment.newInstance();
                }
                fragment = fragmentArray[1];
        }
        return fragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.right) {
            // Status 1 is refused with a toast even if the button is already disabled.
            if (ClassMainActivity.classStatu == 1) {
                MyToast.showShort(getString(R.string.class_statu_error_teacher));
                return;
            }
            Intent intent = new Intent(context, SetEventActivity.class);
            // The type extra tells SetEventActivity what kind of item to create, and the ids scope
            // it to this class and book.
            intent.putExtra("type", "讨论");
            intent.putExtra("classId", classId);
            intent.putExtra("bookId", bookId);
            startActivity(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only added fragments can be passed to putFragment.
        for (int i = 0; i < tabs.length; i++) {
            if (fragmentArray[i] != null && fragmentArray[i].isAdded()) {
                getSupportFragmentManager().putFragment(outState, tabs[i], fragmentArray[i]);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * If the event's tab is already selected and it is tab 0, page 1 reloads; a different tab is
     * selected, which fires the listener and showFrag.
     */
    @Subscribe
    public void onEvent(MyEvent e) {
        if (tabLayout.getSelectedTabPosition() == e.tab) {
            if (e.tab == 0) {
                DiscussIngFragment fragment = (DiscussIngFragment) fragmentArray[0];
                fragment.getData(1);
            }
        } else {
            tabLayout.getTabAt(e.tab).select();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
