/*
 * Hosts two list fragments under a TabLayout and swaps them in R.id.content. Selecting a tab calls
 * showFrag, which gets the fragment from getFrag and hides every other one; getFrag creates
 * fragments lazily, and the first one is a teacher or student variant. Added fragments are stored
 * in the saved state under the tags in tabs. onCreate restores them before the first showFrag, so
 * a recreated activity reuses them. A MyEvent on the EventBus either selects the tab it names or,
 * if that tab is already selected, reloads the first tab's data.
 */
package com.melvavio.htreader.responder;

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
import com.melvavio.htreader.activity.SetEventActivity;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ResponderActivity extends MyActivity {
    TabLayout tabLayout;
    String[] tabTitles = {"进行中", "已结束"};
    String[] tabs = {"ing", "end"};
    /**
     * Slots stay null until getFrag creates the fragment or onCreate restores it from saved state.
     */
    Fragment[] fragmentArray = new Fragment[tabs.length];
    /**
     * These are public so ResponderFinishFragment can read them as request parameters; both come
     * from the launching intent.
     */
    public String classId;
    public String bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toptab);
        EventBus.getDefault().register(this);

        title("发起抢答");
        back();
        if (MyApp.isTeacher()) {
            right("发起抢答");
        }
        // When classStatu is 1 the right button is disabled, and onClick checks the same value
        // again before opening the form.
        if (ClassMainActivity.classStatu == 1) {
            rightDisable();
        }

        classId = getIntent().getStringExtra("classId");
        bookId = getIntent().getStringExtra("bookId");

        // Restoring before showFrag(0) lets getFrag return the fragments the FragmentManager has
        // already re-created; without it a second copy of each would be added.
        if (savedInstanceState != null) {
            for (int i = 0; i < tabs.length; i++) {
                fragmentArray[i] = getSupportFragmentManager().getFragment(
                        savedInstanceState, tabs[i]);
                Log.i("cyd",
                        "fragment:" + i + (fragmentArray[i] == null ? "null"
                                : "get"));
            }
        }

        tabLayout = (TabLayout) findViewById(R.id.tab);
        addTab();
        // The first tab added becomes selected before the listener is registered, so no
        // onTabSelected fires for it and the first fragment has to be shown explicitly.
        showFrag(0);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) return;
        if (v.getId() == R.id.right) {
            if (ClassMainActivity.classStatu == 1) {
                MyToast.showShort(getString(R.string.class_statu_error_teacher));
                return;
            }
            Intent intent = new Intent(context, SetEventActivity.class);
            intent.putExtra("type", "抢答");
            intent.putExtra("classId", classId);
            intent.putExtra("bookId", bookId);
            startActivity(intent);
        }
    }

    public void addTab() {
        // Tab 标题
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

    public void showFrag(int index) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        Fragment f = getFrag(index);
        for (Fragment i : fragmentArray)
            if (i != null && i != f)
                transaction.hide(i);

        // A fragment is added only once, tagged with its key from tabs. Later tab switches only
        // hide and show it, so each fragment keeps its view and list.
        if (!f.isAdded()) {
            transaction.add(R.id.content, f, tabs[index]);
        }

        // For example, returning to tab 1 after tab 0 finds fragment 1 hidden and shows it;
        // ResponderFinishFragment reloads its first page when shown this way.
        if (f.isHidden()) {
            transaction.show(f);
        }

        transaction.commitAllowingStateLoss();
    }

    public Fragment getFrag(int index) {
        // Any index other than 0 maps to slot 1. The slot-0 type is fixed by MyApp.isTeacher() at
        // creation, and onEvent casts to that same type.
        if (index == 0) {
            if (fragmentArray[0] == null) {
                fragmentArray[0] = (MyApp.isTeacher() ? new TeacherResponderIngFragment() : new StudentResponderIngFragment());
            }
            return fragmentArray[0];
        } else {
            if (fragmentArray[1] == null) {
                fragmentArray[1] = new ResponderFinishFragment();
            }
            return fragmentArray[1];
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        for (int i = 0; i < tabs.length; i++) {
            // Only added fragments are saved, because putFragment needs a fragment held by the
            // FragmentManager; the keys match those read in onCreate.
            if (fragmentArray[i] != null && fragmentArray[i].isAdded())
                getSupportFragmentManager().putFragment(outState, tabs[i],
                        fragmentArray[i]);
        }
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onEvent(MyEvent e) {
        // If the event's tab is already selected, only tab 0 is refreshed through getData.
        // Otherwise the tab is selected and the listener's showFrag displays it. For example, with
        // tab 0 selected, e.tab 1 selects tab 1, whose fragment then loads page 1.
        if (tabLayout.getSelectedTabPosition() == e.tab) {
            if (e.tab == 0) {
                if (MyApp.isTeacher()) {
                    ((TeacherResponderIngFragment) fragmentArray[0]).getData();
                } else ((StudentResponderIngFragment) fragmentArray[0]).getData();

            }
        } else {
            tabLayout.getTabAt(e.tab).select();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This ends the subscription made in onCreate, so events stop reaching the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
