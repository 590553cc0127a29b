/*
 * Paged, searchable list of remote customers. getListData requests "getCustomersPage" with paging,
 * an optional search filter and the stored sort. The callback joins each customer with its phone
 * rows, caches each result in MYSP and appends it to the list. Failures go through Remotehandle,
 * which shows a tip and calls doAction(PAGE_GET_LIST_NO). Editing the search box clears the rows
 * and restarts paging. Tapping an item either opens a remote call or, as a picker, returns the
 * company name and finishes the host.
 */
package com.dalromex.phone.ui.activity.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.TaskManager.RemoteCallActivity;
import com.dalromex.phone.common.activity.BaseListFragment;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.common.dialog.MsgTip;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.ui.adapter.call.RemoteCallListAdapter;
import com.dalromex.phone.util.baseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteCallListFragment extends BaseListFragment<RemoteCustomerBo> {
    private EditText et_search;
    private View headView;
    /**
     * Last search text acted on; it is null at start, so the first text change always reloads.
     */
    private String oldSearchStr;
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String searchTxt = et_search.getText().toString();
            // Either branch clears the rows and restarts paging; getListData reads the search box
            // itself.
            if (!searchTxt.equals(oldSearchStr)) {
                if (searchTxt.length() != 0) {
                    pagingAdapter.getRoot().clear();
                    reStartList(true);
                } else {
                    pagingAdapter.getRoot().clear();
                    reStartList(true);
                }
                oldSearchStr = searchTxt;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * opType is read back into type in buildConvertData and decides what an item tap does.
     */
    public static RemoteCallListFragment newInstance(int type) {
        RemoteCallListFragment myFragment = new RemoteCallListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("opType", type);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    protected int loadLayResId() {
        return R.layout.fragment_base_list_no_top_line;
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        oldSearchStr = null;
        // Pages of 20 starting at page 1; the first load starts right away.
        type = getArguments().getInt("opType");
        setEnd(20);
        setPage(1);
        refdata = false;
        startList();
    }

    @Override
    protected void buildConvertView(View view, Bundle savedInstanceState) {
        super.buildConvertView(view, savedInstanceState);
        headView = View.inflate(mContext, R.layout.fragment_call_list_head,
                null);
        addListHeaderView(headView);
        et_search = (EditText) headView.findViewById(R.id.et_search);
        et_search.addTextChangedListener(watcher);
    }

    @Override
    protected HolderAdapter<RemoteCustomerBo> registerAdapter() {
        return new RemoteCallListAdapter(getFragmentActivity());
    }

    private void LoadDataFinish() {
        doAction(PAGE_GET_LIST_NO, null);
    }

    /**
     * what 0 shows the fixed network-error tip, 1 shows the server message from the "msg" bundle
     * key, and 2 reloads the list.
     */
    private Handler Remotehandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    String aMsg = "获取客户资料错误，请检查网络";
                    MsgTip.ShowMsgTip(mContext, aMsg);
                    LoadDataFinish();
                }
                break;
                case 1:{
                    String aMsg = msg.getData().getString("msg");
                    MsgTip.ShowMsgTip(mContext, aMsg);
                    LoadDataFinish();
                }
                break;
                case 2:
                    getListData();
                    break;
            }
        }
    };

    /**
     * Returns "" when aList has no phone row for the customer's custId, even if obj itself has the
     * field. Otherwise obj's own value wins when present. "cpPhone1" falls back to the phone row's
     * "cpPhone", and other names fall back to the phone row's field of the same name.
     */
    private String getOtherValue(String aFileName, JSONObject obj,Map<String,JSONObject> aList){
        String custId =obj.optString("custId");
        JSONObject pho =aList.get(custId);
        if(pho==null){
            return "";
        }
        if(obj.opt(aFileName)!=null){
            return obj.optString(aFileName);
        }else if("cpPhone1".equals(aFileName)){
            return pho.optString("cpPhone");
        }else {
            return pho.optString(aFileName);
        }
    }

    /**
     * @param obj     客户对象
     * @param mapList 常用手机
     * @param aList   其它手机
     */
    private RemoteCustomerBo getRemoteCustomerBo(JSONObject obj, Map<String, JSONObject> mapList, Map<String, JSONObject> aList) {
        RemoteCustomerBo rbo = new RemoteCustomerBo();
        // All fields are looked up with the common-phone map except cpPhone1, which comes from the
        // other-phones map. A customer with no common phone row gets "" for every one of these
        // fields.
        rbo.setUserPhone(getOtherValue("cpPhone",obj,mapList));
        rbo.setUserName(getOtherValue("custName",obj,mapList));
        rbo.setUserCorp(getOtherValue("custCorpName",obj,mapList));
        rbo.setUserType(getOtherValue("custType",obj,mapList));
        rbo.setUserCreateTime(getOtherValue("custDate",obj,mapList));
        rbo.setUserPhone1(getOtherValue("cpPhone1",obj,aList));
        rbo.setCustMemo(getOtherValue("custMemo",obj,mapList));
        String custId = obj.optString("custId");
        // The id is set only for a numeric custId; otherwise it keeps the object's default.
        if (baseUtil.isNumeric(custId)) {
            rbo.setId(Long.parseLong(custId));
        }
        return rbo;
    }

    /**
     * Stores the text under "msg", the key that Remotehandle's case 1 reads.
     */
    private void sendLoalMessage(int what, String msg) {
        Message message = new Message();
        Bundle data = new Bundle();//Bundle是一个key-Value对
        data.putString("msg", msg);//msg 即为key
        message.setData(data);//把Bundle对象存进Message
        message.what = what;
        Remotehandle.sendMessage(message);
    }

    private CallHttpBack onCallHttpBack = new CallHttpBack() {
        @Override
        public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
            if (errorType == 0) {
                MyJson json = new MyJson(rest);
                if (json.getCode() == 0) {
                    JSONArray rows = json.getRoot().optJSONArray("rows_customerphone");
                    Map<String, JSONObject> mapList = new HashMap<>();
                    Map<String, JSONObject> oTherList = new HashMap<>();
                    // Phone rows are split by cpType and keyed by cp_custId; a later row with the
                    // same key replaces an earlier one.
                    if (rows != null && rows.length() > 0) {
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject obj = rows.optJSONObject(i);
                            if ("常用电话".equals(obj.optString("cpType"))) {
                                mapList.put(obj.optString("cp_custId"), obj);
                            } else {
                                oTherList.put(obj.optString("cp_custId"), obj);
                            }
                        }
                    }
                    rows = json.getRoot().optJSONArray("rows_customer");
                    List<RemoteCustomerBo> list = new ArrayList<>();
                    if (rows != null && rows.length() > 0) {
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject obj = rows.optJSONObject(i);
                            RemoteCustomerBo bo = getRemoteCustomerBo(obj, mapList, oTherList);
                            list.add(bo);
                            // Each customer is cached so that it can be fetched through MYSP
                            // later.
                            MYSP.getInstance().saveRemoteBo(bo);
                        }
                    }
                    // On success the list is appended even when it is empty.
                    addList((ArrayList<RemoteCustomerBo>) list);
                } else {
                    sendLoalMessage(1, json.getErrorMsg());
                }
            } else {
                Remotehandle.sendEmptyMessage(0);
            }
        }
    };

    @Override
    protected void getListData() {
        // start is sent one lower than getStart(), e.g. 1 → "0"; limit is getEnd(), which
        // buildConvertData sets to 20.
        String sqlwhere = et_search.getText() + "";
        if (baseUtil.isNullString(sqlwhere)) {
            HttpManager.getInstance(mContext).CallHttpInterface("getCustomersPage", onCallHttpBack, 0, new String[]{
                    "start", (getStart() - 1) + "",
                    "limit", getEnd() + "",
                    "orderField", MYSP.getInstance().getCust_OrderField(mContext),
                    "orderType", MYSP.getInstance().getCust_OrderType(mContext),
            });
        } else {
            HttpManager.getInstance(mContext).CallHttpInterface("getCustomersPage", onCallHttpBack, 0, new String[]{
                    "start", (getStart() - 1) + "",
                    "limit", getEnd() + "",
                    "sqlwhere", sqlwhere, "orderField",
                    MYSP.getInstance().getCust_OrderField(mContext),
                    "orderType",
                    MYSP.getInstance().getCust_OrderType(mContext),
            });
        }
    }

    /**
     * Defaults to 1 and is overwritten from the "opType" argument.
     */
    private int type = 1;

    @Override
    protected void getOnItemClickListener(View v, RemoteCustomerBo treeNode) {
        if (treeNode != null) {
            // Type 1 starts a remote call with the customer's name and phone. Any other type
            // returns getUserCorp(1) as "retdata" with RESULT_OK and finishes the host activity.
            if (type == 1) {
                RemoteCallActivity.getInstance(mContext).openRemoteCall(treeNode.getUserName(), treeNode.getUserPhone());
            } else {
                Intent it = new Intent();
                it.putExtra("retdata", treeNode.getUserCorp(1));
                mContext.setResult(Activity.RESULT_OK, it);
                mContext.finish();
            }
        }
    }


}
