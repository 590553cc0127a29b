/*
 * Supplies the shared top-bar layout and a title with a back icon, then places a
 * ReportListFragment into that layout's content container; the listener and data hooks do nothing.
 */
package com.dalromex.phone.ui.activity.my;

import android.support.v4.app.FragmentTransaction;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseFragmentActivity;
import com.dalromex.phone.ui.activity.my.fragment.ReportListFragment;

/**
 * Report menu screen that hosts ReportListFragment under the shared top-bar layout.
 */
public class ReportListActivity extends BaseFragmentActivity {

    @Override
    protected int loadLayResId() {
        return R.layout.activity_base_with_top;
    }

    @Override
    protected void buildConvertView() {
        setTitle("报表", R.mipmap.img_back, R.id.tv_title);
    }

    @Override
    protected void buildListeners() {
    }

    @Override
    protected void buildData() {
    }

    @Override
    protected void initFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace, not add, so running this again swaps in a fresh fragment rather than stacking a
        // second one under the same tag.
        fragmentTransaction.replace(R.id.content, new ReportListFragment(), "ReportListFragment");
        fragmentTransaction.commit();
    }
}
