/*
 * Shows a two-page ViewPager with a plan list and a summary list, kept in step with a two-button
 * segmented control. Swiping checks the matching button, and checking a button moves the pager.
 * The right-hand image opens AddPlanActivity to add a plan.
 */
package com.dalromex.phone.ui.activity.my;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseFragmentActivity;
import com.dalromex.phone.common.adapter.ViewPagerAdapter;
import com.dalromex.phone.ui.activity.my.fragment.PlanListFragment;
import com.dalromex.phone.ui.activity.my.fragment.SummaryListFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作
 */
public class PlanListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private SegmentedGroup segmented;
    private ImageView img_right;
    /**
     * List order sets the page index: 0 is PlanListFragment and 1 is SummaryListFragment. Both
     * switch statements rely on this order.
     */
    private List<Fragment> pagerFragment = new ArrayList<>();
    @Override
    protected int loadLayResId() {
        return R.layout.activity_plan;
    }

    @Override
    protected void buildConvertView() {
        // The title text here reads "back" rather than naming the screen.
        setTitle("返回", R.mipmap.img_back, R.id.tv_title);
        img_right = findViewById(R.id.img_right);
        segmented = findViewById(R.id.segmented);
        // Sets the segmented control's tint to dark gray.
        segmented.setTintColor(Color.DKGRAY);
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    protected void buildListeners() {
        img_right.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 maps to rb_conversation and page 1 to rb_news. Checking a button here
                // fires onCheckedChanged, which asks for the page that is already current.
                switch(position){
                    case 0:
                        segmented.check(R.id.rb_conversation);
                        break;
                    case 1:
                        segmented.check(R.id.rb_news);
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
                // This is the reverse mapping of the page listener, so a tap and a swipe end in
                // the same state. RadioGroup.check ignores an id that is already checked, which
                // stops the two listeners from calling each other endlessly.
                switch (checkedId) {
                    case R.id.rb_conversation:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_news:
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });
    }

    @Override
    protected void buildData() {
        pagerFragment.add(new PlanListFragment());
        pagerFragment.add(new SummaryListFragment());
        // The adapter must be set before setCurrentItem, or the pager has no pages to move to.
        ViewPagerAdapter childAdapter = new ViewPagerAdapter(getSupportFragmentManager(),pagerFragment);
        viewPager.setAdapter(childAdapter);
        viewPager.setCurrentItem(0);
        // Checking the first button also fires the checked listener, which selects page 0 again
        // with no visible change.
        segmented.check(R.id.rb_conversation);
    }

    /**
     * Left empty because the pager adapter supplies the fragments instead of a transaction.
     */
    @Override
    protected void initFragment() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_right:
                // Uses the base class helper to open the plan form with no extras.
                startActivity(AddPlanActivity.class);
                break;
        }
    }
}
