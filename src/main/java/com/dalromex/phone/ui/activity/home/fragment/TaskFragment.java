/*
 * Lists call tasks fetched from the "getCallTask" endpoint in pages, and lets the user pick one
 * task as the current selection. The selection is stored through MYSP, and tapping the selected
 * task again clears it. The adapter is created in registerAdapter and shared by the item-click
 * code and the broadcast receiver. The receiver is registered in buildConvertData and unregistered
 * in onDestroy, so the two steps must stay paired.
 */
package com.dalromex.phone.ui.activity.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseListFragment;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.config.PhoneConst;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.ui.adapter.home.TaskListAdapter;
import com.dalromex.phoneSdk.vo.TaskDataInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class TaskFragment extends BaseListFragment<TaskDataInfo> {

    /**
     * Only "ACTION_FROM" broadcasts with MessageType SendGroupCallOK redraw the list. Other types are
     * ignored, including the default 0 when the extra is missing. The redraw repaints current
     * items without reloading data.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if ("ACTION_FROM".equals(intent.getAction())) {
                int opType = intent.getIntExtra("MessageType", 0);
                switch (opType) {
                    case PhoneConst.BroadcastMessage.SendGroupCallOK:
                        listAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    };
    /**
     * Set in registerAdapter; the receiver and the click handler use it, so both rely on it being
     * created first.
     */
    private TaskListAdapter listAdapter;

    @Override
    protected int loadLayResId() {
        return R.layout.fragment_base_list_with_top;
    }

    @Override
    protected void buildConvertView(View view,
                                    Bundle savedInstanceState) {
        super.buildConvertView(view, savedInstanceState);
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        // Sets both page and the end to 20, so the first request asks for up to 20 rows.
        page = 20;
        setEnd(page);
        startList();

        IntentFilter filter_dynamic = new IntentFilter();
        filter_dynamic.addAction("ACTION_FROM");
        // Registered on the host activity; the matching unregister is in onDestroy.
        getFragmentActivity().registerReceiver(receiver, filter_dynamic);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, which balances the registration made in
        // buildConvertData.
        getFragmentActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void getOnItemClickListener(View v, TaskDataInfo treeNode) {
        // Every item's colour is reset to white before the stored selection changes.
        for (int i = 0; i < listAdapter.getRoot().size(); i++) {
            ((TaskDataInfo) listAdapter.getRoot().get(i)).setColor(R.color.white);
        }
        // Clicking the already selected task clears the selection
        TaskDataInfo oldTaskInfo = MYSP.getInstance().getTaskNode();
        // Tasks are compared by id, not by object, because the stored node and the clicked row can
        // be different objects.
        if (oldTaskInfo != null && oldTaskInfo.getId() == treeNode.getId()) {
            MYSP.getInstance().setTaskNode(mContext, null);
        } else {
            MYSP.getInstance().setTaskNode(mContext, treeNode);
        }
        listAdapter.notifyDataSetChanged();
    }


    @Override
    protected HolderAdapter<TaskDataInfo> registerAdapter() {
        listAdapter = new TaskListAdapter(getFragmentActivity());
        return listAdapter;
    }

    @Override
    protected void getListData() {
        // The server's start is one less than getStart(); for example, if getStart() is 1, the
        // request sends start 0 with limit getEnd(), which is 20 on the first load.
        int start = getStart() - 1;
        int end = getEnd();

        HttpManager.getInstance(mContext).CallHttpInterface("getCallTask", new CallHttpBack() {
            @Override
            public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
                // On an HTTP error, a non-zero code or a missing "rows" array, an empty list is
                // still passed to addList, so the base list always gets a reply.
                List<TaskDataInfo> list = new ArrayList<TaskDataInfo>();
                if (errorType == 0) {
                    MyJson js = new MyJson(rest);
                    if (js.getCode() == 0) {
                        JSONArray pm = js.getRoot().optJSONArray("rows");
                        if (pm != null) {
                            for (int i = 0; i < pm.length(); i++) {
                                // Each row of the "rows" array is turned into a TaskDataInfo, in
                                // server order.
                                TaskDataInfo info = new TaskDataInfo(pm.optJSONObject(i));
                                list.add(info);
                            }
                        }
                    }
                }
                addList((ArrayList<TaskDataInfo>) list);
            }
        }, 0, "start", start, "limit", end);
    }
}
