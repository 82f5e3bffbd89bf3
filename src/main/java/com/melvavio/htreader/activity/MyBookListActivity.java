/*
 * Shows the user's bookshelf as three tabs, each backed by a BookListFragment inside a ViewPager2.
 * Tab selection and page swipes drive each other, so the highlighted tab always matches the
 * visible page.
 */
package com.melvavio.htreader.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;
import com.melvavio.htreader.fragment.BookListFragment;

public class MyBookListActivity extends MyActivity {

    TabLayout tabLayout;
    ViewPager2 pager2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_books);
        back();
        title("我的书架");
        tabLayout = findViewById(R.id.tab);
        pager2 = findViewById(R.id.pager);
        tabLayout.addTab(tabLayout.newTab().setText("试读"));
        tabLayout.addTab(tabLayout.newTab().setText("收藏"));
        tabLayout.addTab(tabLayout.newTab().setText("已购"));
        pager2.setAdapter(new FragmentStateAdapter(this) {

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Pages 0 to 2 map to list types 1 to 3, in the same order as the tabs added
                // above, so tab 0 shows type 1.
                return BookListFragment.newInstance(position + 1);
            }

            @Override
            public int getItemCount() {
                // Must equal the number of tabs, because positions are passed between the two
                // without checks.
                return 3;
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager2.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        pager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Selecting a tab that is already selected fires onTabReselected, not
                // onTabSelected, so this callback and the tab listener do not call each other in a
                // loop.
                tabLayout.getTabAt(position).select();
            }
        });
    }
}
