/*
 * Lists 20 generated entries one second after each load request and lets the user pick one,
 * returning it to the calling activity as the result. No network call is made, and the paging
 * values are only printed.
 */
package com.dalromex.phone.ui.activity.my.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseListFragment;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.ui.adapter.my.ChooseUserListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseUserListFragment extends BaseListFragment<RemoteCustomerBo> {

    @Override
    protected int loadLayResId() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        // Set after the base setup and before startList, so the first load already sees it.
        page = 20;
        startList();
    }

    @Override
    protected HolderAdapter<RemoteCustomerBo> registerAdapter() {
        return new ChooseUserListAdapter(getFragmentActivity());
    }

    @Override
    protected void getListData() {
        int start = getStart();
        int end = getEnd();
        int page = getPage();
        System.out.println(start + ":" + end + ":" + page);
        // The Handler binds to the looper of the calling thread, so the list is filled on that
        // thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                List<RemoteCustomerBo> list = new ArrayList<RemoteCustomerBo>();
                for (int i = 0; i < 20; i++) {
                    RemoteCustomerBo bo = new RemoteCustomerBo();
                    bo.setUserName("张三" + i);
                    // Type alternates 0, 1, 0, 1 with the index.
                    bo.setType(i % 2);
                    list.add(bo);
                }
                addList((ArrayList<RemoteCustomerBo>) list);
            }
        }, 1000L);
    }

    @Override
    protected void getOnItemClickListener(View v, RemoteCustomerBo treeNode) {
        // A null item is ignored. Otherwise the item goes back under the key userBo with RESULT_OK
        // and the host activity closes, so the caller receives it in onActivityResult.
        if (treeNode != null) {
            Intent intent = new Intent();
            intent.putExtra("userBo", treeNode);
            getFragmentActivity().setResult(Activity.RESULT_OK, intent);
            getFragmentActivity().finish();
        }
    }
}
