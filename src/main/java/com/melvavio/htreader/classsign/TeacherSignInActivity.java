/*
 * Lists a class's sign-in sessions under two tabs, each backed by a fragment kept in fragmentArray
 * and tagged with the matching tabs entry. onCreate reads classId, reattaches any fragments kept
 * across a restart, builds the tabs and shows the first. Each tab selection goes through showFrag,
 * which creates the fragment on first use through getFrag and hides the others. The right button
 * opens SignInActivity for this class, unless the shared class status or an active sign-in blocks
 * it. EventBus MyEvent posts switch tabs or reload the current list; the register call in onCreate
 * is paired with unregister in onDestroy.
 */
package com.melvavio.htreader.classsign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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

public class TeacherSignInActivity extends MyActivity {

    /**
     * Index i of tabTitles, tabs and fragmentArray all refer to the same tab.
     */
    String[] tabTitles = new String[]{"进行中", "已结束"};
    TabLayout tabLayout;
    /**
     * These strings are both the fragment tags and the saved-state keys, so they must stay unique
     * and match between save and restore.
     */
    String[] tabs = new String[]{"ing", "end"};
    public int classId;

    /**
     * Slots stay null until getFrag creates a fragment or onCreate restores one.
     */
    Fragment[] fragmentArray = new Fragment[tabs.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_sign);
        EventBus.getDefault().register(this);
        back();
        title("班级签到");
        right("发起签到");
        // Any nonzero status in ClassMainActivity's shared static disables the button here.
        if (ClassMainActivity.classStatu != 0) {
            rightDisable();
        }
        classId = getIntent().getExtras().getInt("classId");
        // The FragmentManager recreates added fragments by itself, so taking back their references
        // here keeps getFrag from adding duplicates. A tab that was never saved comes back null
        // and is created lazily.
        if (savedInstanceState != null) {
            for (int i = 0; i < tabs.length; i++) {
                fragmentArray[i] = getSupportFragmentManager().getFragment(savedInstanceState, tabs[i]);
            }
        }
        tabLayout = findViewById(R.id.tab);
        addTab();
        // TabLayout selects the first tab while it is added, before the listener exists, so the
        // first fragment must be shown directly. This call also fills fragmentArray[0] before
        // onClick or onEvent cast it.
        showFrag(0);
    }

    public void addTab() {
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        // Only a change of tab swaps fragments; reselecting the current tab does nothing.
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right) {
            // Status 1 is refused here with a toast.
            if (ClassMainActivity.classStatu == 1) {
                MyToast.showShort(getString(R.string.class_statu_error_teacher));
                return;
            }
            ClassSignCurrentFragment currentFragment = (ClassSignCurrentFragment) fragmentArray[0];
            // An active sign-in in the current-tab fragment blocks a second one.
            if (currentFragment.signFlag) {
                DialogUtil.alert(context, "请先结束当前签到!");
                return;
            }
            Intent intent = new Intent(context, SignInActivity.class);
            Bundle bundle = new Bundle();
            // Passed under the same "classId" key that onCreate reads.
            bundle.putInt("classId", classId);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Builds a single transaction: it hides every other non-null fragment, adds the target into
     * R.id.content under its tab tag on first use, and shows it if hidden. For example, the first
     * switch from tab 0 to tab 1 hides fragment 0 and adds fragment 1. commitAllowingStateLoss
     * lets an event-driven switch go through after state is saved, without throwing.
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
     * Creates each fragment once and caches it; index 0 gives the current-session list and any
     * other index uses slot 1, the past-session list. Both receive classId as a string.
     */
    public Fragment getFrag(int index) {
        Fragment fragment;
        switch (index) {
            case 0:
                if (fragmentArray[index] == null) {
                    fragmentArray[index] = ClassSignCurrentFragment.newInstance(String.valueOf(classId));
                }
                fragment = fragmentArray[index];
                break;

            case 1:
            default:
                if (fragmentArray[1] == null) {
                    fragmentArray[1] = ClassSignPastFragment.newInstance(String.valueOf(classId));
                }
                fragment = fragmentArray[1];
        }
        return fragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only added fragments are stored, because putFragment needs a fragment attached to this
        // manager.
        for (int i = 0; i < tabs.length; i++) {
            if (fragmentArray[i] != null && fragmentArray[i].isAdded()) {
                getSupportFragmentManager().putFragment(outState, tabs[i], fragmentArray[i]);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * If the event's tab is already showing and it is tab 0, the current list reloads; selecting a
     * different tab fires the listener, which calls showFrag.
     */
    @Subscribe
    public void onEvent(MyEvent e) {
        if (tabLayout.getSelectedTabPosition() == e.tab) {
            if (e.tab == 0) {
                ClassSignCurrentFragment currentFragment = (ClassSignCurrentFragment) fragmentArray[0];
                currentFragment.getData();
            }
        } else {
            tabLayout.getTabAt(e.tab).select();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
