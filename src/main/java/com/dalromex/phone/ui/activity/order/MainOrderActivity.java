/*
 * Shows three order lists as swipeable pages inside one fragment, with a segmented radio bar kept
 * in step with the pager. The views are found in buildConvertView, and buildConvertData and
 * buildListeners both rely on those fields, so they must run after it. Swiping a page checks the
 * matching button, and checking a button moves the pager, so either control drives the other.
 */
package com.dalromex.phone.ui.activity.order;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseFragment;
import com.dalromex.phone.common.adapter.ViewPagerAdapter;
import com.dalromex.phone.ui.activity.my.fragment.OrderListFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class MainOrderActivity extends BaseFragment {

    private ViewPager viewPager;
    private SegmentedGroup segmented;
    /**
     * Only ever appended to, so running buildConvertData twice would leave six pages in the
     * adapter.
     */
    private List<Fragment> pagerFragment = new ArrayList<>();

    @Override
    protected int loadLayResId() {
        return R.layout.fragment_order;
    }

    @Override
    protected void buildConvertView(View view, Bundle savedInstanceState) {
        segmented =  (SegmentedGroup) view.findViewById(R.id.segmented);
        segmented.setTintColor(Color.DKGRAY);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The shared layout has an adddata view that this screen keeps hidden.
        view.findViewById(R.id.adddata).setVisibility(View.GONE);
    }

    @Override
    protected void buildConvertData() {
        // The argument order 1, 3, 2 is not sequential: page index 1 gets newInstance(3) and pairs
        // with rb_already_processed, while page 2 gets newInstance(2) and pairs with rb_completed.
        pagerFragment.add(OrderListFragment.newInstance(1));
        pagerFragment.add(OrderListFragment.newInstance(3));
        pagerFragment.add(OrderListFragment.newInstance(2));
        ViewPagerAdapter childAdapter = new ViewPagerAdapter(getChildFragmentManager(),pagerFragment);
        viewPager.setAdapter(childAdapter);
        viewPager.setCurrentItem(0);
        // Sets the starting button to match page 0, which setCurrentItem(0) just selected.
        segmented.check(R.id.rb_hang_air);
    }

    @Override
    protected void buildListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The two listeners call each other, but the loop stops: RadioGroup.check returns
                // early for the already checked id, and ViewPager does not report a page it is
                // already on. Positions above 2 match no case and leave the bar unchanged.
                switch (position) {
                    case 0:
                        segmented.check(R.id.rb_hang_air);//挂起
                        break;
                    case 1:
                        segmented.check(R.id.rb_already_processed);
                        break;
                    case 2:
                        segmented.check(R.id.rb_completed);//完成
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This is the inverse of the page mapping above; any other id leaves the pager
                // where it is.
                switch (checkedId) {
                    case R.id.rb_hang_air:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_already_processed:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_completed:
                        viewPager.setCurrentItem(2);
                }
            }
        });




    }
}
