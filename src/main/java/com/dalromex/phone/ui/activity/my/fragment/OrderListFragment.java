/*
 * Shows a searchable, paged list of work orders for the operation type given to newInstance, and
 * opens the work order screen for a tapped row. Typing in the header's search box restarts the
 * list from the first page. The getWorkOrderList reply either asks again for a newer search text,
 * or hands the parsed rows to the base list and frees the lock. The text watcher, getListData and
 * the response callback share queryLock and oldSearchStr.
 */
package com.dalromex.phone.ui.activity.my.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseListFragment;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.ui.activity.order.WorkOrderManager;
import com.dalromex.phone.ui.adapter.my.OrderListAdapter;
import com.dalromex.phone.util.DateUtil;
import com.dalromex.phone.util.baseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListFragment extends BaseListFragment<RemoteCustomerBo> {


    private EditText et_search;
    /**
     * Holds the last text seen by the watcher and is the value sent as smemo. It is null until the
     * first text change, so a request made before any typing sends null.
     */
    private String oldSearchStr;
    private View headView;
    private int opType;

    /**
     * The only place that puts opType into the arguments. buildConvertData reads it back, and
     * getArguments() is null for an instance created any other way.
     */
    public static OrderListFragment newInstance(int opType) {
        OrderListFragment myFragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("opType", opType);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    protected int loadLayResId() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        opType = getArguments().getInt("opType");
        startList();
    }

    @Override
    protected HolderAdapter<RemoteCustomerBo> registerAdapter() {
        return new OrderListAdapter(getFragmentActivity());
    }

    @Override
    protected void buildConvertView(View view, Bundle savedInstanceState) {
        super.buildConvertView(view, savedInstanceState);
        // The header holds the search box. The watcher is attached only after inflation because it
        // reads et_search.
        headView = View.inflate(getContext(), R.layout.fragment_call_list_head, null);
        addListHeaderView(headView);
        et_search = (EditText) headView.findViewById(R.id.et_search);
        et_search.addTextChangedListener(watcher);
    }

    @Override
    protected void getOnItemClickListener(View v, RemoteCustomerBo treeNode) {
        if (treeNode == null) {
            return;
        }
        Intent it = new Intent();
        // The id goes as a string extra named wordId, and opType is passed on to WorkOrderManager
        // along with the fixed address and title.
        it.putExtra("wordId", "" + treeNode.getId());
        it.putExtra("url", "http://www.baidu.com");
        it.putExtra("title", "工单");
        it.putExtra("opType", opType);
        startActivity(WorkOrderManager.class, it);
    }

    @Override
    protected void getListData() {
        // Only one request may be in flight. Calls made while queryLock is set are dropped, not
        // queued; a changed search is asked for again when the reply comes. Only the response
        // callback clears the lock.
        synchronized (mContext) {
            if (!queryLock) {
                queryLock = true;
                QueryData();
            }
        }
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
            if (searchTxt == null) searchTxt = "";
            // Acts only when the text differs from oldSearchStr. The first change always counts
            // because oldSearchStr starts null. Both branches clear the adapter and restart, so
            // emptying the box reloads the list with an empty smemo.
            if (!searchTxt.equals(oldSearchStr)) {
                oldSearchStr = searchTxt;
                if (searchTxt.length() != 0) {
                    pagingAdapter.getRoot().clear();
                    reStartList(true);
                } else {
                    pagingAdapter.getRoot().clear();
                    reStartList(true);
                }
            }
        }
    };

    /**
     * Read and written only inside synchronized (mContext) blocks.
     */
    private boolean queryLock = false;

    private void QueryData() {

        // The server gets start as one less than getStart() (0 when getStart() is 1) and gets
        // getEnd() as limit.
        int start = getStart() - 1;
        int limit = getEnd();
        // Captured at send time so the reply can tell whether the search text has moved on since.
        final String sentSearchStr = oldSearchStr;
        HttpManager.getInstance(mContext).CallHttpInterface("getWorkOrderList", new CallHttpBack() {
            @Override
            public void CallHttpResult(int state, String rest, Map<String, Object> param) {
                // The search changed while this request was out: its rows are dropped and the
                // list is asked for again, the lock still held.
                if (!TextUtils.equals(sentSearchStr, oldSearchStr)) {
                    QueryData();
                    return;
                }
                List<RemoteCustomerBo> list = new ArrayList<RemoteCustomerBo>();
                if (state == 0) {
                    MyJson js = new MyJson(rest);
                    if (js.getCode() == 0) {
                        JSONArray pm = js.getRoot().optJSONArray("rows");
                        if (pm != null && pm.length() > 0) {
                            for (int j = 0; j < pm.length(); j++) {
                                JSONObject ob = pm.optJSONObject(j);
                                RemoteCustomerBo bo = new RemoteCustomerBo();
                                bo.setUserName(ob.optString("wotName"));
                                bo.setUserCorp(ob.optString("woQuestion"));
                                String sTime = ob.optString("woCreateTime");
                                // A numeric woCreateTime is parsed as a long and formatted by
                                // DateUtil.getTime_E. Any other text goes through
                                // DateUtil.getNowTime, with the current time as the second
                                // argument, before the same formatting.
                                if (baseUtil.isNumeric(sTime))
                                    bo.setUserCreateTime(DateUtil.getTime_E(Long.parseLong(sTime)));
                                else {
                                    long aTime = DateUtil.getNowTime(sTime, System.currentTimeMillis());
                                    bo.setUserCreateTime(DateUtil.getTime_E(aTime));
                                }
                                bo.setId(ob.optLong("woId"));
                                list.add(bo);
                            }
                        }
                    }
                }
                // addList runs even on failure, with an empty list. The lock is released only
                // after it, so no new request can start before these rows reach the list.
                addList((ArrayList<RemoteCustomerBo>) list);
                synchronized (mContext) {
                    queryLock = false;
                }
            }
        }, 0,
                "limit", "" + limit,
                "start", "" + start,
                "proc", "" + opType,
                "smemo", oldSearchStr
        );
    }
}
