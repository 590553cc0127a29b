/*
 * Shows three child pages in a ViewPager (a call list, the dial keypad and a remote call list)
 * under a SegmentedGroup of buttons that is kept in step with the pager. buildConvertView finds
 * both views and tints the group. buildConvertData fills the pager through a ViewPagerAdapter.
 * buildListeners links the two both ways: a page change checks the matching button, and a button
 * check moves the pager. The list order, the page switch and the button switch must all use the
 * same positions 0, 1 and 2.
 */
package com.dalromex.phone.ui.activity.home.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseFragment;
import com.dalromex.phone.common.adapter.ViewPagerAdapter;
import com.dalromex.phone.ui.activity.call.CallListFragment;
import com.dalromex.phone.ui.activity.call.RemoteCallListFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class CallFragment extends BaseFragment {
    private SegmentedGroup segmented;
    private ViewPager viewPager;
    /**
     * Pages in pager order, appended by buildConvertData: index 0 is the call list, 1 the keypad
     * and 2 the remote list.
     */
    private List<Fragment> pagerFragment = new ArrayList<Fragment>();


    @Override
    protected int loadLayResId() {
        return R.layout.fragment_call;
    }

    @Override
    protected void buildConvertView(View view, Bundle savedInstanceState) {
        segmented = (SegmentedGroup) view.findViewById(R.id.segmented);
        segmented.setTintColor(Color.DKGRAY);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    }

    @Override
    protected void buildConvertData() {
        pagerFragment.add(new CallListFragment());
        pagerFragment.add(new KeyboardFragment());
        // The remote list is built through newInstance(1); what that argument selects is decided
        // inside that class.
        pagerFragment.add(RemoteCallListFragment.newInstance(1));
        // The child fragment manager makes the pages belong to this fragment rather than to its
        // activity.
        ViewPagerAdapter childAdapter = new ViewPagerAdapter(getChildFragmentManager(), pagerFragment);
        viewPager.setAdapter(childAdapter);
        viewPager.setCurrentItem(0);
        segmented.check(R.id.call_keyboard);
    }

    @Override
    protected void buildListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A position with no case leaves the buttons as they are. Checking a button here
                // fires the check listener below, which calls setCurrentItem with the same
                // position, so the round trip ends there.
                switch (position) {
                    case 0:
                        segmented.check(R.id.rb_call);
                        break;
                    case 1:
                        segmented.check(R.id.call_keyboard);
                        break;
                    case 2:
                        segmented.check(R.id.rb_remote);
                        break;
                }
            }
        });


        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves the page unchanged. For example, checking rb_remote moves to
                // page 2. Its onPageSelected then checks rb_remote again, which the group ignores
                // because that button is already checked.
                switch (checkedId) {
                    case R.id.rb_call:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.call_keyboard:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_remote:
                        viewPager.setCurrentItem(2);
                        break;
                }
            }
        });

    }
}
