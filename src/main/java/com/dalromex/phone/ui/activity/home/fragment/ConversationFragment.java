/*
 * Hosts three child list pages in a ViewPager: conversations, transfer content and news. A
 * SegmentedGroup of three buttons mirrors the current page. Views are found first, the pager is
 * then given its adapter over the page list, and the listeners tie page selection and button
 * checks together. A page's index in the list must match both the page-selected switch and the
 * checked-button switch; otherwise a tap shows the wrong page.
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
import com.dalromex.phone.ui.activity.conversation.ConversationListFragment;
import com.dalromex.phone.ui.activity.conversation.NewsListFragment;
import com.dalromex.phone.ui.activity.conversation.TransferListFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends BaseFragment {

    private SegmentedGroup segmented;
    private ViewPager viewPager;
    /**
     * Filled once by buildConvertData; a page's index in this list is the position both switches
     * below rely on.
     */
    private List<Fragment> pagerFragment = new ArrayList<Fragment>();


    @Override
    protected int loadLayResId() {
        return R.layout.fragment_conversation;
    }

    @Override
    protected void buildConvertView(View view, Bundle savedInstanceState) {
        segmented = (SegmentedGroup) view.findViewById(R.id.segmented);
        segmented.setTintColor(Color.DKGRAY);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    }

    @Override
    protected void buildConvertData() {
        pagerFragment.add(new ConversationListFragment());
        pagerFragment.add(new TransferListFragment());
        pagerFragment.add(new NewsListFragment());
        // The adapter uses the child fragment manager, so the three list fragments live under this
        // fragment.
        ViewPagerAdapter childAdapter = new ViewPagerAdapter(getChildFragmentManager(), pagerFragment);
        viewPager.setAdapter(childAdapter);
        // Page 0 and rb_conversation are set together, so the pager and the buttons start in
        // agreement.
        viewPager.setCurrentItem(0);
        segmented.check(R.id.rb_conversation);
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
                // Each selected page checks its button. That check fires the button listener,
                // whose setCurrentItem targets the page already shown, so no second page change
                // follows.
                switch (position) {
                    case 0:
                        segmented.check(R.id.rb_conversation);
                        break;
                    case 1:
                        segmented.check(R.id.rb_transfercontent);
                        break;
                    case 2:
                        segmented.check(R.id.rb_news);
                        break;
                }
            }
        });


        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tap on rb_news, for example, moves the pager to index 2. onPageSelected(2)
                // then re-checks rb_news, which the group ignores because it is already checked.
                switch (checkedId) {
                    case R.id.rb_conversation:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_transfercontent:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_news:
                        viewPager.setCurrentItem(2);
                        break;
                }
            }
        });
    }
}
