/*
 * Hosts ChooseUserListFragment inside the R.id.content container of a shared layout with a top
 * bar, titled as the customer screen. The plan and summary screens start it for result with
 * request 1001.
 */
package com.dalromex.phone.ui.activity.my;

import android.support.v4.app.FragmentTransaction;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseFragmentActivity;
import com.dalromex.phone.ui.activity.my.fragment.ChooseUserListFragment;

public class ChooseUserActivity extends BaseFragmentActivity {
    private FragmentTransaction fragmentTransaction;
    @Override
    protected int loadLayResId() {
        return R.layout.activity_base_with_top;
    }

    @Override
    protected void buildConvertView() {
        setTitle("客户", R.mipmap.img_back, R.id.tv_title);
    }

    @Override
    protected void buildListeners() {

    }

    @Override
    protected void buildData() {

    }

    @Override
    protected void initFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container. The tag lets the fragment be
        // found later with findFragmentByTag.
        fragmentTransaction.replace(R.id.content,new ChooseUserListFragment(),"ChooseUserListFragment");
        fragmentTransaction.commit();
    }
}
