/*
 * Shows a searchable list filled with blank entries and opens a web view with a fixed address and
 * title for any tapped row. Every change in the header's search box clears the list, stores the
 * text in searchStr and calls getListData. getListData schedules its load through the one shared
 * loadHandler.
 */
package com.dalromex.phone.ui.activity.my.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseListFragment;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.ui.activity.web.WebViewActivity;
import com.dalromex.phone.ui.adapter.my.SummaryListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SummaryListFragment extends BaseListFragment<RemoteCustomerBo> {


    private EditText et_search;
    private String searchStr;

    private View headView;


    @Override
    protected int loadLayResId() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        // Set after the base setup and before startList, so the first load uses it.
        page = 20;
        startList();
    }

    @Override
    protected HolderAdapter<RemoteCustomerBo> registerAdapter() {
        return new SummaryListAdapter(getFragmentActivity());
    }

    @Override
    protected void buildConvertView(View view, Bundle savedInstanceState) {
        super.buildConvertView(view, savedInstanceState);
        headView = View.inflate(getContext(), R.layout.fragment_call_list_head, null);
        addListHeaderView(headView);
        et_search = (EditText) headView.findViewById(R.id.et_search);
        // The watcher is attached only after the header is inflated, because it reads et_search.
        et_search.addTextChangedListener(watcher);
    }

    @Override
    protected void getOnItemClickListener(View v, RemoteCustomerBo treeNode) {
        // The tapped item is not read, so every row opens the same page.
        Intent it = new Intent();
        it.putExtra("url", "http://www.baidu.com");
        it.putExtra("title", "工作总结");
        startActivity(WebViewActivity.class, it);
    }

    /**
     * Created with the fragment, so it runs its tasks on the looper of the thread that built the
     * fragment. Because all loads go through this one instance, getListData can cancel the
     * previous one.
     */
    private Handler loadHandler = new Handler();

    @Override
    protected void getListData() {
        int start = getStart();
        int end = getEnd();
        int page = getPage();
        // The paging values are only printed, and the load does not depend on them.
        System.out.println(start + ":" + end + ":" + page);
        // Exactly 20 empty entries are added after one second on the main thread. A load still
        // pending is dropped, so quick keystrokes load once.
        loadHandler.removeCallbacksAndMessages(null);
        loadHandler.postDelayed(new Runnable() {
            public void run() {
                List<RemoteCustomerBo> list = new ArrayList<RemoteCustomerBo>();
                for (int i = 0; i < 20; i++) {
                    RemoteCustomerBo bo = new RemoteCustomerBo();
                    list.add(bo);
                }
                addList((ArrayList<RemoteCustomerBo>) list);
            }
        }, 1000L);
    }


    TextWatcher watcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String searchTxt = et_search.getText().toString();
            // Both branches clear the list before loading. Only searchStr differs: it holds the
            // text, or null when the box is empty.
            if (searchTxt.length() != 0) {
                pagingAdapter.getRoot().clear();
                searchStr = searchTxt;
                getListData();
            } else {
                searchStr = null;
                pagingAdapter.getRoot().clear();
                getListData();
            }
        }
    };
}
