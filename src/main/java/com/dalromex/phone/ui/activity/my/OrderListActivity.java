/*
 * Hosts TaskFragment as the only content of a shared layout with a top bar, titled as the task
 * screen. The fragment is placed in initFragment.
 */
package com.dalromex.phone.ui.activity.my;

import android.support.v4.app.FragmentTransaction;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseFragmentActivity;
import com.dalromex.phone.ui.activity.home.fragment.TaskFragment;

public class OrderListActivity extends BaseFragmentActivity {
    private FragmentTransaction fragmentTransaction;

    @Override
    protected int loadLayResId() {
        return R.layout.activity_base_with_top;
    }

    @Override
    protected void buildConvertView() {
        setTitle("任务",R.mipmap.img_back,R.id.tv_title);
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
        // replace clears whatever is in R.id.content first. The tag allows lookup through
        // findFragmentByTag.
        fragmentTransaction.replace(R.id.content,new TaskFragment(), "TaskFragment");
        fragmentTransaction.commit();
    }

}
