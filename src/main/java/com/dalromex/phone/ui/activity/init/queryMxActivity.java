/*
 * Shows one record as a list of dynamic fields in ll_content, chosen by the intent extra type.
 * Type 0 shows customer data: the customer field dictionary comes from the preference cache or
 * from getFieldlist. It passes through message 2 into custList, and then getCustomerById supplies
 * the values. Any other type shows a call memo: getFieldlist for the memo table gives the fields,
 * and the first row of get_cdr_memo_data_new fills them. Both paths build datalist and post
 * message 1 to render it, while errors go out through SendLocaMsg with code 0.
 */
package com.dalromex.phone.ui.activity.init;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.LinearLayout;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.MyPhone.MyJson;
import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseActivity;
import com.dalromex.phone.common.dialog.MsgTip;
import com.dalromex.phone.info.tableColumnVo;
import com.dalromex.phone.logic.httpInterface.CallHttpBack;
import com.dalromex.phone.logic.httpInterface.HttpManager;
import com.dalromex.phone.model.bo.DynamicBo;
import com.dalromex.phone.util.DateUtil;
import com.dalromex.phone.util.DynamicUtils;
import com.dalromex.phone.util.StringUtils;
import com.dalromex.phone.util.baseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class queryMxActivity extends BaseActivity {

    /**
     * Initialised with the context in buildConvertView; it turns field descriptions into views
     * inside ll_content and builds customer field objects.
     */
    private DynamicUtils dynamicUtils = new DynamicUtils();

    /**
     * These are the fields rendered on message 1. Both load paths fill this list before posting
     * that message; the customer path assigns a new list.
     */
    private List<DynamicBo> datalist;
    private LinearLayout ll_content;

    /**
     * Record id from the intent extra id, zero when absent. loadCustomer does nothing for zero,
     * and the memo request sends it as cmmid.
     */
    private long dataId;
    /**
     * Holds the customer fields marked for form display. loadEditData fills it from the
     * dictionary, and loadCustomer reads it to build datalist.
     */
    private List<DynamicBo> custList = new ArrayList<>();

    @Override
    protected int loadLayResId() {
        return R.layout.activity_query;
    }

    @Override
    protected void buildConvertView() {
        dynamicUtils.init(mContext);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
    }

    @Override
    protected void buildListeners() {
    }

    @Override
    protected void buildData() {
        dataId = getIntent().getLongExtra("id", 0);
        // Type 0, also the default when the extra is missing, shows customer data; any other value
        // shows a call memo record.
        int type = getIntent().getIntExtra("type",0);
        if(type == 0){
            super.setTitle("客户资料", R.mipmap.img_back, R.id.tv_title);
            loadFieldListCust();
        }else{
            super.setTitle("跟踪记录", R.mipmap.img_back, R.id.tv_title);
            loadFieldData();
        }
    }
    //查这个客户，看字典
    private void loadFieldListCust() {

        // The customer dictionary is cached in shared preferences under "voip_customer".
        // InitActivity empties it on launch, so the first opening after a launch always fetches
        // it. Only a body whose code is 0 is cached.
        String ss = MYSP.getInstance().getspValue(mContext, "voip_customer");
        // Both the cached and the fetched body go through message 2, so the dictionary is parsed
        // in one place either way.
        if(!baseUtil.isNullString(ss)){
            sendLoalMessage(2, ss);
        }else {
            HttpManager.getInstance(mContext).CallHttpInterface("getFieldlist", new CallHttpBack() {
                @Override
                public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
                    if (errorType == 0) {
                        // A body with a non-zero code is still passed on to message 2, which shows
                        // its error text in a tip. It is not cached, so the next opening asks
                        // again.
                        if (new MyJson(rest).getCode() == 0) {
                            MYSP.getInstance().savesp(mContext, "voip_customer", rest);
                        }
                        sendLoalMessage(2, rest);
                    } else {
                        SendLocaMsg(0, "获取数据字典错误");
                    }
                }
            }, 0, new String[]{"tableName", "voip_customer"});
        }
    }

    private void loadFieldData() {
        HttpManager.getInstance(mContext).CallHttpInterface("getFieldlist", new CallHttpBack() {
            @Override
            public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
                if (errorType == 0) {
                    MyJson js = new MyJson(rest);
                    if (js.getCode() == 0) {
                        // Only entries whose cfIsFormShow is 1 are kept, each marked with type 99
                        // as loadCustomer also does. For example, three entries flagged 1, 0 and 1
                        // give two fields.
                        JSONArray pm = js.getRoot().optJSONArray("filelist");
                        if (pm != null && pm.length() > 0) {
                            datalist = new ArrayList<>();
                            for (int i = 0; i < pm.length(); i++) {
                                JSONObject o = pm.optJSONObject(i);
                                if (o != null) {
                                    DynamicBo bo = new DynamicBo(o);
                                    if (bo.getcfIsFormShow() == 1) {
                                        bo.setType(99);
                                        datalist.add(bo);
                                    }
                                }
                            }
                            // Memo values are requested only after datalist exists, because
                            // loadRecordMemo writes into its entries.
                            loadRecordMemo(dataId);
                        } else {
                            SendLocaMsg(0, "数据为空，请先设置");
                        }
                    } else {
                        SendLocaMsg(0, js.getErrorMsg());
                    }
                } else {
                    SendLocaMsg(0, "获取数据字典错误");
                }
            }
        }, 0, new String[]{"tableName", "voip_cdr_memo"});

    }

    private void loadRecordMemo(long id) {

        // Parameters go as alternating name and value pairs: page 0, rows 10 and cmmid set to the
        // record id.
        List<String> paralist = new ArrayList<>();
        paralist.add("page");
        paralist.add("0");
        paralist.add("rows");
        paralist.add("10");
        paralist.add("cmmid");
        paralist.add(id + "");

        HttpManager.getInstance(mContext).CallHttpInterface_Url("/api/client/customer/get_cdr_memo_data_new.json", new CallHttpBack() {
            @Override
            public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
                if (errorType == 0) {
                    MyJson js = new MyJson(rest);
                    if (js.getCode() == 0) {
                        JSONArray pn = js.getRoot().optJSONArray("rows");
                        if (pn != null && pn.length() > 0) {
                            // Only the first returned row is used, and each field takes the row
                            // value stored under its field name. A field missing from the row
                            // throws JSONException, which is logged. That field keeps its earlier
                            // content and the remaining fields are still filled.
                            JSONObject obj = pn.optJSONObject(0);
                            for (DynamicBo vo : datalist) {
                                try {
                                    vo.setContent1(obj.getString(vo.getFieldName()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            msgHandle.sendEmptyMessage(1);
                        } else {
                            SendLocaMsg(0, "数据为空，请先设置");
                        }
                    } else {
                        SendLocaMsg(0, js.getErrorMsg());
                    }
                } else {
                    SendLocaMsg(0, "网络错误");
                }
            }
        }, 0, paralist.toArray());
    }

    private void loadCustomer(long id) {
        if (id != 0) {
            HttpManager.getInstance(mContext).CallHttpInterface("getCustomerById", new CallHttpBack() {
                @Override
                public void CallHttpResult(int errorType, String rest, Map<String, Object> param) {
                    if (errorType == 0) {
                        MyJson js = new MyJson(rest);
                        if (js.getCode() == 0) {
                            // When rows_customer is missing or empty no message is posted, and the
                            // content area stays empty.
                            JSONArray pm = js.getRoot().optJSONArray("rows_customer");
                            if (pm != null && pm.length() > 0) {
                                JSONObject obj = pm.optJSONObject(0);
                                datalist = new ArrayList<>();
                                for (DynamicBo vo : custList) {
                                    // optString returns an empty string for a missing key, so
                                    // absent values show as empty fields.
                                    String aValue = obj.optString(vo.getFieldName());
                                    // Numeric values of these four date fields are formatted by
                                    // DateUtil.getTime. Other numeric fields, and date fields with
                                    // non-numeric values, are shown as received.
                                    if (baseUtil.isNumeric(aValue)) {
                                        if ("custStatusTime".equals(vo.getFieldName())) {
                                            aValue = DateUtil.getTime(aValue);
                                        } else if ("custBirthday".equals(vo.getFieldName())) {
                                            aValue = DateUtil.getTime(aValue);
                                        } else if ("custAllotTime".equals(vo.getFieldName())) {
                                            aValue = DateUtil.getTime(aValue);
                                        } else if ("custLastMemoDate".equals(vo.getFieldName())) {
                                            aValue = DateUtil.getTime(aValue);
                                        }
                                    }
                                    DynamicBo bo = dynamicUtils.getDynamicBo(vo, aValue);
                                    bo.setType(99);
                                    datalist.add(bo);
                                }
                                msgHandle.sendEmptyMessage(1);
                            }
                        } else {
                            SendLocaMsg(0, js.getErrorMsg());
                        }
                    } else {
                        SendLocaMsg(0, "网络错误");
                    }
                }
            }, 0, "custId", id);
        }
    }

    private void sort(List<tableColumnVo> list) {
        Collections.sort(list, new Comparator<tableColumnVo>() {
            public int compare(tableColumnVo node1, tableColumnVo node2) {
                if (node1 == null || node2 == null) {
                    return 0;
                }
                return node1.getcfFormShowIndex() - node2.getcfFormShowIndex();
            }
        });
    }
    @Override
    public void DodynamicReceiver(int opType, Intent intent) {

    }

    @Override
    public void DoHandleMsg(Message msg) {
        // Code 0 shows msg.obj as a toast, 1 renders datalist into ll_content, and 2 parses the
        // customer dictionary text stored in the message bundle.
        switch (msg.what) {
            case 0:
                StringUtils.toast(mContext, msg.obj + "");
                break;
            case 1:
                dynamicUtils.loadList(ll_content, datalist);
                break;
            case 2: {
                String ss = msg.getData().getString("msg");
                MyJson json = new MyJson(ss);
                if (json.getCode() == 0) {
                    MYSP.getInstance().savesp(mContext, "voip_cdr_memo_field", ss);
                    // custList must be filled before loadCustomer runs, since its callback builds
                    // datalist by walking custList.
                    loadEditData(json.getRoot().optJSONArray("filelist"));
                    loadCustomer(dataId);
                } else {
                    MsgTip.ShowMsgTip(mContext, json.getErrorMsg());
                }
            }
            break;
        }
    }


    private void loadEditData(JSONArray pm) {
        if (pm != null) {
            // custList is cleared and reused rather than replaced. A null array leaves it as it
            // was, empty at first.
            if (custList != null) {
                custList.clear();
            } else if (custList == null) {
                custList = new ArrayList<>();
            }
            // Entries with cfIsFormShow equal to 1 are kept in array order; null array elements
            // are skipped.
            for (int i = 0; i < pm.length(); i++) {
                JSONObject o = pm.optJSONObject(i);
                if (o != null) {
                    DynamicBo bo = new DynamicBo(o);
                    if (bo.getcfIsFormShow() == 1) {
                        custList.add(bo);
                    }
                }
            }
        }
    }

    /**
     * The text is carried in the bundle under the key msg rather than in obj; message 2 reads it
     * back from there.
     */
    private void sendLoalMessage(int what, String msg) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString("msg", msg);
        message.setData(data);
        message.what = what;
        msgHandle.sendMessage(message);
    }
}
